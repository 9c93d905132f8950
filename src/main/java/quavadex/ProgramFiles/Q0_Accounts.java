/*
 * Shows the user's account transactions with a running balance. onCreate draws the reply stored in
 * the account table. A swipe checks the network and starts Async_Account_Trx_Dtls directly,
 * without a call_api helper. display_data turns each element of the stored reply into one list
 * line. The list and swipe layout are static fields of Y_SystemInfo set in onCreate, and
 * display_data draws into them.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_Account_Trx_Dtls;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's account lines from the stored GetAccount2054 reply; a swipe fetches them again with
 * Async_Account_Trx_Dtls, which calls display_data on a new instance, so that works only on the
 * static state in Y_SystemInfo.
 */
public class Q0_Accounts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = Q0_Accounts.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.q0_accounts);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Accounts", "");
        Y_SystemInfo.listView = (ListView) findViewById(R.id.lstAccount);
        // Created if absent, so display_data's query finds the table before any account data has
        // been fetched.
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS account(responseData VARCHAR);");

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network no task runs, so the spinner that the swipe started is stopped
                // here.
                if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                    new Async_Account_Trx_Dtls();
                } else {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                }
            }
        });

        // On entry only stored data is shown; nothing is fetched until a swipe.
        display_data();
        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    /** Lists date, particulars, amount with DR or CR, and balance of each stored account line. */
    public void display_data() {
        try {
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select responseData from account", null);
            // With no stored reply, the list is emptied and the user is told to swipe for data.
            if (!cursor.moveToFirst()) {
                cursor.close();
                Y_SystemInfo.listView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
                return;
            }
            JSONArray array = new JSONObject(cursor.getString(0)).getJSONArray("GetAccount2054");
            cursor.close();
            ArrayList<String> rows = new ArrayList<String>();
            // When element 0's MSG is "true" in any case, every element is a transaction.
            // Otherwise no_record_toast runs and an empty adapter replaces the list. An empty
            // array throws here and is only logged.
            if (array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // The first line is TRDT, two spaces, then PARTICULARS. AMOUNT "500", DRCR
                    // "DR" and BALANCE "1500" give the second line "500 DR    Balance: 1500".
                    rows.add(obj.getString("TRDT") + "  " + obj.getString("PARTICULARS") + "\n" + obj.getString("AMOUNT") + " "
                            + obj.getString("DRCR") + "    Balance: " + obj.getString("BALANCE"));
                }
            } else {
                Y_SystemInfo.constant_data_file.no_record_toast(Y_SystemInfo.context);
            }
            Y_SystemInfo.listView.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, rows));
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
        // The help dialog gets the tapped item id and the "Accounts" key; super still handles the
        // item afterwards.
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "Accounts");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Y_SystemInfo.constant_data_file.go_back();
    }
}
