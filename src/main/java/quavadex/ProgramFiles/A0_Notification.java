/*
 * Shows the notifications stored in a local SQLite table, lets a swipe pull in new ones on a
 * background thread, and opens a reply dialog for entries tied to a complaint. onCreate restores
 * the session from the user_data preferences into Y_SystemInfo, opens the database and binds the
 * list. reset_sh_value rebuilds the list together with three parallel static lists (notid, remark,
 * issueid), which the click handler indexes by position. A reply goes into the shared issueID and
 * resolution statics before Async_IssueResolution_Submit is constructed.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_IssueResolution_Submit;
import quavadex.pushNotification.PushNotification;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The stored notifications, newest first; a swipe fetches new ones as PushNotification does. A
 * notification that answers a complaint takes the user's reply. Async_IssueResolution_Submit calls
 * reset_sh_value on a new instance, so that works only on the static state in Y_SystemInfo.
 */
public class A0_Notification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before anything else, because later steps here, such as reset_sh_value
        // and reply, take it from Y_SystemInfo.
        Y_SystemInfo.context = A0_Notification.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        // A tapped system notification may open this screen in a new process.
        Y_SystemInfo.v_cid = Y_SystemInfo.sharedPreferences.getInt("cid", 0);
        Y_SystemInfo.v_mid = Y_SystemInfo.sharedPreferences.getString("mid", "");
        Y_SystemInfo.v_CNAME = Y_SystemInfo.sharedPreferences.getString("cname", "");
        Y_SystemInfo.v_package_name = getApplicationContext().getPackageName();
        // The saved theme name is passed before setContentView inflates the layout. An empty
        // string is passed when none is saved.
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.a0_notification);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Notifications", "");
        Y_SystemInfo.NotifListView = (ListView) findViewById(R.id.lstNotification);
        // The database is opened and the table created before reset_sh_value queries it.
        Y_SystemInfo.sqLiteDatabase = openOrCreateDatabase("eduapp_database", MODE_PRIVATE, null);
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notification(notid VARCHAR, foldt VARCHAR, remark VARCHAR, issueid VARCHAR);");

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs the fetch off the UI thread. FetchTask then stops the spinner and
                // reloads the list.
                new FetchTask().execute();
            }
        });

        // Fills the list from the table once at start, before the member info line is set.
        reset_sh_value("0");
        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    /** Lists the stored notifications again, newest first. */
    public void reset_sh_value(String strValue) {
        // The three static lists are cleared and refilled in the same order as rows, so a ListView
        // position indexes all three.
        Y_SystemInfo.v_arr_notid.clear();
        Y_SystemInfo.v_arr_remark.clear();
        Y_SystemInfo.v_arr_issueid.clear();
        ArrayList<String> rows = new ArrayList<String>();
        // Rows are sorted by foldt descending, then by notid descending. notid is cast to integer,
        // so for equal foldt "10" sorts before "9", where text order would put it after.
        Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select notid, foldt, remark, issueid from notification order by foldt desc, cast(notid as integer) desc", null);
        while (cursor.moveToNext()) {
            Y_SystemInfo.v_arr_notid.add(cursor.getString(0));
            Y_SystemInfo.v_arr_remark.add(cursor.getString(2));
            Y_SystemInfo.v_arr_issueid.add(cursor.getString(3));
            // Each entry shows the remark, a newline and the formatted date, plus a reply hint
            // when issueid is not empty.
            rows.add(cursor.getString(2) + "\n" + new Y_SystemInfo().ConvertDateTimeFormat(cursor.getString(1))
                    + (cursor.getString(3).length() > 0 ? "  (tap to reply)" : ""));
        }
        cursor.close();
        // With no rows the toast is shown, and the empty adapter still replaces the old list.
        if (rows.isEmpty()) {
            Y_SystemInfo.constant_data_file.no_record_toast(Y_SystemInfo.context);
        }
        Y_SystemInfo.NotifListView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, rows));
        Y_SystemInfo.NotifListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Taps on entries with an empty issueid do nothing.
                if (Y_SystemInfo.v_arr_issueid.get(pos).length() > 0) {
                    reply(Y_SystemInfo.v_arr_issueid.get(pos), Y_SystemInfo.v_arr_remark.get(pos));
                }
            }
        });
    }

    /** Asks for the user's reply to a complaint's answer and sends it, unless it is empty. */
    static void reply(final String issue, String remark) {
        // The method is static and works on Y_SystemInfo.context, so the dialog opens on whatever
        // screen that context holds.
        final EditText edtReply = new EditText(Y_SystemInfo.context);
        edtReply.setHint("Your reply");
        final AlertDialog dialog = new AlertDialog.Builder(Y_SystemInfo.context)
                .setTitle("Reply")
                .setMessage(remark)
                .setView(edtReply)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Send", null)
                .show();
        // The Send listener is attached only after show(), because getButton returns null before
        // then. The builder's own listener would also close the dialog even on empty input,
        // whereas this one keeps it open until the text is valid.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input of only whitespace counts as empty: the field shows an error and the
                // dialog stays open.
                if (edtReply.getText().toString().trim().length() == 0) {
                    edtReply.setError("Field cannot be empty");
                    return;
                }
                // The issue and the trimmed reply go into the shared statics, and a new dialog is
                // built on the current context, before the submit call is constructed.
                Y_SystemInfo.issueID = issue;
                Y_SystemInfo.resolution = edtReply.getText().toString().trim();
                dialog.dismiss();
                Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                new Async_IssueResolution_Submit();
            }
        });
    }

    /** The fetch of PushNotification, off the UI thread, then the list again. */
    private class FetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // This runs on a worker thread, and any exception from the fetch is reported as
                // "false".
                PushNotification.fetch(Y_SystemInfo.context);
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Back on the UI thread, the spinner is always stopped and a failure is toasted. The
            // list is reloaded either way, so the stored entries still show.
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            if (result.equalsIgnoreCase("false")) {
                Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
            }
            reset_sh_value("0");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the help icon. Selecting any item opens the help dialog for the Notification topic.
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Notification");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // go_back runs after the activity's default back handling has finished.
        Y_SystemInfo.constant_data_file.go_back();
    }
}
