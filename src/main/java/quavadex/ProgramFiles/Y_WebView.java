/*
 * Shows the page at Y_SystemInfo.WebViewUrl_address in an in-app WebView, with swipe-to-refresh, a
 * help menu and a back action that can restart a chosen landing screen. onCreate registers this
 * activity as the shared context and applies the saved theme and the action bar. It then loads the
 * page only when the network is available and the address is non-empty. The inner client keeps
 * every followed link inside the view and drives the progress bar, showing it on navigation and
 * hiding it when a page finishes.
 */
package quavadex.ProgramFiles;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/* Web View Page - opens the configured link using webview */

public class Y_WebView extends AppCompatActivity {
    WebView yWebView;
    ProgressBar wbVw_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared state is set first, and the saved theme is applied before setContentView inflates
        // the layout.
        Y_SystemInfo.context = Y_WebView.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));

        setContentView(R.layout.y_webview);
        // Context is assigned again after inflation; both assignments store this same activity.
        Y_SystemInfo.context = Y_WebView.this;
        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar(Y_SystemInfo.WebViewSub, "");

        wbVw_progressBar = (ProgressBar) findViewById(R.id.progressBar);

        yWebView = (WebView) findViewById(R.id.yWebView);

        try {
            if (Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context)) {
                if(!Y_SystemInfo.WebViewUrl_address.equalsIgnoreCase("")) {

                    // The indeterminate spinner is tinted black and stays visible until
                    // myWebClient.onPageFinished hides it.
                    wbVw_progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    wbVw_progressBar.setVisibility(View.VISIBLE);
                    yWebView.setWebViewClient(new myWebClient());
                    // JavaScript is enabled, and the page is scaled to fit the screen width with
                    // pinch zoom available.
                    yWebView.getSettings().setJavaScriptEnabled(true);
                    yWebView.getSettings().setLoadWithOverviewMode(true);
                    yWebView.getSettings().setUseWideViewPort(true);
                    yWebView.getSettings().setSupportZoom(true);
                    yWebView.getSettings().setBuiltInZoomControls(true);

                    yWebView.loadUrl(Y_SystemInfo.WebViewUrl_address);
                }
                else {
                    Toast.makeText(Y_SystemInfo.context, "No data found.", Toast.LENGTH_LONG).show();
                }
            }
            else {
                Y_SystemInfo.constant_data_file.no_network( Y_SystemInfo.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE,R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped at once instead of waiting for the reload;
                        // onPageFinished clears it as well.
                        yWebView.reload();
                        Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // Displaying the member info at the top
        TextView txtMemberInfo = (TextView)findViewById(R.id.txtMemberInfo);
        new Y_SystemInfo().MemberInfo(txtMemberInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home calls go_back and help opens the help dialog for WebViewSub; in both cases the
        // event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) { Y_SystemInfo.constant_data_file.go_back(); }
        else if (item.getItemId() == R.id.help) { Y_SystemInfo.constant_data_file.open_help_dialog((item.getItemId()), Y_SystemInfo.WebViewSub); }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When a return page is set, back restarts the landing screen chosen by v_landHome.
        // COURSE, VIDEO, ENOT, EDOC and LINK all lead to the course screen; any other value
        // leads home.
        if (Y_SystemInfo.returnPageContext!=null)
        {
            super.onBackPressed();

            Intent intent = new Intent(Y_SystemInfo.context, X_Home.class);
            // RESULTS opens F0_Result, ACCOUNTS opens Q0_Accounts, and X_Home is used when no
            // branch matches.
            if (Y_SystemInfo.v_landHome.equalsIgnoreCase("COURSE") || Y_SystemInfo.v_landHome.equalsIgnoreCase("VIDEO") || Y_SystemInfo.v_landHome.equalsIgnoreCase("ENOT") || Y_SystemInfo.v_landHome.equalsIgnoreCase("EDOC") || Y_SystemInfo.v_landHome.equalsIgnoreCase("LINK"))
            { intent = new Intent(Y_SystemInfo.context, U1_Course.class); }
            else if (Y_SystemInfo.v_landHome.equalsIgnoreCase("RESULTS"))
            { intent = new Intent(Y_SystemInfo.context,F0_Result.class); }
            else if (Y_SystemInfo.v_landHome.equalsIgnoreCase("ACCOUNTS"))
            { intent = new Intent(Y_SystemInfo.context,Q0_Accounts.class); }
            // NEW_TASK together with CLEAR_TASK makes the chosen screen the root of a fresh task,
            // dropping the back stack; the activity held in the shared context is then finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK); Y_SystemInfo.context.startActivity(intent);
            ((AppCompatActivity)Y_SystemInfo.context).finish();
        }
        else { super.onBackPressed(); Y_SystemInfo.constant_data_file.go_back(); }
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it reaches an Activity; a null
     * context, or one that is not a wrapper, gives null.
     */
    public Activity getActivity(Context context) {
        if (context == null) { return null; }
        else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) { return (Activity) context; }
            else { return getActivity(((ContextWrapper) context).getBaseContext()); }
        }
        return null;
    }
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { wbVw_progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url); return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) { Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            super.onPageFinished(view, url); wbVw_progressBar.setVisibility(View.GONE);
        }
    }
}
