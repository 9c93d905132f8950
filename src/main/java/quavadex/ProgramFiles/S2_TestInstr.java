/*
 * Shows a test's instructions and then starts or resumes that test, keeping all its working state
 * in static fields of Y_SystemInfo rather than in the activity. onCreate loads the test's values
 * from the "user_data" preferences and requests the instruction content when online. The next
 * button creates the local tables, asks for confirmation, and then runs get_test. get_test opens
 * S3_OLT at once when testparam shows an attempt; otherwise it downloads the questions on a worker
 * thread, writes the testparam row on the UI thread, and then asks for a status update.
 * CheckApiResponse marks the test locked and opens S3_OLT.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_TSInstruction;
import quavadex.ApiFile.Async_UpdateTestStatus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class S2_TestInstr extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is stored first because the network check, creatTestTables and call_class
        // all go through Y_SystemInfo.context rather than this.
        Y_SystemInfo.context = S2_TestInstr.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        // The theme is set before setContentView runs; if no ThemeType is stored, an empty string
        // is passed.
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.s2_testinstr);

        Y_SystemInfo.btn_1 = (Button) findViewById(R.id.nextBtn_Instruction);
        Y_SystemInfo.webView = (WebView) findViewById(R.id.webView2);

        // A missing key gives an empty string, or 0 for cid. v_test_duration must hold whole
        // minutes as text, because InsertTestParam parses it and multiplies it by 60000.
        Y_SystemInfo.v_test_name = Y_SystemInfo.sharedPreferences.getString("test_name", "");
        Y_SystemInfo.v_test_id = Y_SystemInfo.sharedPreferences.getString("test_id", "");
        Y_SystemInfo.v_cid = Y_SystemInfo.sharedPreferences.getInt("cid", 0);
        Y_SystemInfo.v_mid = Y_SystemInfo.sharedPreferences.getString("mid", "");
        Y_SystemInfo.v_test_type = Y_SystemInfo.sharedPreferences.getString("test_type", "");
        Y_SystemInfo.v_test_duration = Y_SystemInfo.sharedPreferences.getString("test_duration", "");

        Y_SystemInfo.actionBar = getSupportActionBar();

        // v_test_no is not read from preferences here, so the subtitle shows whatever value the
        // field already holds.
        Y_SystemInfo.constant_data_file.set_ActionBar("Test Instructions", Y_SystemInfo.v_test_name + " (" + Y_SystemInfo.v_test_no + ")");

        Y_SystemInfo.btn_1.setVisibility(View.VISIBLE);

        // The database is opened here so that get_test can query testparam. creatTestTables opens
        // it again before the button's dialog is shown.
        Y_SystemInfo.sqLiteDatabase = openOrCreateDatabase("eduapp_database", MODE_PRIVATE, null);
        boolean isAvail = Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context);
        if (isAvail) {
            // v_text_1 and a new progress dialog are both assigned before Async_TSInstruction is
            // constructed, so each holds its new value at that point. With no network only the
            // no_network message is shown, and the button stays usable.
            Y_SystemInfo.v_text_1 = "GetTestInst";
            Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
            new Async_TSInstruction();
        } else {
            Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
        }

        Y_SystemInfo.btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tables are created when missing and keep the questions already
                    // downloaded, so get_test can resume a download or reopen a started test.
                    creatTestTables();
                    // Cancel only closes the dialog. Start runs get_test, so nothing is downloaded
                    // or opened until the user confirms.
                    new AlertDialog.Builder(S2_TestInstr.this)
                            .setTitle("Start Test")
                            .setMessage("You cannot exit the test before you finally Submit. " + "\n" + "\n" + "Are you sure, you want to Start?" + "\n")
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("Start", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    get_test();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * testquestion holds one row per downloaded question, keyed by testid. testparam holds one row
     * per test with its duration, time left, question layout and attempt flags. Both the database
     * handle and the preferences are reopened through Y_SystemInfo.context, so this works
     * whichever activity set that field.
     */
    public void creatTestTables () {
        Y_SystemInfo.sqLiteDatabase = Y_SystemInfo.context.openOrCreateDatabase("eduapp_database", MODE_PRIVATE, null);
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS testquestion(testid varchar, qno INTEGER, response_data varchar, qorder varchar, qid INTEGER,timeleft varchar, qsub varchar, qset varchar, BLKTYP varchar,ANSKEY varchar, MATROW varchar, MATCOL varchar, ans_txt varchar, ans_id varchar, qtime varchar, qstatus varchar, qcolor varchar);");
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS testparam(testid INTEGER, qcount INTEGER, duration VARCHAR, finishbefore VARCHAR, timeleft VARCHAR, firstques VARCHAR, is_submitted varchar, test_attempt varchar, ExStTime varchar, ExEndTime varchar)");
        Y_SystemInfo.sharedPreferences = Y_SystemInfo.context.getSharedPreferences("user_data", MODE_PRIVATE);
    }
    /**
     * A test is resumed when testparam already shows an attempt. Otherwise its questions are
     * downloaded, its testparam row is written, and the status update is requested, in that order.
     */
    void get_test() {
        try {
            // If several rows match, the loop leaves the last row's test_attempt in place. If none
            // match, test_attempted keeps whatever value the static field already held.
            Cursor cur = Y_SystemInfo.sqLiteDatabase.rawQuery("Select test_attempt from testparam where testid = " + Y_SystemInfo.v_test_id, null);
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    Y_SystemInfo.test_attempted = cur.getString(cur.getColumnIndex("test_attempt"));
                }
            }
            cur.close();
            // Any non-null value other than "0", compared without case, opens S3_OLT without
            // downloading. InsertTestParam writes '0', which sends the next call down the download
            // path again.
            if (Y_SystemInfo.test_attempted != null && !Y_SystemInfo.test_attempted.equalsIgnoreCase("0")) {
                call_class("OLT");
            } else {
                boolean isAvail = Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context);
                if (isAvail) {

                    // The dialog's maximum is the expected question count, v_test_Qqnt. The dialog
                    // cannot be cancelled, by touch or back, while the worker thread runs.
                    Y_SystemInfo.progressDialog = new ProgressDialog(S2_TestInstr.this);
                    Y_SystemInfo.progressDialog.setMax(Y_SystemInfo.v_test_Qqnt);
                    Y_SystemInfo.progressDialog.setMessage("Downloading....");
                    Y_SystemInfo.progressDialog.setTitle(Y_SystemInfo.v_test_name + " (" + Y_SystemInfo.v_test_no + ")");
                    Y_SystemInfo.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                    Y_SystemInfo.progressDialog.show();
                    Y_SystemInfo.progressDialog.setCanceledOnTouchOutside(false);
                    Y_SystemInfo.progressDialog.setCancelable(false);

                    String[] t_arrTempExSettings;
                    String[] t_arrTempsubIds;
                    String[] t_arrTempsubNM;
                    // For "omr_open" tests the section times are not parsed, and
                    // HmpSectionTimeTemp keeps its earlier contents because it is cleared only in
                    // the other branch.
                    if (Y_SystemInfo.v_test_type.equalsIgnoreCase("omr_open"))
                    {

                    } else {
                        // v_arr_EXID, v_arr_ExSettings, v_arr_SubIDs and v_arr_subNM are read as
                        // parallel lists, so entry vi of each must belong to the same test.
                        for (int vi = 0; vi < Y_SystemInfo.v_arr_EXID.size(); vi++) {
                            if (Y_SystemInfo.v_arr_EXID.get(vi).equals(Y_SystemInfo.v_test_id)) {
                                Y_SystemInfo.HmpSectionTimeTemp.clear();
                                // '|' is turned into '#', so either one separates entries. For
                                // example, "SECTIONTIME:30,40|X:1" splits into "SECTIONTIME:30,40"
                                // and "X:1". With subject names "P,C" this gives P→30 and C→40.
                                t_arrTempExSettings = Y_SystemInfo.v_arr_ExSettings.get(vi).replace("|","#").split("#");
                                t_arrTempsubIds = Y_SystemInfo.v_arr_SubIDs.get(vi).split(",");
                                t_arrTempsubNM = Y_SystemInfo.v_arr_subNM.get(vi).split(",");
                                // settings are "KEY:value" pairs; SECTIONTIME holds one time per subject name
                                if(t_arrTempExSettings.length>0) {
                                    for (int settings_i = 0; settings_i < t_arrTempExSettings.length; settings_i++) {
                                        if (t_arrTempExSettings[settings_i].contains(":")) {
                                            String[] TempSettingValArr = t_arrTempExSettings[settings_i].split(":");
                                            // An entry with a second colon or an empty value is
                                            // skipped, and SECTIONTIME only is acted on. A value
                                            // of "0", or a time count that differs from the
                                            // subject count, leaves the map empty for this test.
                                            if (TempSettingValArr.length == 2) {
                                                if (!TempSettingValArr[1].equalsIgnoreCase("")) {
                                                    switch (TempSettingValArr[0].toUpperCase()) {
                                                        case "SECTIONTIME":
                                                            if (!TempSettingValArr[1].equalsIgnoreCase("0")) {
                                                                if (TempSettingValArr[1].split(",").length == t_arrTempsubNM.length) {
                                                                    for (int n = 0; n < TempSettingValArr[1].split(",").length; n++) {
                                                                        Y_SystemInfo.HmpSectionTimeTemp.put(t_arrTempsubNM[n], TempSettingValArr[1].split(",")[n]);
                                                                    }
                                                                }
                                                            }

                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // The download call runs on a separate thread. Dialogs and database writes
                    // that follow it are posted back with runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try
                            {
                                // The request tag, question number and set number are all assigned
                                // before call_api runs, which starts from question 1 of set 1.
                                Y_SystemInfo.v_text_1 = "GetOLTQNO20510";
                                Y_SystemInfo.v_test_QNO = "1";
                                Y_SystemInfo.v_test_setNO = "1";
                                Y_SystemInfo.v_response_str = new Y_Get_Save_Test_Data().call_api();
                                // A null response ends the thread with no further step. Otherwise
                                // v_resErr decides between the error alert and writing testparam.
                                if (Y_SystemInfo.v_response_str!=null )
                                {
                                    if (Y_SystemInfo.v_resErr){
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ShowAlert();
                                            }
                                        });
                                    }
                                    else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The status update is requested only once the
                                                // testparam row is inserted.
                                                if (InsertTestParam()) {
                                                    call_UpdateTestStatusApi();
                                                }
                                            }
                                        });
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace(); }
                        }
                    });thread.start();
                } else {
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }catch (Exception e){
            e.printStackTrace(); }
    }
    /**
     * Builds the firstques value as one block per subject, "qsub;firstQid;qid,qid,...,#". For
     * example, subject P with qids 5 and 7 and subject C with qid 9 gives "P;5;5,7,#C;9;9,#". Any
     * subject with no questions, or no subjects at all, shows an alert and returns false before
     * anything is inserted. Returns true once the row is inserted.
     */
    public boolean InsertTestParam() {
        // temp_qsub builds one subject's header, temp_qid_tmp that subject's qid list, and
        // temp_qid the whole firstques value.
        String temp_qid_tmp = "";
        String temp_qid = "";
        String temp_qsub = "";
        try {
            String loadQsub = "select distinct qsub from testquestion where testid="
                    + Y_SystemInfo.v_test_id
                    + " order by qsub";

            Cursor sub_cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(loadQsub, null);
            if (sub_cursor.getCount() > 0) {

                for (sub_cursor.moveToFirst(); !sub_cursor.isAfterLast(); sub_cursor.moveToNext()) {
                    // Each subject's header begins as "qsub;". The first qid of that subject is
                    // added to it in the inner loop.
                    temp_qsub = sub_cursor.getString(sub_cursor.getColumnIndex("qsub")) + ";";

                    String loadQid = "select distinct qid from testquestion where testid="
                            + Y_SystemInfo.v_test_id
                            + "  and qsub in(?) order by qid";

                    // The subject name is passed as a bound argument, so the value from the first
                    // cursor is matched exactly.
                    Cursor qid_cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(loadQid,
                            new String[]{sub_cursor.getString(sub_cursor.getColumnIndex("qsub"))});
                    if (qid_cursor.getCount() > 0) {
                        temp_qid_tmp = "";
                        for (qid_cursor.moveToFirst(); !qid_cursor.isAfterLast(); qid_cursor.moveToNext()) {
                            // An empty temp_qid_tmp marks the subject's first qid, which goes both
                            // into the header and into the list. Later qids are only added to the
                            // list.
                            if (temp_qid_tmp.equalsIgnoreCase("")) {
                                temp_qsub += qid_cursor.getString(qid_cursor.getColumnIndex("qid")) + ";";
                                temp_qid_tmp = qid_cursor.getString(qid_cursor.getColumnIndex("qid")) + ",";
                            } else {
                                temp_qid_tmp += qid_cursor.getString(qid_cursor.getColumnIndex("qid")) + ",";
                            }
                        }
                        qid_cursor.close();
                    } else {
                        qid_cursor.close();
                        sub_cursor.close();
                        new Y_SystemInfo().SHOWALERT("Download Process", "Improper Test Definition!");
                        return false;
                    }
                    if (temp_qid.equalsIgnoreCase("")) {
                        temp_qid = temp_qsub + temp_qid_tmp + "#";
                    } else {
                        temp_qid += temp_qsub + temp_qid_tmp + "#";
                    }
                }
                sub_cursor.close();
            } else {
                sub_cursor.close();
                new Y_SystemInfo().SHOWALERT("Download Process", "Improper Test Definition!");
                return false;
            }
            // The duration is converted in place from minutes to milliseconds, so it must still
            // hold minutes when this runs; for example "90" becomes "5400000". A non-numeric value
            // throws, the catch returns false, and no testparam row is written.
            Y_SystemInfo.v_test_duration = (Integer.parseInt(Y_SystemInfo.v_test_duration) * 60000) + "";


            // timeleft starts equal to the full duration in milliseconds, and firstques is passed
            // as a bound argument. is_submitted and test_attempt start as '0', and ExStTime and
            // ExEndTime are left unset.
            Y_SystemInfo.sqLiteDatabase.execSQL("Insert into testparam" +
                    "(testid, qcount, duration, finishbefore, timeleft, firstques, is_submitted, test_attempt ) " +
                    "values(" + Y_SystemInfo.v_test_id + ","
                    + Y_SystemInfo.v_test_ques_no + ",'"
                    + Y_SystemInfo.v_test_duration + "','"
                    + Y_SystemInfo.v_getFINBEFORETIME + "','"
                    + Y_SystemInfo.v_test_duration + "',"
                    + "?,'0','0')", new Object[]{temp_qid});
            return true;

        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
    }
    /**
     * The alert shows v_retMsg and cannot be dismissed except by OK. A message containing
     * "Download", compared with case, only closes the alert. Any other message deletes this test's
     * downloaded questions, blanks the stored TestID and returns to S1A_OpInstruction.
     */
    public void ShowAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(S2_TestInstr.this);
        builder.setMessage(Y_SystemInfo.v_retMsg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!Y_SystemInfo.v_retMsg.contains("Download"))
                        {
                            Y_SystemInfo.sqLiteDatabase.execSQL("delete from testquestion where testid = " + Y_SystemInfo.v_test_id);
                            Y_SystemInfo.sharedPreferences = Y_SystemInfo.context.getSharedPreferences("user_data", MODE_PRIVATE);
                            SharedPreferences.Editor et = Y_SystemInfo.sharedPreferences.edit();
                            // An Editor applies removals before puts on commit, so after this
                            // TestID holds "".
                            et.remove("TestID");
                            et.putString("TestID", "");
                            et.commit();
                            Intent intent = new Intent(S2_TestInstr.this, S1A_OpInstruction.class);
                            S2_TestInstr.this.startActivity(intent);
                            S2_TestInstr.this.finish();
                        }
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This repeats onCreate's network-checked request, but with the "CheckTestData" tag and a
     * "Please wait..." message on the new progress dialog.
     */
    public void log_cnt() {
        boolean isAvail = Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context);
        if (isAvail) {
            Y_SystemInfo.v_text_1 = "CheckTestData";
            Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
            Y_SystemInfo.progressDialog.setMessage("Please wait...");
            new Async_TSInstruction();
        } else {
            Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
        }
    }

    /**
     * With no network nothing happens and no message is shown, so the test stays unlocked and
     * S3_OLT is not opened from here.
     */
    public void call_UpdateTestStatusApi() {
        try {
            boolean isAvail = Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context);
            if (isAvail) {
                Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                new Async_UpdateTestStatus();
            }
        } catch (Exception e) {
            // Any exception stops the swipe-refresh indicator held in Y_SystemInfo.
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    public void UpdateLocalData(String examid) {
        String LockedEXID = "";
        try {
            LockedEXID = examid;

            // Sets the testlist row whose exid matches the given id to 'LOCKED'. Failures are only
            // printed.
            Y_SystemInfo.sqLiteDatabase.execSQL("Update testlist set sts='LOCKED' where exid=" + LockedEXID + " ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only "image_open" and "OLT" tests, compared without case, update testlist. Every type stores
     * lockedexid in preferences and then opens S3_OLT.
     */
    public void CheckApiResponse() {
        try {
            if (Y_SystemInfo.v_test_type.equalsIgnoreCase("image_open") || Y_SystemInfo.v_test_type.equalsIgnoreCase("OLT")) {
                UpdateLocalData(Y_SystemInfo.v_test_id);
            }
            Y_SystemInfo.LockedEXID = Y_SystemInfo.v_test_id;
            SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
            editor.putString("lockedexid", Y_SystemInfo.LockedEXID);
            editor.commit();
            call_class("OLT");
        } catch (Exception e) {
            // On failure the refresh indicator is stopped and the no-record toast is shown, and
            // S3_OLT is not opened.
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_record_toast(Y_SystemInfo.context);
            e.printStackTrace();
        }
    }

    /**
     * S3_OLT is opened whatever str holds. finish removes this activity, so back from the test
     * does not return here.
     */
    public void call_class(String str) {
        Intent intent = new Intent(Y_SystemInfo.context, S3_OLT.class);
        Y_SystemInfo.context.startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every menu item's id goes to open_help_dialog with "Instruction", and default handling
        // then still runs.
        Y_SystemInfo.constant_data_file.open_help_dialog(id, "Instruction");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, S1A_OpInstruction is started explicitly and this
        // activity is finished.
        super.onBackPressed();
        Y_SystemInfo.context.startActivity(new Intent(Y_SystemInfo.context, S1A_OpInstruction.class));
        this.finish();
    }
}
