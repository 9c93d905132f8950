/*
 * Lists one subject's stored contents from courselist, filtered by the pgtypes of v_HOMESECTION, a
 * category spinner and a date button. It also holds the static helpers that S1_Test reuses for
 * testlist: find_buttons, pgtypes, call_api and list_rows. All state passes through Y_SystemInfo
 * statics, so find_buttons must bind the visible screen's buttons and swipe layout before
 * list_rows colours them or call_api stops the spinner. A swipe asks for rows past the highest
 * stored exid. Async_CheckServerContent checks a tapped row, and ServerContentRecieved then opens
 * it in the video player or the web view.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_CheckServerContent;
import quavadex.ApiFile.Async_GetServerCourse;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contents of the chosen subject from courselist, for the pgtypes of v_HOMESECTION, by category and
 * by the Today / Coming / Passed buttons. Async_GetServerCourse calls fillCategoryDDL, BTNCLICK,
 * ShowInvalidTimeMsg and ServerContentRecieved on a new instance, so they work only on the static
 * state in Y_SystemInfo.
 */
public class U1_Course extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = U1_Course.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.u1_course);

        Y_SystemInfo.v_cid = Y_SystemInfo.sharedPreferences.getInt("cid", 0);
        Y_SystemInfo.v_mid = Y_SystemInfo.sharedPreferences.getString("mid", "");
        Y_SystemInfo.v_pin = Y_SystemInfo.sharedPreferences.getString("pin", "");
        Y_SystemInfo.v_SelSubCourseID = Y_SystemInfo.sharedPreferences.getString("selsubcourseid", "");
        Y_SystemInfo.v_SelSubCourseNM = Y_SystemInfo.sharedPreferences.getString("selsubcoursenm", "");

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar(Y_SystemInfo.v_SelSubCourseNM, "");

        Y_SystemInfo.listView = (ListView) findViewById(R.id.lstCourse);
        Y_SystemInfo.ddlCategory = (Spinner) findViewById(R.id.ddlCategory);
        find_buttons(this);
        Y_SystemInfo.ddlCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The first entry, "All", stands for no category.
                Y_SystemInfo.v_Sel_Category = pos == 0 ? null : adapterView.getItemAtPosition(pos).toString();
                // Changing the category relists the rows under the button already active.
                BTNCLICK(Y_SystemInfo.v_ActiveCourseBtn);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                call_api("courselist");
            }
        });

        // The category is reset before filling, so a newly opened subject starts at All;
        // fillCategoryDDL then leaves it null.
        Y_SystemInfo.v_Sel_Category = null;
        fillCategoryDDL();
        // A null v_ActiveCourseBtn is listed as Today by list_rows.
        BTNCLICK(Y_SystemInfo.v_ActiveCourseBtn);

        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    /**
     * Takes the three date buttons and the swipe layout of a list screen; a button lists its rows
     * through the screen's BTNCLICK.
     */
    static void find_buttons(final AppCompatActivity screen) {
        Y_SystemInfo.btnToday = (Button) screen.findViewById(R.id.btnToday);
        Y_SystemInfo.btnComing = (Button) screen.findViewById(R.id.btnComing);
        Y_SystemInfo.btnPassed = (Button) screen.findViewById(R.id.btnPassed);
        // Each listener passes its own button's label, such as "Coming", as the button name.
        for (final Button btn : new Button[]{Y_SystemInfo.btnToday, Y_SystemInfo.btnComing, Y_SystemInfo.btnPassed}) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast covers only these two screens; any other screen passed in would
                    // fail here.
                    if (screen instanceof S1_Test) {
                        ((S1_Test) screen).BTNCLICK(btn.getText().toString());
                    } else {
                        ((U1_Course) screen).BTNCLICK(btn.getText().toString());
                    }
                }
            });
        }
        // The layout is kept statically so call_api and the refresh listeners can stop the spinner
        // of the current screen.
        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) screen.findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
    }

    /** The condition on pgtype for the rows a home section lists; tests are every TEST... type. */
    static String pgtypes() {
        switch (Y_SystemInfo.v_HOMESECTION) {
            case "VIDEO": return "pgtype in('RVID','LVID')";
            case "ENOT": return "pgtype in('ENOT')";
            case "EDOC": return "pgtype in('EDOC')";
            case "LINK": return "pgtype in('LINK')";
            // substr(pgtype,1,4) matches TESTOLT and any other pgtype that begins with TEST.
            case "TEST": return "substr(pgtype,1,4) in('TEST')";
            default: return "pgtype in('RVID','LVID','ENOT','EDOC','LINK')";
        }
    }

    /** Asks Async_GetServerCourse for the rows newer than the newest one stored in the table. */
    static void call_api(String table) {
        if (!Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
            return;
        }
        // Stays 0 when the table does not exist yet.
        Y_SystemInfo.v_MAXEXID = 0;
        if (Y_SystemInfo.constant_data_file.checkForTableExists(table)) {
            // The cast compares exids as numbers: "9" and "10" give 10, where a text max would
            // give "9"; ifnull turns an empty table's NULL into 0. table is placed into the SQL
            // text, and here it is "courselist" or "testlist".
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select ifnull(max(cast(exid as integer)),0) from " + table, null);
            cursor.moveToFirst();
            Y_SystemInfo.v_MAXEXID = cursor.getInt(0);
            cursor.close();
        }
        Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
        Y_SystemInfo.progressDialog.setMessage("Please Wait...");
        new Async_GetServerCourse();
    }

    /** Fills the category spinner with "All" and the distinct categories of the subject's stored contents. */
    public void fillCategoryDDL() {
        try {
            ArrayList<String> categories = new ArrayList<String>();
            // "All" sits at position 0, which the spinner listener maps to no category.
            categories.add("All");
            if (Y_SystemInfo.constant_data_file.checkForTableExists("courselist")) {
                // Only rows of this subject and of the home section's pgtypes supply categories,
                // sorted by name.
                Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select distinct category from courselist where sectionid=? and "
                        + pgtypes() + " order by category", new String[]{Y_SystemInfo.v_SelSubCourseID});
                while (cursor.moveToNext()) {
                    categories.add(cursor.getString(0));
                }
                cursor.close();
            }
            Y_SystemInfo.ddlCategory.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_spinner_dropdown_item, categories));
            // A refresh keeps the earlier choice if it still exists; otherwise the choice is
            // reset. contains(null) is false, so a null choice stays null.
            if (categories.contains(Y_SystemInfo.v_Sel_Category)) {
                Y_SystemInfo.ddlCategory.setSelection(categories.indexOf(Y_SystemInfo.v_Sel_Category));
            } else {
                Y_SystemInfo.v_Sel_Category = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lists the subject's contents of the chosen category for the button: Today, Coming or Passed. */
    public void BTNCLICK(String btn) {
        Y_SystemInfo.v_ActiveCourseBtn = list_rows("courselist", Y_SystemInfo.v_SelSubCourseID, Y_SystemInfo.v_Sel_Category, btn);
    }

    /**
     * Shows the rows of table for the subject, the pgtypes of v_HOMESECTION, the category (none
     * for null) and the dates of the button, null standing for Today, and marks that button.
     * Rows whose sectionid is "0" belong to several subjects and show under each. A tap checks
     * the row with Async_CheckServerContent. Returns the button used.
     */
    static String list_rows(String table, String subjectId, String category, String btn) {
        if (btn == null) {
            btn = "Today";
        }
        for (Button b : new Button[]{Y_SystemInfo.btnToday, Y_SystemInfo.btnComing, Y_SystemInfo.btnPassed}) {
            // Labels are compared ignoring case, so a stored "today" still marks the Today button.
            boolean active = b.getText().toString().equalsIgnoreCase(btn);
            b.setTextColor(Y_SystemInfo.context.getResources().getColor(active ? R.color.BTN_TXTSELECT : R.color.BTN_TXTCOLOR));
            b.setBackgroundColor(Y_SystemInfo.context.getResources().getColor(active ? R.color.BTN_BGRSELECT : R.color.BTN_BGRCOLOR));
        }
        try {
            Y_SystemInfo.v_arr_AllEXID.clear();
            Y_SystemInfo.v_arr_AllPGTYPE.clear();
            if (!Y_SystemInfo.constant_data_file.checkForTableExists(table)) {
                Y_SystemInfo.listView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
                return btn;
            }
            // The current time is taken to the minute, and SQLite's datetime() parses it alike on
            // both sides of each comparison.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
            // Today keeps rows with now between exstdt and exendt, Coming keeps rows that start
            // after now, and Passed keeps rows that ended before now. For example, at 10:00 a row
            // from 09:00 to 11:00 shows only under Today.
            String when = btn.equalsIgnoreCase("Coming") ? "datetime(exstdt) > datetime(?)"
                    : btn.equalsIgnoreCase("Passed") ? "datetime(exendt) < datetime(?)"
                    : "datetime(?) between datetime(exstdt) and datetime(exendt)";
            // The order of args must match the placeholders: subject, time, then category when
            // there is one.
            ArrayList<String> args = new ArrayList<String>();
            args.add(subjectId);
            args.add(now);
            if (category != null) {
                args.add(category);
            }
            // Values are bound as arguments, while table, pgtypes() and the date condition are
            // joined into the SQL text.
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select exid, exnm, exstdt, exendt, pgtype, sts from " + table
                    + " where sectionid in(?,'0') and " + pgtypes() + " and " + when
                    + (category != null ? " and category=?" : "") + " order by exstdt", args.toArray(new String[0]));
            ArrayList<String> rows = new ArrayList<String>();
            Y_SystemInfo convert = new Y_SystemInfo();
            while (cursor.moveToNext()) {
                // The exid and pgtype lists are filled in the same order as rows, so a tapped
                // position indexes both.
                Y_SystemInfo.v_arr_AllEXID.add(cursor.getString(0));
                Y_SystemInfo.v_arr_AllPGTYPE.add(cursor.getString(4));
                // Each row shows the name, then the formatted start to end, and the sts value.
                rows.add(cursor.getString(1) + "\n" + convert.ConvertDateTimeFormat(cursor.getString(2)) + " to "
                        + convert.ConvertDateTimeFormat(cursor.getString(3)) + "  " + cursor.getString(5));
            }
            cursor.close();
            Y_SystemInfo.listView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, rows));
            Y_SystemInfo.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Y_SystemInfo.v_selContentID = Y_SystemInfo.v_arr_AllEXID.get(pos);
                    Y_SystemInfo.v_selTyp = Y_SystemInfo.v_arr_AllPGTYPE.get(pos);
                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                    new Async_CheckServerContent();
                }
            });
            // The adapter is still set with the empty list, so old rows are cleared before the
            // toast appears.
            if (rows.isEmpty()) {
                Y_SystemInfo.constant_data_file.no_record_toast(Y_SystemInfo.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The button is returned even after an error, so callers keep it as the active one.
        return btn;
    }

    /** Opens the checked content: a video in C0_Video, anything else in Y_WebView. */
    public void ServerContentRecieved() {
        try {
            JSONObject post = new JSONObject(Y_SystemInfo.v_responseValidContent).getJSONArray("CheckServerContent2054").getJSONObject(0);
            if (!post.getString("MSG").equalsIgnoreCase("true")) {
                Toast.makeText(Y_SystemInfo.context, post.getString("MSG"), Toast.LENGTH_LONG).show();
                if (!post.getString("LOGERR").equalsIgnoreCase("true")) {
                    Y_SystemInfo.v_log_err = post.getString("LOGERR");
                }
                return;
            }
            Intent intent;
            // RVID and LVID are the types pgtypes lists for the VIDEO section.
            if (Y_SystemInfo.v_selTyp.equalsIgnoreCase("RVID") || Y_SystemInfo.v_selTyp.equalsIgnoreCase("LVID")) {
                Y_SystemInfo.G_PLAYERURL = post.getString("URL");
                Y_SystemInfo.v_VideoNm = post.getString("EXNM");
                intent = new Intent(Y_SystemInfo.context, C0_Video.class);
            } else {
                Y_SystemInfo.WebViewUrl_address = post.getString("URL");
                Y_SystemInfo.WebViewSub = post.getString("EXNM");
                Y_SystemInfo.returnPageContext = Y_SystemInfo.context;
                intent = new Intent(Y_SystemInfo.context, Y_WebView.class);
            }
            // The activity is started through the static context, because this method may run on
            // an instance that is not the visible screen.
            Y_SystemInfo.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowInvalidTimeMsg(String msg) {
        new Y_SystemInfo().SHOWALERT("Time Alert", msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Course");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back passes the home id to the help call, as the up arrow would, and then finishes.
        Y_SystemInfo.constant_data_file.open_help_dialog(android.R.id.home, "Course");
        finish();
    }
}
