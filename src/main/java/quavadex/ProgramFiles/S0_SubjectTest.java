/*
 * Shows the test subjects from the stored subjecttest reply, which onCreate reads from SQLite and
 * display_data parses into two parallel static lists of ids and names. A swipe starts
 * Async_SubjectCourse when the network is up; otherwise it stops the spinner and shows a toast.
 * Tapping a row stores the subject id and name both in Y_SystemInfo and in the "user_data"
 * preferences, then replaces this screen with S1_Test. The context, preferences and widgets all
 * live in static Y_SystemInfo fields, so onCreate must set them before display_data runs.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_SubjectCourse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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

/**
 * The test subjects, as U0_SubjectCourse is for courses: the stored subjecttest reply is shown at
 * once, a swipe fetches it again, and a tapped subject opens S1_Test.
 */
public class S0_SubjectTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toasts, dialogs and intents elsewhere use Y_SystemInfo.context, so it must point at this
        // screen before any of them run.
        Y_SystemInfo.context = S0_SubjectTest.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.s0_subjecttest);
        // Clearing the active button makes S1_Test open on Today for a newly chosen subject,
        // because list_rows turns a null button into "Today".
        Y_SystemInfo.v_ActiveTestBtn = null;

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Tests", "");
        Y_SystemInfo.S0SubTestLstView = (ListView) findViewById(R.id.S0SubTestListView);

        // The table must exist before the select below, which would otherwise fail on a first run.
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS subjecttest(subid VARCHAR, subnm VARCHAR, response_data VARCHAR);");
        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no request will end the refresh, so the spinner is stopped
                // here.
                if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                    new Async_SubjectCourse();
                } else {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                }
            }
        });

        // Only the first row's reply is used; with no row, the empty string makes display_data
        // show the "No Local Data" toast.
        Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select response_data from subjecttest", null);
        Y_SystemInfo.v_responseSubjectTest = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        display_data();

        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    /** Lists the subjects of v_responseSubjectTest; a tap keeps the subject and opens S1_Test. */
    public void display_data() {
        try {
            // Both lists are cleared and refilled together, so a list position indexes the same
            // subject in each.
            Y_SystemInfo.v_arr_SUBTESTID.clear();
            Y_SystemInfo.v_arr_SUBTESTNM.clear();
            if (Y_SystemInfo.v_responseSubjectTest.equalsIgnoreCase("")) {
                Y_SystemInfo.S0SubTestLstView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
                return;
            }
            // The reply is expected as
            // {"GETSUBJECTS_2054":[{"MSG":"true","SUBID":...,"SUBNM":...}, ...]}; MSG is checked
            // only on the first element, while every element supplies an id and a name.
            JSONArray jsonArray = new JSONObject(Y_SystemInfo.v_responseSubjectTest).getJSONArray("GETSUBJECTS_2054");
            JSONObject first = jsonArray.getJSONObject(0);
            if (!first.getString("MSG").equalsIgnoreCase("true")) {
                Toast.makeText(Y_SystemInfo.context, first.getString("MSG"), Toast.LENGTH_LONG).show();
                // A LOGERR other than "true" is kept in v_log_err, and the list stays empty.
                if (!first.getString("LOGERR").equalsIgnoreCase("true")) {
                    Y_SystemInfo.v_log_err = first.getString("LOGERR");
                }
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Y_SystemInfo.v_arr_SUBTESTID.add(jsonArray.getJSONObject(i).getString("SUBID"));
                Y_SystemInfo.v_arr_SUBTESTNM.add(jsonArray.getJSONObject(i).getString("SUBNM"));
            }
            // The adapter is backed by v_arr_SUBTESTNM itself, so the row order is the order of
            // the reply.
            Y_SystemInfo.S0SubTestLstView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context,
                    android.R.layout.simple_list_item_1, Y_SystemInfo.v_arr_SUBTESTNM));
            Y_SystemInfo.S0SubTestLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Y_SystemInfo.v_SelSubTestID = Y_SystemInfo.v_arr_SUBTESTID.get(pos);
                    Y_SystemInfo.v_SelSubTestNM = Y_SystemInfo.v_arr_SUBTESTNM.get(pos);
                    // The choice goes into the preferences because S1_Test's onCreate reads
                    // selsubtestid and selsubtestnm back from them.
                    SharedPreferences.Editor edit = Y_SystemInfo.sharedPreferences.edit();
                    edit.putString("selsubtestid", Y_SystemInfo.v_SelSubTestID);
                    edit.putString("selsubtestnm", Y_SystemInfo.v_SelSubTestNM);
                    edit.commit();
                    startActivity(new Intent(Y_SystemInfo.context, S1_Test.class));
                    // This screen is finished, so it leaves the back stack once S1_Test opens.
                    finish();
                }
            });
        } catch (Exception e) {
            // Any parse failure, such as a missing key or a reply that is not JSON, stops the
            // spinner and shows the no-record toast.
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_record_toast(Y_SystemInfo.context);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id and the screen key "TestSubject" are passed to open_help_dialog, which
        // decides what to show.
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "TestSubject");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // go_back runs after the default back handling has already begun closing this screen.
        Y_SystemInfo.constant_data_file.go_back();
    }
}
