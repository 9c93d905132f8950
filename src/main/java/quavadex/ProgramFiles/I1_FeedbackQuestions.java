/*
 * Shows the questions of one feedback form, grouped under sticky headers. onCreate registers the
 * list and button in Y_SystemInfo, then asks I0_FeedbackList.call_api for "FeedBack_Data", the
 * same call a swipe repeats. display_data parses the questions reply in v_response_str into four
 * parallel static lists and two option maps keyed by question index. It then builds a
 * Feedback_StickyListView with no arguments over them.
 */
package quavadex.ProgramFiles;

import quavadex.listViewAdapter.Feedback_StickyListView;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The questions of the form in v_feedback_id under their group headers; btn_1 submits them through
 * Feedback_StickyListView. Async_Feedback_List calls display_data on a new instance, so that works
 * only on the static state in Y_SystemInfo.
 */
public class I1_FeedbackQuestions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = I1_FeedbackQuestions.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.i1_feedbackquestions);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Feedback", "");
        Y_SystemInfo.stickyListView = (StickyListHeadersListView) findViewById(R.id.stickyList);
        Y_SystemInfo.btn_1 = (Button) findViewById(R.id.btnSubmit);

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                I0_FeedbackList.call_api("FeedBack_Data");
            }
        });
        // The questions are fetched on every creation; no stored copy is shown first.
        I0_FeedbackList.call_api("FeedBack_Data");
    }

    /**
     * Fills v_arr_fdqno, v_arr_fdqid, v_arr_fdquestion, v_arr_fdgrpnm and the option lists from the
     * GetFdBckQuestion2054 reply in v_response_str, then shows them.
     */
    public void display_data() {
        try {
            JSONArray array = new JSONObject(Y_SystemInfo.v_response_str).getJSONArray("GetFdBckQuestion2054");
            // Any MSG in element 0 other than "true" ends here after a toast and before the lists
            // are cleared, so the previous questions stay in place. LOGERR is copied into
            // v_log_err unless it reads "true".
            if (!array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                Toast.makeText(Y_SystemInfo.context, array.getJSONObject(0).getString("MSG"), Toast.LENGTH_LONG).show();
                if (!array.getJSONObject(0).getString("LOGERR").equalsIgnoreCase("true")) {
                    Y_SystemInfo.v_log_err = array.getJSONObject(0).getString("LOGERR");
                }
                return;
            }
            // All six collections are cleared together, so the lists and option maps stay aligned
            // by question index.
            Y_SystemInfo.v_arr_fdqno.clear();
            Y_SystemInfo.v_arr_fdqid.clear();
            Y_SystemInfo.v_arr_fdquestion.clear();
            Y_SystemInfo.v_arr_fdgrpnm.clear();
            Y_SystemInfo.option_id_list.clear();
            Y_SystemInfo.option_name_list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Y_SystemInfo.v_arr_fdqno.add(obj.getString("QNO"));
                Y_SystemInfo.v_arr_fdqid.add(obj.getString("FDQID"));
                Y_SystemInfo.v_arr_fdquestion.add(obj.getString("QUESTION"));
                Y_SystemInfo.v_arr_fdgrpnm.add(obj.getString("GRPNM"));
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                JSONArray options = obj.getJSONArray("OPTIONS");
                for (int n = 0; n < options.length(); n++) {
                    ids.add(options.getJSONObject(n).getString("OPID"));
                    names.add(options.getJSONObject(n).getString("OPNM"));
                }
                // Options are keyed by the question's index i, the same index as the four lists.
                // For example, question 0 with OPID "1"/OPNM "Good" and OPID "2"/OPNM "Poor" gives
                // option_id_list entry 0 as [1, 2] and option_name_list entry 0 as [Good, Poor].
                Y_SystemInfo.option_id_list.put(i, ids);
                Y_SystemInfo.option_name_list.put(i, names);
            }
            // The adapter is built only after every question has been parsed; an exception midway
            // skips it and leaves the old adapter showing.
            Y_SystemInfo.listViewAdapter = new Feedback_StickyListView();
            Y_SystemInfo.stickyListView.setAdapter(Y_SystemInfo.listViewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
