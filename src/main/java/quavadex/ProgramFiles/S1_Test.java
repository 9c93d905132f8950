/*
 * Lists the tests of the subject picked in S0_SubjectTest, reading the member fields, the subject
 * and the locked test id from the "user_data" preferences. It sets v_HOMESECTION to "TEST", so
 * U1_Course's shared list_rows and pgtypes limit testlist rows to TEST types, and a swipe
 * refreshes testlist through U1_Course.call_api. Once the server has checked a tapped row,
 * ServerContentRecieved copies that row of testlist into the v_test_* fields and the single-entry
 * section arrays. It then stores the test's name, id, type and duration in the preferences and
 * opens the guide.
 */
package quavadex.ProgramFiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Tests of the chosen subject from testlist, by the Today / Coming / Passed buttons. Choosing a
 * test keeps it in the preferences and the static fields S2_TestInstr reads, then opens the test
 * guide. The async tasks call BTNCLICK, ShowInvalidTimeMsg and ServerContentRecieved on a new
 * instance, so they work only on the static state in Y_SystemInfo.
 */
public class S1_Test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = S1_Test.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences sp = Y_SystemInfo.sharedPreferences;
        Y_SystemInfo.v_sname = sp.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(sp.getString("ThemeType", ""));
        setContentView(R.layout.s1_test);

        Y_SystemInfo.v_cid = sp.getInt("cid", 0);
        Y_SystemInfo.v_mid = sp.getString("mid", "");
        Y_SystemInfo.v_pin = sp.getString("pin", "");
        Y_SystemInfo.v_SelSubTestID = sp.getString("selsubtestid", "");
        Y_SystemInfo.v_SelSubTestNM = sp.getString("selsubtestnm", "");
        Y_SystemInfo.LockedEXID = sp.getString("lockedexid", "");
        // pgtypes() reads v_HOMESECTION, and "TEST" restricts the rows to pgtypes that begin with
        // TEST.
        Y_SystemInfo.v_HOMESECTION = "TEST";
        Y_SystemInfo.v_landHome = "TESTS";

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar(Y_SystemInfo.v_SelSubTestNM, "");

        Y_SystemInfo.listView = (ListView) findViewById(R.id.lstTest);
        // find_buttons must run before the listener is set, because it is what assigns
        // Y_SystemInfo.mSwipeRefreshLayout from this layout.
        U1_Course.find_buttons(this);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                U1_Course.call_api("testlist");
            }
        });
        // Reopens the list of the last button used; a null button, as left by S0_SubjectTest,
        // becomes Today.
        BTNCLICK(Y_SystemInfo.v_ActiveTestBtn);

        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    public void BTNCLICK(String btn) {
        // list_rows returns the button it actually used, and that value is stored so later relists
        // keep it.
        Y_SystemInfo.v_ActiveTestBtn = U1_Course.list_rows("testlist", Y_SystemInfo.v_SelSubTestID, null, btn);
    }

    public void ShowInvalidTimeMsg(String msg) {
        new Y_SystemInfo().SHOWALERT("Time Alert", msg);
    }

    /** Keeps the checked test for S2_TestInstr and opens its guide. */
    public void ServerContentRecieved() {
        try {
            // The reply is expected as {"CheckServerContent2054":[{"MSG":...,"LOGERR":...}]}; only
            // MSG "true" lets the test open.
            JSONObject post = new JSONObject(Y_SystemInfo.v_responseValidContent).getJSONArray("CheckServerContent2054").getJSONObject(0);
            if (!post.getString("MSG").equalsIgnoreCase("true")) {
                Toast.makeText(Y_SystemInfo.context, post.getString("MSG"), Toast.LENGTH_LONG).show();
                if (!post.getString("LOGERR").equalsIgnoreCase("true")) {
                    Y_SystemInfo.v_log_err = post.getString("LOGERR");
                }
                return;
            }
            // v_selContentID is the exid that list_rows' tap listener stored for the tapped row.
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select * from testlist where exid=?", new String[]{Y_SystemInfo.v_selContentID});
            cursor.moveToFirst();
            Y_SystemInfo.v_test_id = cursor.getString(cursor.getColumnIndex("exid"));
            Y_SystemInfo.v_test_name = cursor.getString(cursor.getColumnIndex("exnm"));
            // A pgtype such as TESTOLT names the kind of test after its "TEST" prefix.
            Y_SystemInfo.v_test_type = cursor.getString(cursor.getColumnIndex("pgtype")).substring(4);
            Y_SystemInfo.v_test_duration = cursor.getString(cursor.getColumnIndex("exdur"));
            Y_SystemInfo.v_test_no = Y_SystemInfo.v_test_id;
            Y_SystemInfo.v_test_ques_no = cursor.getString(cursor.getColumnIndex("qcnt"));
            // qcnt must hold an integer string; otherwise parseInt throws and the catch skips
            // opening the guide.
            Y_SystemInfo.v_test_Qqnt = Integer.parseInt(Y_SystemInfo.v_test_ques_no);
            Y_SystemInfo.v_getFINBEFORETIME = cursor.getString(cursor.getColumnIndex("finishbeforetime"));
            // The four arrays are cleared and given one entry each, so they describe only this
            // test as a single section.
            Y_SystemInfo.v_arr_EXID.clear();
            Y_SystemInfo.v_arr_ExSettings.clear();
            Y_SystemInfo.v_arr_SubIDs.clear();
            Y_SystemInfo.v_arr_subNM.clear();
            Y_SystemInfo.v_arr_EXID.add(Y_SystemInfo.v_test_id);
            Y_SystemInfo.v_arr_ExSettings.add(cursor.getString(cursor.getColumnIndex("exsettings")));
            Y_SystemInfo.v_arr_SubIDs.add(cursor.getString(cursor.getColumnIndex("sectionid")));
            Y_SystemInfo.v_arr_subNM.add(cursor.getString(cursor.getColumnIndex("section")));
            cursor.close();

            // S1A_OpInstruction and S3_OLT read test_name, test_id and test_type back from the
            // preferences.
            SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
            editor.putString("test_name", Y_SystemInfo.v_test_name);
            editor.putString("test_id", Y_SystemInfo.v_test_id);
            editor.putString("test_type", Y_SystemInfo.v_test_type);
            editor.putString("test_duration", Y_SystemInfo.v_test_duration);
            editor.commit();

            // The screen is started through the static context, because this method may run on an
            // instance that is not the visible screen.
            Y_SystemInfo.context.startActivity(new Intent(Y_SystemInfo.context, S1A_OpInstruction.class));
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
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Tests");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back passes the home id to the help call, as the up arrow would, and then finishes.
        Y_SystemInfo.constant_data_file.open_help_dialog(android.R.id.home, "Tests");
        finish();
    }
}
