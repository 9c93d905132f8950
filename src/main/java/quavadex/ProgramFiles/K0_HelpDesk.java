/*
 * Shows the user's help desk complaints and sends new ones. onCreate draws only the reply stored
 * in the MyIssue table. A swipe runs call_api, which starts Async_MyIssue. Submit checks both
 * fields, puts them in v_text_2 and v_text_3 and starts Async_MyIssue_Submit. The form, list and
 * swipe layout are static fields of Y_SystemInfo set in onCreate, and the methods here act on
 * those fields rather than on this instance.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_MyIssue;
import quavadex.ApiFile.Async_MyIssue_Submit;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Help desk: the user's complaints from MyIssue, with their status and answer, and a form for a
 * new one. The async tasks call display_data and reset_sh_value on a new instance, so they work
 * only on the static state in Y_SystemInfo.
 */
public class K0_HelpDesk extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = K0_HelpDesk.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.k0_helpdesk);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Help Desk", "");
        Y_SystemInfo.listView = (ListView) findViewById(R.id.lstIssue);
        Y_SystemInfo.editText1 = (EditText) findViewById(R.id.edtSubject);
        Y_SystemInfo.editText2 = (EditText) findViewById(R.id.edtIssue);
        // Created if absent, so display_data's query finds the table before any complaint has been
        // fetched.
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MyIssue(responseData VARCHAR);");

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                call_api();
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read into static values before checking, because the submit task
                // is created with no arguments.
                Y_SystemInfo.v_text_2 = Y_SystemInfo.editText1.getText().toString().trim();
                Y_SystemInfo.v_text_3 = Y_SystemInfo.editText2.getText().toString().trim();
                // Each empty field gets its own error before the single return below, so the user
                // sees both problems at once.
                if (Y_SystemInfo.v_text_2.length() == 0) {
                    Y_SystemInfo.editText1.setError("Field cannot be empty");
                }
                if (Y_SystemInfo.v_text_3.length() == 0) {
                    Y_SystemInfo.editText2.setError("Field cannot be empty");
                }
                if (Y_SystemInfo.v_text_2.length() == 0 || Y_SystemInfo.v_text_3.length() == 0) {
                    return;
                }
                if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                    new Async_MyIssue_Submit();
                } else {
                    // Unlike call_api, this path uses no_network and touches no spinner, because
                    // no refresh is running.
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        });

        // On entry only stored complaints are shown; fresh ones need a swipe or a submit.
        display_data();
        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    void call_api() {
        if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
            Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
            Y_SystemInfo.progressDialog.setMessage("Please Wait...");
            new Async_MyIssue();
        } else {
            // With no network no task runs, so the swipe spinner is stopped here.
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
        }
    }

    /** Lists the complaints of the stored GetCandComplnt reply with their status and answer. */
    public void display_data() {
        try {
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select responseData from MyIssue", null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                Y_SystemInfo.listView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
                return;
            }
            // Only the first stored row is parsed.
            JSONArray array = new JSONObject(cursor.getString(0)).getJSONArray("GetCandComplnt");
            cursor.close();
            ArrayList<String> rows = new ArrayList<String>();
            // When element 0's MSG is "true" in any case, every element is a complaint. Any other
            // MSG is toasted and an empty adapter replaces the list. An empty array throws here
            // and is only logged.
            if (array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // SUB "Login", STS "Open" and an empty RESPONSE give "Login  [Open]", a new
                    // line, then ISSUE. A non-empty RESPONSE adds a third line starting "Answer:
                    // ".
                    rows.add(obj.getString("SUB") + "  [" + obj.getString("STS") + "]\n" + obj.getString("ISSUE")
                            + (obj.getString("RESPONSE").length() > 0 ? "\nAnswer: " + obj.getString("RESPONSE") : ""));
                }
            } else {
                Toast.makeText(Y_SystemInfo.context, array.getJSONObject(0).getString("MSG"), Toast.LENGTH_LONG).show();
            }
            Y_SystemInfo.listView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, rows));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** After a complaint is registered: empties the form and fetches the list again. */
    public void reset_sh_value(String strValue) {
        // The errors are cleared along with the text, so no old error stays on the empty fields.
        Y_SystemInfo.editText1.setText("");
        Y_SystemInfo.editText2.setText("");
        Y_SystemInfo.editText1.setError(null);
        Y_SystemInfo.editText2.setError(null);
        // The fetch is needed because the list is otherwise drawn only from the stored reply,
        // which does not yet hold the new complaint.
        call_api();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help dialog gets the tapped item id and the "HelpDesk" key; super still handles the
        // item afterwards.
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "HelpDesk");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Y_SystemInfo.constant_data_file.go_back();
    }
}
