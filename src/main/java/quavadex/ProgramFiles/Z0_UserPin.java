/*
 * Runs the login screen and stores its context, database, preferences and views in static fields
 * of Y_SystemInfo, which the async API classes and later screens share. When the "loggedin"
 * preference is "true" it resets two flags and forwards to X_Home; otherwise it clears all saved
 * preferences, starts the package-detail fetch and asks for runtime permissions. The login button
 * validates input, then runs callPINAPI when a cid is known, or getPCKGDTL with v_text_1 set to
 * "CLD_PCKG" when it is not. The async classes take no arguments, so each caller must fill the
 * Y_SystemInfo fields, including progressDialog, before constructing one.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_Get_PCKGDTL;
import quavadex.ApiFile.Async_INFOMATTER;
import quavadex.ApiFile.Async_PIN;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Z0_UserPin extends AppCompatActivity {

    Button btn_chk_pin ;
    EditText edt_pin,edt_password ;
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult; both
     * places must use the same value.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    TextView txtAccept,txtLoginInstr,txtWebsite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because get_AppVersion, the preference lookups and the async calls below all
        // go through Y_SystemInfo.context.
        Y_SystemInfo.context = Z0_UserPin.this ;
        Y_SystemInfo.sqLiteDatabase = getBaseContext().openOrCreateDatabase("eduapp_database", Context.MODE_PRIVATE, null);
        Y_SystemInfo.v_landHome="LOGIN";
        Y_SystemInfo.v_package_name = getApplicationContext().getPackageName() ;
        Y_SystemInfo.v_appVersion = Y_SystemInfo.constant_data_file.get_AppVersion(Y_SystemInfo.context);
        Y_SystemInfo.constant_data_file.setTheme("White");
        setContentView(R.layout.z0_userpin);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        Y_SystemInfo.linearLayout = (LinearLayout)findViewById(R.id.rootLayout) ;
        btn_chk_pin =(Button)findViewById(R.id.btn_chk_pin);
        Y_SystemInfo.btn_wthot_pin = (Button)findViewById(R.id.btn_wthot_pin);
        edt_pin = (EditText) findViewById(R.id.edt_pin);
        edt_password = (EditText)findViewById(R.id.edt_password);
        Y_SystemInfo.txtDntPinMsg =  (TextView)findViewById(R.id.txtDntPinMsg);
        txtAccept =  (TextView)findViewById(R.id.txtAccept);
        txtLoginInstr = (TextView)findViewById(R.id.txtLoginInstr);
        txtWebsite = (TextView)findViewById(R.id.txtWebsite);
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());

        // Only for one specific application id are the fee instruction and website link filled in
        // and shown; other builds leave these views as the layout defines them.
        if(Y_SystemInfo.v_package_name.equalsIgnoreCase("eduapplet.mkclearningapp"))
        {
            txtLoginInstr.setText("To get Username and Password Pay the Course Fee.");
            txtWebsite.setText(Html.fromHtml("<a href='http://www.tutorsite.example'>Click Here</a>"));
            txtLoginInstr.setVisibility(View.VISIBLE);
            txtWebsite.setVisibility(View.VISIBLE);
        }
        // The typeface is reset and the masking applied in code, so the password field shows dots
        // and uses the default font whatever the layout declares.
        edt_password.setTypeface(Typeface.DEFAULT);
        edt_password.setTransformationMethod(new PasswordTransformationMethod());
        Y_SystemInfo.sharedPreferences = Y_SystemInfo.context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // The flag is kept as a string, and only "true" in any letter case counts; a missing key
        // reads as "" and takes the login path.
        Y_SystemInfo.v_text_1= Y_SystemInfo.sharedPreferences.getString("loggedin", "");
        if (Y_SystemInfo.v_text_1.equalsIgnoreCase("true"))
        {
            SharedPreferences.Editor SHPEditor = Y_SystemInfo.sharedPreferences.edit();
            // Resets both home flags to "0" before entering home; commit writes them
            // synchronously, so they are stored before X_Home starts.
            SHPEditor.putString("home_call","0");
            SHPEditor.putString("callallapi","0");
            SHPEditor.commit();
            // already logged in: go straight to home
            Intent inext = new Intent(this, X_Home.class);
            startActivity(inext);
            finish();
        }
        else {
            // A cid of 0 means none is known yet; the login button uses this to choose between the
            // PIN call and a package-detail fetch.
            Y_SystemInfo.v_cid = 0 ;

            // Wipes every user_data preference, including cid and logo, so no value from an
            // earlier session survives a logged-out start.
            Y_SystemInfo.sharedPreferences.edit().clear().commit();
            try {
                // An empty v_text_1 tags this fetch as the startup one, distinct from "BTN2_PRSD"
                // and "CLD_PCKG", which the buttons set before their own fetches.
                Y_SystemInfo.v_text_1 = "";
                // call get pckg detail api
                getPCKGDTL();
                isPermissionGranted();
            }catch (Exception e)
            {}
        }
        // The notice is built as HTML, so each pair of <BR /> tags becomes a blank line between
        // paragraphs when passed through Html.fromHtml.
        StringBuilder sbAccept = new StringBuilder() ;
        sbAccept.append("LOGIN RESTRICTIONS") ;
        sbAccept.append("<BR /><BR />") ;
        sbAccept.append("One account can be used only on one platform at a time App or Browser.") ;
        sbAccept.append("<BR /><BR />") ;
        sbAccept.append("The Device from where you make your first App login is registered. Device can be changed only with permission of Administrator.") ;
        txtAccept.setText(Html.fromHtml(sbAccept.toString())) ;

        Y_SystemInfo.imgvw_logo = (ImageView)findViewById(R.id.logo);
        Y_SystemInfo.imgvw_logo.setScaleType(ImageView.ScaleType.FIT_START);

        // onCreate keeps running after finish() in the logged-in branch, so the logo and listener
        // setup below still runs in both branches.
        Y_SystemInfo.sharedPreferences = Y_SystemInfo.context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        Y_SystemInfo.v_logo = Y_SystemInfo.sharedPreferences.getString("logo","");
        Bitmap bitmap_logo = Y_SystemInfo.constant_data_file.get_bitmap(Y_SystemInfo.v_logo);
        Y_SystemInfo.imgvw_logo.setImageBitmap(bitmap_logo);

        // Tapping either field removes the error left by a failed validation.
        edt_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_password.setError(null);
            }
        });
        edt_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_pin.setError(null);
            }
        });

        // The device id is read once here, before either button can be pressed.
        Y_SystemInfo.v_devID  = Y_SystemInfo.constant_data_file.get_WIFIMacAddress(Y_SystemInfo.context);

        // call activity for - Btn Student don't have PIN
        Y_SystemInfo.btn_wthot_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the credential fields so nothing from an earlier login attempt stays in
                // the shared state.
                Y_SystemInfo.v_pin = null ;
                Y_SystemInfo.v_pass = null ;
                Y_SystemInfo.v_mob_no = null ;

                // An empty logo means package details have not been stored yet, so they are
                // fetched again, tagged "BTN2_PRSD"; otherwise the registration screen, which
                // reads those details, opens directly.
                if(Y_SystemInfo.v_logo.length() ==0) {
                    // call Get Package Detail
                    Y_SystemInfo.v_text_1 = "BTN2_PRSD";
                    getPCKGDTL();
                }else
                {
                    Intent intent = new Intent(Z0_UserPin.this, Z1A_Register.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // call for validate pin
        btn_chk_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getCurrentFocus() can return null when no view has focus; the resulting
                // exception is caught so validation still runs.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try
                {
                    Y_SystemInfo.v_pin = edt_pin.getText().toString();
                    Y_SystemInfo.v_pass = edt_password.getText().toString();

                    // Both empty checks run, so both fields can show errors at once; the call
                    // proceeds only when both hold text.
                    if(Y_SystemInfo.v_pin.length() ==0)
                    {
                        edt_pin.setError("Enter Username");
                    }

                    if(Y_SystemInfo.v_pass.length()==0)
                    {
                        edt_password.setError("Enter Password");
                    }
                    if(Y_SystemInfo.v_pin.length() >0 && Y_SystemInfo.v_pass.length()>0)
                    {
                        // A username containing '#' is rejected unless the application id equals
                        // one specific value.
                        if( Y_SystemInfo.v_pin.contains("#") && !Y_SystemInfo.v_package_name.equalsIgnoreCase("eduapplet.com")){
                            edt_pin.setError("Invalid Username");
                            return;
                        }

                        // Connectivity is checked here because callPINAPI does no check of its
                        // own.
                        if (Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context)) {
                            //call api to get cid
                            if(Y_SystemInfo.v_cid != 0)
                            {
                                callPINAPI();
                            }else{
                                // call Get Package Detail
                                Y_SystemInfo.v_text_1 = "CLD_PCKG";
                                getPCKGDTL();
                            }
                        } else {
                            Y_SystemInfo.constant_data_file.no_network(getApplicationContext());
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /////////  permission //////////
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds a permission that is not granted to the list and returns false only when it is
        // missing and no rationale should be shown. It returns true when the permission is
        // granted, or when it is missing but a rationale is due, in which case it is still added.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;

        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void isPermissionGranted()
    {
        /**** RUNTIME PERMISSIONS ****/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>(); // permissions still to be requested


            // Because && short-circuits, READ_EXTERNAL_STORAGE is checked and added only when the
            // write check returns false.
            if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && !addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                permissionsNeeded.add("Storage");
            }
            if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
            {
                permissionsNeeded.add("CAMERA");
            }
            // Only missing permissions are requested; the answer arrives in
            // onRequestPermissionsResult under code 124.
            if (permissionsList.size() > 0)
            {
                String[] strArray = new String[permissionsList.size()];
                requestPermissions(permissionsList.toArray(strArray), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }

        }
    }

    public void callPINAPI()
    {
        try
        {
            // cid is re-read from preferences, defaulting to 0, so the call uses the stored value
            // rather than the v_cid that was checked before this method was called.
            Y_SystemInfo.v_cid = Y_SystemInfo.sharedPreferences.getInt("cid",0);

            // call api
            Y_SystemInfo.v_text_1 = "" ;
            // The dialog is created but not shown here; it is left in the shared field for
            // Async_PIN to use.
            Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
            Y_SystemInfo.progressDialog.setMessage("Please wait...");

            // Constructing the object is the whole call; the instance is not kept.
            new Async_PIN() ;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void getPCKGDTL()
    {
        // call api - api_GET_PCKGDTL, api_INFOMATTER
        try
        {
            if (Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context)) {
                Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                Y_SystemInfo.progressDialog.setMessage("Please wait...");
                // Both requests are constructed back to back without waiting on each other, and
                // both see the same progressDialog field.
                new Async_Get_PCKGDTL() ;
                new Async_INFOMATTER() ;
            } else {
                Y_SystemInfo.constant_data_file.no_network(getApplicationContext());
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void callNextClass(){
        // Uses whichever activity Y_SystemInfo.context holds at call time and finishes that one; a
        // context that is not an AppCompatActivity throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) Y_SystemInfo.context;
        Intent intent = new Intent(Y_SystemInfo.context, Z5_Enter.class);
        activity.startActivity(intent);
        activity.finish();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {

            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every checked permission starts as granted, so any permission missing from this
                // request's results counts as granted; the loop below overwrites the ones that
                // were asked for.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                Y_SystemInfo.sharedPreferences = Y_SystemInfo.context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorSHP_perm = Y_SystemInfo.sharedPreferences.edit();
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

                        )
                {
                      if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                              && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                              )
                    {
                        Y_SystemInfo.StoragePerm = true ;
                        editorSHP_perm.putString("StoragePerm","true");
                    }else
                    {
                        Y_SystemInfo.StoragePerm = false ;
                        editorSHP_perm.putString("StoragePerm","false");
                    }
                } else {
                    // Permission Denied
                    editorSHP_perm.putString("StoragePerm","false");
                    Toast.makeText(Y_SystemInfo.context, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                // A single commit stores the StoragePerm result for both branches.
                editorSHP_perm.commit();
            }
            break;
            default:
                // Other request codes are passed to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed() ;
        // After the default back handling finishes this activity, the device home screen is
        // launched as a new task.
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_HOME);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }
}
