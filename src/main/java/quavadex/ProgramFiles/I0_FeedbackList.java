/*
 * Lists feedback forms with their status and opens the questions of a tapped form. onCreate first
 * draws whatever reply is stored in the feedback table, then starts a fresh fetch. call_api is
 * static so the questions screen can reuse it with another mode. display_data rebuilds
 * v_arr_feedback_id and v_arr_feedback_sts in row order next to the list. The click handler
 * depends on that order to pick a form id.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_Feedback_List;

import android.app.ProgressDialog;
import android.content.Intent;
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

import java.util.ArrayList;

/**
 * The feedback forms: the stored list is shown at once and fetched again with
 * Async_Feedback_List. A tapped form opens its questions. Async_Feedback_List calls display_data on
 * a new instance, so that works only on the static state in Y_SystemInfo.
 */
public class I0_FeedbackList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = I0_FeedbackList.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.i0_feedbacklist);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Feedback", "");
        Y_SystemInfo.listView = (ListView) findViewById(R.id.lstFeedback);
        // Created if absent, so display_data's query finds the table on a first run.
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS feedback(responseData VARCHAR);");

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                call_api("FeedBack_List");
            }
        });

        // Drawn before the fetch, so stored forms appear at once, even offline.
        display_data();
        // Fetched again on every visit, so a form answered just now shows as done.
        call_api("FeedBack_List");
        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    /** Runs Async_Feedback_List for the forms, "FeedBack_List", or a form's questions, "FeedBack_Data". */
    static void call_api(String mode) {
        // The mode is placed in v_text_1 before the task is created. call_api works from any
        // screen only while Y_SystemInfo.context and mSwipeRefreshLayout point at that screen.
        if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
            Y_SystemInfo.v_text_1 = mode;
            Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
            Y_SystemInfo.progressDialog.setMessage("Please Wait...");
            new Async_Feedback_List();
        } else {
            // With no network no task runs, so the swipe spinner is stopped here.
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
        }
    }

    /** Lists the forms of the stored GetFdBckList2054 reply with their status. */
    public void display_data() {
        try {
            // Both lists are emptied first, so they hold only this reply's forms, index for index
            // with the rows.
            Y_SystemInfo.v_arr_feedback_id.clear();
            Y_SystemInfo.v_arr_feedback_sts.clear();
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select responseData from feedback", null);
            // With no stored reply yet, the list is emptied and the user is told to swipe for
            // data.
            if (!cursor.moveToFirst()) {
                cursor.close();
                Y_SystemInfo.listView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
                return;
            }
            JSONArray array = new JSONObject(cursor.getString(0)).getJSONArray("GetFdBckList2054");
            cursor.close();
            // When element 0's MSG is "true" in any case, the array is a list of forms. Any other
            // MSG is toasted over an emptied list. An empty array throws here and is only logged.
            if (!array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                Y_SystemInfo.listView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, array.getJSONObject(0).getString("MSG"), Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<String> rows = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Y_SystemInfo.v_arr_feedback_id.add(obj.getString("FDID"));
                Y_SystemInfo.v_arr_feedback_sts.add(obj.getString("STS"));
                // FDNM "Course" with STS "Pending" gives the row "Course", a new line, then
                // "Pending".
                rows.add(obj.getString("FDNM") + "\n" + obj.getString("STS"));
            }
            Y_SystemInfo.listView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, rows));
            Y_SystemInfo.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // pos indexes v_arr_feedback_id, which was filled in row order. The id is
                    // stored before the questions screen starts.
                    Y_SystemInfo.v_feedback_id = Y_SystemInfo.v_arr_feedback_id.get(pos);
                    // Started from the stored context rather than this, since display_data may run
                    // on an instance that the system never started.
                    Y_SystemInfo.context.startActivity(new Intent(Y_SystemInfo.context, I1_FeedbackQuestions.class));
                }
            });
        } catch (Exception e) {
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
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Feedback");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Y_SystemInfo.constant_data_file.go_back();
    }
}
