/*
 * Runs the About screen, which shows a version label, a privacy-policy link, member info and three
 * maintenance buttons. Two buttons delete locally cached course or test rows from the shared
 * SQLite database and reset the matching v_updtSubTtl markers, using the button colors to show
 * whether the delete succeeded. The logout button refuses while GetLockedExid reports open tests.
 * Otherwise it calls the update API when online, wipes device data and global variables, and opens
 * Z0_UserPin. Both the back key and the home menu item call getCount("ABOUT") and then go_back.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_UpdateOutDt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class X_About extends AppCompatActivity
{
    TextView txtAppVersion;
    TextView txtPrivacy;
    Button btnLogOut;
    Button btnClearCourseList;
    Button btnClearTestList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = X_About.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType",""));
        setContentView(R.layout.x_about);

        txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
        txtAppVersion.setText("Version: 20.5.11");


        txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
        // LinkMovementMethod is required for the anchor produced by Html.fromHtml to respond to
        // taps; without it the link only renders as text.
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance()); // makes the link clickable
        String pp_link = "<a href='http://www.app-vendor.example/App-Privacy-Policy.html'>Privacy Policy</a>";
        // The package name picks which of the two privacy-policy links is displayed.
        if(Y_SystemInfo.v_package_name.equalsIgnoreCase("eduapplet.icdkollam"))
        {
            pp_link = "<a href='http://www.partner-school.example/privacy'>Privacy Policy</a>";
        }
        txtPrivacy.setText(Html.fromHtml(pp_link));

        btnLogOut = (Button) findViewById(R.id.btnLogOut);
        btnClearCourseList = (Button) findViewById(R.id.btnClearCourseList);
        btnClearTestList = (Button) findViewById(R.id.btnClearTestList);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("About","");

        Y_SystemInfo.v_package_name = getApplicationContext().getPackageName();



        btnClearCourseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                    Y_SystemInfo.progressDialog.show();
                    // These markers are nulled together with the courselist rows, so cached totals
                    // do not outlive the data they describe.
                    Y_SystemInfo.v_updtSubTtlCOURSE=null;
                    Y_SystemInfo.v_updtSubTtlVIDEO=null;
                    Y_SystemInfo.v_updtSubTtlENOT=null;
                    Y_SystemInfo.v_updtSubTtlEDOC=null;
                    Y_SystemInfo.v_updtSubTtlLINK=null;

                    // Passing null as the where clause deletes every row. If the table does not
                    // exist, the resulting exception takes the catch path, which shows "not found"
                    // and restores the default button colors.
                    Y_SystemInfo.sqLiteDatabase.delete("courselist", null, null);
                    Y_SystemInfo.progressDialog.dismiss();
                    btnClearCourseList.setTextColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_TXTSELECT));
                    btnClearCourseList.setBackgroundColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_BGRSELECT));
                    Toast.makeText(Y_SystemInfo.context, "Course Data Cleared.", Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    Y_SystemInfo.progressDialog.dismiss();
                    Toast.makeText(Y_SystemInfo.context, "Course Data not found.", Toast.LENGTH_LONG).show();
                    btnClearCourseList.setTextColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_TXTCOLOR));
                    btnClearCourseList.setBackgroundColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_BGRCOLOR));
                    e.printStackTrace();
                }
            }
        });


        btnClearTestList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                    Y_SystemInfo.progressDialog.show();
                    Y_SystemInfo.v_updtSubTtlTEST=null;

                    // The three test tables are cleared in sequence inside one try. If a later
                    // delete fails, earlier deletes are not undone.
                    Y_SystemInfo.sqLiteDatabase.delete("testlist", null, null);
                    Y_SystemInfo.sqLiteDatabase.delete("testquestion", null, null);
                    Y_SystemInfo.sqLiteDatabase.delete("testparam", null, null);

                    Y_SystemInfo.progressDialog.dismiss();
                    btnClearTestList.setTextColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_TXTSELECT));
                    btnClearTestList.setBackgroundColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_BGRSELECT));
                    Toast.makeText(Y_SystemInfo.context, "Test Data Cleared.", Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    Y_SystemInfo.progressDialog.dismiss();
                    Toast.makeText(Y_SystemInfo.context, "Test Data not found.", Toast.LENGTH_LONG).show();
                    btnClearTestList.setTextColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_TXTCOLOR));
                    btnClearTestList.setBackgroundColor(Y_SystemInfo.context.getResources().getColor(R.color.BTN_BGRCOLOR));
                    e.printStackTrace();
                }
            }
        });



        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Y_SystemInfo systemInfo = new Y_SystemInfo();

                    // GetLockedExid is queried on each click, so tests completed since the screen
                    // opened no longer block logout.
                    Y_SystemInfo.LockedEXID = systemInfo.GetLockedExid();

                    //block logout while tests are still open
                    if( !Y_SystemInfo.LockedEXID.equalsIgnoreCase("") &&
                            !Y_SystemInfo.LockedEXID.isEmpty() &&
                            Y_SystemInfo.LockedEXID!=null
                    ){
                        // Returning here exits before any cleanup, so an open test leaves the
                        // session fully intact.
                        systemInfo.SHOWALERT("System Alert","There are Open Tests in your Account." +
                                "\nYou can not logout until you complete them.");

                        return;
                    }

                    //check internet connection
                    if(Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context))
                    {
                        // The task is constructed before the globals are cleared, so any values
                        // its constructor reads are still present.
                        callUpdateOutDt_api();
                    }

                    Y_SystemInfo clearCleanDevice = new Y_SystemInfo();
                    clearCleanDevice.CleanDevice();
                    clearCleanDevice.ClearAllGlobalVariables();

                    Intent intent = new Intent(X_About.this, Z0_UserPin.class);
                    startActivity(intent);
                    X_About.this.finish();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        TextView txtMemberInfo = (TextView) findViewById(R.id.txtMemberInfo);
        Y_SystemInfo g = new Y_SystemInfo();
        g.MemberInfo(txtMemberInfo);
    }

    /**
     * Creates the dialog that the update task may use and constructs Async_UpdateOutDt. The dialog
     * is not shown here, and the task reference is not used after construction.
     */
    public void callUpdateOutDt_api()
    {
        try
        {
            Y_SystemInfo.progressDialog = new ProgressDialog(X_About.this);
            Y_SystemInfo.progressDialog.setMessage("Please wait...");

            Async_UpdateOutDt updt_data_asyncTask = new Async_UpdateOutDt();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the home button is the only item that reaches
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Y_Constant_Data_File f = new Y_Constant_Data_File();
        // getCount("ABOUT") runs for every selected item, not just the home button.
        f.getCount("ABOUT");

        if (item.getItemId()==android.R.id.home){
            Y_SystemInfo.constant_data_file.go_back();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Y_Constant_Data_File f = new Y_Constant_Data_File();
        f.getCount("ABOUT");

        super.onBackPressed();
        Y_SystemInfo.constant_data_file.go_back();
    }
}
