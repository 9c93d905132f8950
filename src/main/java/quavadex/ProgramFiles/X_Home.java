/*
 * Opens the home grid for a signed-in session. onCreate copies the saved session from the
 * "user_data" preferences into Y_SystemInfo's static fields, opens the local "eduapp_database",
 * asks constant_data_file for three counts and starts Async_Z1_Home, which takes no arguments and
 * reads those shared fields. A grid tap passes the tile's title to open_tile. open_tile finds the
 * title's index in arr_navMenuTitle and uses it in three parallel arrays to choose a screen, the
 * section marks and any refusal. reset_val_mdl puts the landing mark and counts back for a new
 * session.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_Z1_Home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

/**
 * Home grid. The session comes back from the "user_data" preferences, the tile counts from the
 * local tables, and the tiles from Async_Z1_Home. A tile sets v_HOMESECTION and v_landHome and
 * opens its screen.
 */
public class X_Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other classes reach this activity through the static context, and the ProgressDialog
        // built below uses it, so it is set before anything else.
        Y_SystemInfo.context = X_Home.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences sp = Y_SystemInfo.sharedPreferences;
        // Missing keys give "" (and 0 for cid), so an empty store yields a blank session rather
        // than nulls; of these reads, only services and actservices below default to null.
        Y_SystemInfo.v_sname = sp.getString("username", "");
        Y_SystemInfo.v_mid = sp.getString("mid", "");
        Y_SystemInfo.v_cid = sp.getInt("cid", 0);
        Y_SystemInfo.v_pin = sp.getString("pin", "");
        Y_SystemInfo.v_pass = sp.getString("pass", "");
        Y_SystemInfo.v_REFID = sp.getString("refid", "");
        Y_SystemInfo.v_mob_no = sp.getString("mob", "");
        Y_SystemInfo.v_SCOURSENM = sp.getString("scoursenm", "");
        Y_SystemInfo.v_devID = sp.getString("devID", "");
        Y_SystemInfo.v_ERRNUM = sp.getString("errnum", "");
        Y_SystemInfo.v_LABMODE = sp.getString("apiLABMODE", "");
        Y_SystemInfo.v_CNAME = sp.getString("cname", "");
        Y_SystemInfo.LockedEXID = sp.getString("lockedexid", "");
        // The services Async_Z1_Home stored; while unknown (null) it asks the service for them.
        Y_SystemInfo.v_SHOWSERVICE = sp.getString("services", null);
        Y_SystemInfo.v_ACTSERVICE = sp.getString("actservices", null);
        Y_SystemInfo.v_appVersion = Y_SystemInfo.constant_data_file.get_AppVersion(Y_SystemInfo.context);
        Y_SystemInfo.v_package_name = getApplicationContext().getPackageName();
        // PushNotification.fetch opens the same database name, so both work on the same
        // notification table.
        Y_SystemInfo.sqLiteDatabase = openOrCreateDatabase("eduapp_database", MODE_PRIVATE, null);

        Y_SystemInfo.constant_data_file.setTheme(sp.getString("ThemeType", ""));
        setContentView(R.layout.x_home);
        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.gridView = (GridView) findViewById(R.id.gridView);

        // Marks the landing screen as the home grid before the counts are taken; reset_val_mdl
        // sets it back to "LOGIN".
        Y_SystemInfo.v_landHome = "HOME";
        Y_SystemInfo.constant_data_file.getCount("NOTIFICATION");
        Y_SystemInfo.constant_data_file.getCount("TEST");
        Y_SystemInfo.constant_data_file.getCount("COURSE");

        // Empty here, while Z5_Enter sets "fromLoginScreen" before starting the same task, so this
        // field tells the two callers apart.
        Y_SystemInfo.v_text_1 = "";
        Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
        Y_SystemInfo.progressDialog.setMessage("Please wait...");
        // Takes no arguments; it can only work from the context, dialog, grid and session fields
        // set above, so they must be in place before this line.
        new Async_Z1_Home();

        Y_SystemInfo.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes arr_gridArray, the list behind the grid; only the tile's
                // title goes on to open_tile.
                open_tile(Y_SystemInfo.arr_gridArray.get(position).getTitle());
            }
        });
    }

    /** Opens the screen of a tile title from the home_menu_data array. */
    void open_tile(String title) {
        // Index i of codes, sections and screens all belong to the i-th title of arr_navMenuTitle,
        // so the three arrays must keep that order and length; e.g. index 8 is code "S", section
        // "TEST" and S0_SubjectTest.
        String[] codes = {"A", "U", "C", "G", "H", "R", "T", "M", "S", "F", "V", "K", "I", "J", "Q"};
        String[] sections = {"NOTIFICATION", "COURSE", "VIDEO", "ENOT", "EDOC", "LINK", "", "", "TEST", "RESULTS", "SCORES", "HELPDESK", "FEEDBACK", "", "ACCOUNTS"};
        Class<?>[] screens = {A0_Notification.class, U0_SubjectCourse.class, U0_SubjectCourse.class, U0_SubjectCourse.class, U0_SubjectCourse.class,
                U0_SubjectCourse.class, null, null, S0_SubjectTest.class, F0_Result.class, Y_WebView.class, K0_HelpDesk.class, I0_FeedbackList.class, null, Q0_Accounts.class};
        // The title must be one of arr_navMenuTitle for the three arrays to be read at its index.
        int i = java.util.Arrays.asList(Y_SystemInfo.arr_navMenuTitle).indexOf(title);

        // A null screen marks a tile with no screen, at indexes 6, 7 and 13 (codes "T", "M", "J");
        // it only shows a toast and changes no shared field.
        if (screens[i] == null) {
            Toast.makeText(Y_SystemInfo.context, "Coming Soon...", Toast.LENGTH_LONG).show();
            return;
        }
        // Any non-empty answer from checkLMSServicesAct for this title and code refuses the tap
        // before any shared field changes.
        if (!Y_SystemInfo.Serv_Name.checkLMSServicesAct(title, codes[i]).equalsIgnoreCase("")) {
            Y_SystemInfo.constant_data_file.no_click_toast(Y_SystemInfo.context);
            return;
        }
        Y_SystemInfo.v_HOMESECTION = sections[i];
        // The test screens are answered under "TESTS", see Async_CheckServerContent.
        Y_SystemInfo.v_landHome = codes[i].equals("S") ? "TESTS" : sections[i];
        // The "V" tile (section SCORES) opens Y_WebView on v_LRNSCOREURL with the tile title as
        // its subject, and returnPageContext is cleared for it.
        if (codes[i].equals("V")) {
            Y_SystemInfo.WebViewUrl_address = Y_SystemInfo.v_LRNSCOREURL;
            Y_SystemInfo.WebViewSub = title;
            Y_SystemInfo.returnPageContext = null;
        }
        startActivity(new Intent(Y_SystemInfo.context, screens[i]));
    }

    /**
     * Resets what the home shows for a new session: no counts yet and the landing mark set back to
     * LOGIN, so the tiles show no counts until X_Home has counted the tables.
     */
    public void reset_val_mdl(Context context) {
        // Only the landing mark, seven counts and the preferences handle change; the session
        // fields keep their values.
        Y_SystemInfo.v_landHome = "LOGIN";
        Y_SystemInfo.v_updtSubTtlNOTIFICATION = Y_SystemInfo.v_updtSubTtlCOURSE = Y_SystemInfo.v_updtSubTtlVIDEO = null;
        Y_SystemInfo.v_updtSubTtlENOT = Y_SystemInfo.v_updtSubTtlEDOC = Y_SystemInfo.v_updtSubTtlLINK = Y_SystemInfo.v_updtSubTtlTEST = null;
        Y_SystemInfo.sharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the item id with the screen name "Home"; constant_data_file decides what the item
        // opens.
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Home");
        return super.onOptionsItemSelected(item);
    }
}
