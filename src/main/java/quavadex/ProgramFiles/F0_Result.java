/*
 * Fetches the user's test results with a SOAP call, lists them, and lets the user open a tapped
 * result. call_api checks the network and starts AsyncCallWS. The task sends cid and mid to
 * NewGetResult off the main thread and hands the JSON text to onPostExecute, which builds the list
 * and the tap handler. A swipe repeats the same path. The list, dialog and swipe layout are static
 * Y_SystemInfo fields shared with other screens.
 */
package quavadex.ProgramFiles;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.ArrayList;

/**
 * The user's test results from NewGetResult; a tapped result opens its page in Y_WebView, whose
 * Back returns here.
 */
public class F0_Result extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = F0_Result.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.f0_result);
        Y_SystemInfo.v_landHome = "RESULTS";

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Results", "");
        Y_SystemInfo.listView = (ListView) findViewById(R.id.lstResult);

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                call_api();
            }
        });
        // Results are fetched on every creation and nothing is cached locally, so with no network
        // the list stays empty and only a toast appears.
        call_api();

        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    void call_api() {
        // With no network no task runs, so the swipe spinner is stopped here instead of in
        // onPostExecute.
        if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
            Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
            Y_SystemInfo.progressDialog.setMessage("Please Wait...");
            new AsyncCallWS().execute();
        } else {
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the call. The dialog was created in call_api, which
            // must therefore run first.
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The namespace, method name, URL and SOAP action all come from api_file, keyed by
                // the "NewGetResult" name where a key is used.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("NewGetResult"));

                PropertyInfo p1 = new PropertyInfo();
                p1.setName("cid");
                p1.setValue(Y_SystemInfo.v_cid);
                // Both ids are declared as double in the request; their values are passed as they
                // are from v_cid and v_mid.
                p1.setType(double.class);
                request.addProperty(p1);

                PropertyInfo p2 = new PropertyInfo();
                p2.setName("mid");
                p2.setValue(Y_SystemInfo.v_mid);
                p2.setType(double.class);
                request.addProperty(p2);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // With dotNet set, ksoap2 encodes the body in the style .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("NewGetResult"), envelope);
                // The reply must be a single primitive. Any other shape, a network error or a null
                // response throws, and the catch turns it into a null result.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Log.d("Result", "" + response);
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // A null result tells onPostExecute that the call failed, so it shows the
                // no-refresh toast instead of parsing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog and spinner are stopped before any parsing, so they close even when
                // the reply is bad.
                Y_SystemInfo.progressDialog.dismiss();
                Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                if (result == null) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                    return;
                }
                final JSONArray array = new JSONObject(result).getJSONArray("NewGetResult");
                // Any MSG in element 0 other than "true" is a server message: the list is emptied
                // and the message is toasted. An empty array throws here and is only logged.
                if (!array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                    Y_SystemInfo.listView.setAdapter(null);
                    Toast.makeText(Y_SystemInfo.context, array.getJSONObject(0).getString("MSG"), Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<String> rows = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // With EXNM "Unit 1", SCORE "18" and TOTAL "25", the row reads "Unit 1", then
                    // a new line "Score: 18 / 25", two spaces and RESDT.
                    rows.add(obj.getString("EXNM") + "\nScore: " + obj.getString("SCORE") + " / " + obj.getString("TOTAL") + "  " + obj.getString("RESDT"));
                }
                Y_SystemInfo.listView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, rows));
                Y_SystemInfo.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        try {
                            // The array is final so the handler can reach it. Rows were added in
                            // array order, so pos picks the matching element.
                            Y_SystemInfo.WebViewUrl_address = array.getJSONObject(pos).getString("URL");
                            Y_SystemInfo.WebViewSub = array.getJSONObject(pos).getString("EXNM");
                            // This screen is stored as the return target and then finished, so it
                            // does not stay on the stack under the viewer.
                            Y_SystemInfo.returnPageContext = Y_SystemInfo.context;
                            startActivity(new Intent(Y_SystemInfo.context, Y_WebView.class));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help dialog gets the tapped item id and the "Result" key; super still handles the
        // item afterwards.
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Result");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // go_back runs after the default back handling has already finished this screen.
        Y_SystemInfo.constant_data_file.go_back();
    }
}
