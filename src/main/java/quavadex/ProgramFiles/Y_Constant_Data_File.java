/*
 * Shared helper routines that screens call on one instance: short toasts, device and package
 * details, Base64 image conversion, action bar setup, navigation, help and alert dialogs, and
 * reads and writes against the local SQLite database. Many methods work through static fields of
 * Y_SystemInfo (the current context, action bar, database and shared preferences), so those fields
 * must point at the live activity and open database before a call. Most methods catch every
 * exception and only print it, leaving their default return value. getCount writes subtitle
 * strings back into Y_SystemInfo for screens to show, and SaveFinalTest chains to
 * UpdateLocalStatus to mark the current test submitted.
 */
package quavadex.ProgramFiles;

import quavadex.pushNotification.PushNotification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Y_Constant_Data_File {
    /**
     * Shows the same text as no_network; both take the caller's context but build the toast from
     * its application context.
     */
    public void no_fresh_toast(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void no_click_toast(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), "Access Limited for this user", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void no_network(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void no_record_toast(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the capitalized manufacturer and the model as reported, so manufacturer "xyz" and
     * model "Model 1" give "Xyz Model 1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Lowercases the whole string before raising the first letter, so "HELLO" becomes "Hello";
     * null or empty input gives "" rather than throwing.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        String lower = s.toLowerCase();
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Returns the version name declared for this package, or the empty string if the lookup
     * throws.
     */
    public String get_AppVersion(Context mcontext) {
        String versionName = "";
        try {
            PackageInfo packageInfo = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String get_AppName(Context mcontext) {
        String applicationName = "";
        try {
            PackageManager pm = mcontext.getPackageManager();
            ApplicationInfo temp_ai = null;
            try {
                temp_ai = pm.getApplicationInfo(mcontext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException nameNotFound) {
                temp_ai = null;
            }

            // A package whose info cannot be found yields "(unknown)"; any other failure leaves
            // the empty string set above.
            applicationName = (String) (temp_ai != null ? pm.getApplicationLabel(temp_ai) : "(unknown)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * Result has the form "<device name>, <mac>" and is also logged under the tag devID; if any
     * step throws, such as a missing Wi-Fi service, the empty string is returned.
     */
    public String get_WIFIMacAddress(Context mcontext) {
        String MacAddress = "";
        try {
            WifiManager manager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
            MacAddress = manager.getConnectionInfo().getMacAddress();
            MacAddress = getDeviceName() + ", " + MacAddress;
            Log.d("devID", "" + MacAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return MacAddress;
    }

    /**
     * Decodes Base64 text to an image and enlarges it by the display's scaledDensity. If the bytes
     * are not an image, decodeByteArray returns null, the getWidth call throws, and the method
     * returns null. Needs Y_SystemInfo.context to be set for the display metrics.
     */
    public Bitmap get_bitmap(String encodedimage) {
        Bitmap bm=null;
        try {
            byte[] imageAsBytes = Base64.decode(encodedimage, Base64.DEFAULT);
             bm = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);


            Resources r = Y_SystemInfo.context.getResources();
            DisplayMetrics dm = r.getDisplayMetrics();

            int width = bm.getWidth();
            int height = bm.getHeight();
            // scaledDensity is screen density times the user's font scale, so the same factor is
            // used on both axes; a 100x50 image with scaledDensity 2.0 comes out 200x100.
            float scaleWidth = dm.scaledDensity;
            float scaleHeight = dm.scaledDensity;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // RECREATE THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, width, height, matrix, true);
            return resizedBitmap;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The title first falls back to Y_SystemInfo.v_CNAME and is replaced only when ActionTitle is
     * non-empty. A null ActionTitle throws inside the try, so only the default title is set and
     * the subtitle and up indicator are skipped.
     */
    public void set_ActionBar(String v_subTitle, String ActionTitle){
        try {
            Y_SystemInfo.actionBar.setTitle(Y_SystemInfo.v_CNAME);

            if(!ActionTitle.equalsIgnoreCase("")){
                Y_SystemInfo.actionBar.setTitle(ActionTitle);
            }

            Y_SystemInfo.actionBar.setSubtitle(v_subTitle);
            Y_SystemInfo.actionBar.setDisplayHomeAsUpEnabled(true);
            Y_SystemInfo.actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts X_Home as the root of a fresh task, dropping every activity above it, then finishes
     * the current screen. The cast needs the shared context to be an AppCompatActivity; nothing
     * here catches a failure.
     */
    public void go_back(){
        Intent bk_Int = new Intent(Y_SystemInfo.context, X_Home.class);
        bk_Int.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Y_SystemInfo.context.startActivity(bk_Int);
        ((AppCompatActivity) Y_SystemInfo.context).finish();
    }


    /**
     * Reads the column named by matterVal from each row of matter; each row overwrites the
     * previous value, so the last row's value is returned. An empty table returns "", and an
     * unknown column name throws into the catch, returning whatever was read before it.
     */
    public String GetInfoMatter(String matterVal){
        String strMatterVal = "";

        try
        {
            String selectQuery = "Select * from matter";

            Cursor dbCursor = Y_SystemInfo.sqLiteDatabase.rawQuery(selectQuery, null);

            if(dbCursor.getCount() > 0){
                while (dbCursor.moveToNext()){
                    strMatterVal = dbCursor.getString(dbCursor.getColumnIndex(matterVal));
                }
            }
            else {
                dbCursor.close();
                return strMatterVal;
            }
            dbCursor.close();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return strMatterVal;
    }

    /**
     * Looks the table up by exact name in sqlite_master with a bound argument; any database error
     * reaches the caller.
     */
    public boolean checkForTableExists(String tableName) {
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        Cursor c = Y_SystemInfo.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(tableName)});

        if (c.getCount() > 0) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * Counts today's records for the given menu and stores "N ..." subtitle strings in
     * Y_SystemInfo. A subtitle is only written when its count is above zero, so a zero count
     * leaves the earlier text in place. The two activity counters are reset to zero on every call.
     */
    public void getCount(String strSubMenu){
        try{
            Date currentDate = Calendar.getInstance().getTime();
            // Minute-precision text that SQLite's date() and datetime() accept; date() drops the
            // time, so the notification and test counts compare whole days.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentDateandTime = sdf.format(currentDate);

            long GetTotal = 0;
            Y_SystemInfo.v_cntActivity = 0;
            Y_SystemInfo.v_cntPending = 0;

            ArrayList<String[]> json_list = new ArrayList<String[]>();
            ArrayList<String> post_list = new ArrayList<String>();

            if(strSubMenu.equalsIgnoreCase("NOTIFICATION")){
                // Counts notifications whose foldt falls on today's calendar day, e.g. 5 gives "5
                // Messages Today".
                String getData = "Select count(foldt) from notification where date('"+ currentDateandTime + "')=date(foldt) ";
                Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    GetTotal  = cursor.getInt(0);
                }
                cursor.close();

                if (GetTotal > 0) {
                    Y_SystemInfo.v_updtSubTtlNOTIFICATION = GetTotal + " Messages Today";
                }

            } else if(strSubMenu.equalsIgnoreCase("TEST") || strSubMenu.equalsIgnoreCase("ABOUT")) {
                if(checkForTableExists("testlist")) {
                    // Counts tests whose pgtype begins with TEST, whose start and end days enclose
                    // today and whose status is one of the four listed. Only runs when testlist
                    // exists.
                    String getData = "Select count(exid) from testlist where substr(pgtype,1,4) in('TEST') and date(exstdt)<=date('" + currentDateandTime + "') and date(exendt)>=date('" + currentDateandTime + "') and sts in('COMING', 'PENDING','LOCKED','SUBMITTED') ";
                    Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        GetTotal  = cursor.getInt(0);
                    }
                    cursor.close();

                    if (GetTotal > 0) {
                        // Unlike the course subtitles, the raw timestamp is appended here without
                        // format conversion.
                        Y_SystemInfo.v_updtSubTtlTEST = GetTotal + " Remain on "+currentDateandTime;
                    }
                }
            } else  if(strSubMenu.equalsIgnoreCase("TEST") || strSubMenu.equalsIgnoreCase("ABOUT") || strSubMenu.equalsIgnoreCase("COURSE") || strSubMenu.equalsIgnoreCase("VIDEO") || strSubMenu.equalsIgnoreCase("ENOT") || strSubMenu.equalsIgnoreCase("EDOC") || strSubMenu.equalsIgnoreCase("LINK")) {
                if(checkForTableExists("courselist")) {
                    // Total across all five content types, with the window compared as full
                    // date-times at minute precision rather than whole days.
                    String getData = "Select count(exid) from courselist where datetime('" + currentDateandTime + "') between datetime(exstdt) and datetime(exendt) and pgtype in('RVID', 'LVID', 'EDOC', 'ENOT','LINK') and sts in('PENDING','COMING','DONE') ";
                    Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        GetTotal  = cursor.getInt(0);
                    }
                    cursor.close();

                    // The next four queries repeat the same window and status filter for one type
                    // each. Videos count RVID and LVID together, so with 2 videos, 1 ENOT, 0 EDOC
                    // and 1 LINK the total is 4 and the EDOC subtitle is left untouched.
                    getData = "Select count(exid) from courselist where datetime('" + currentDateandTime + "') between datetime(exstdt) and datetime(exendt) and pgtype in('RVID', 'LVID') and sts in('PENDING','COMING','DONE') ";
                    cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                    long GetDataVideo = 0;
                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        GetDataVideo  = cursor.getInt(0);
                    }
                    cursor.close();

                    getData = "Select count(exid) from courselist where datetime('" + currentDateandTime + "') between datetime(exstdt) and datetime(exendt) and pgtype in('ENOT') and sts in('PENDING','COMING','DONE') ";
                    cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                    long GetDataENOT = 0;
                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        GetDataENOT  = cursor.getInt(0);
                    }
                    cursor.close();

                    getData = "Select count(exid) from courselist where datetime('" + currentDateandTime + "') between datetime(exstdt) and datetime(exendt) and pgtype in('EDOC') and sts in('PENDING','COMING','DONE') ";
                    cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                    long GetDataEDOC = 0;
                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        GetDataEDOC  = cursor.getInt(0);
                    }
                    cursor.close();

                    getData = "Select count(exid) from courselist where datetime('" + currentDateandTime + "') between datetime(exstdt) and datetime(exendt) and pgtype in('LINK') and sts in('PENDING','COMING','DONE') ";
                    cursor = Y_SystemInfo.sqLiteDatabase.rawQuery(getData, null);

                    long GetDataLINK = 0;
                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        GetDataLINK  = cursor.getInt(0);
                    }
                    cursor.close();

                    // One converted timestamp is shared by all five course subtitles.
                    String setDate = new Y_SystemInfo().ConvertDateTimeFormat(currentDateandTime);
                    if (GetTotal > 0) {
                        Y_SystemInfo.v_updtSubTtlCOURSE = GetTotal + " Remain on " + setDate;
                    }

                    if(GetDataVideo > 0){
                        Y_SystemInfo.v_updtSubTtlVIDEO  = GetDataVideo + " Remain on " + setDate;
                    }

                    if(GetDataENOT > 0){
                        Y_SystemInfo.v_updtSubTtlENOT  = GetDataENOT + " Remain on " + setDate;
                    }

                    if(GetDataEDOC > 0){
                        Y_SystemInfo.v_updtSubTtlEDOC  = GetDataEDOC + " Remain on " + setDate;
                    }

                    if(GetDataLINK > 0){
                        Y_SystemInfo.v_updtSubTtlLINK  = GetDataLINK + " Remain on " + setDate;
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * When id is the home item, strCalledFrom picks the screen to open; any other id shows a help
     * dialog filled from the matter table. Unknown callers fall back to go_back, which clears the
     * task and opens X_Home.
     */
    public void open_help_dialog(Integer id, String strCalledFrom){
        try{
            if (id == android.R.id.home) {
                if (strCalledFrom.equalsIgnoreCase("Home")) {
                    Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                            X_About.class);
                    Y_SystemInfo.context.startActivity(apdIntent);
                } else if (strCalledFrom.equalsIgnoreCase("Course")) {
                    Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                            U0_SubjectCourse.class);
                    Y_SystemInfo.context.startActivity(apdIntent);
                } else if (strCalledFrom.equalsIgnoreCase("CourseSubject")) {
                    Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                            X_Home.class);
                    Y_SystemInfo.context.startActivity(apdIntent);
                } else if (strCalledFrom.equalsIgnoreCase("Tests")) {
                    // A non-empty LockedEXID sends the user home instead of back to the subject
                    // list; a null value throws and nothing is opened.
                    if(!Y_SystemInfo.LockedEXID.equalsIgnoreCase("")){
                        Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                                X_Home.class);
                        Y_SystemInfo.context.startActivity(apdIntent);
                    }
                    else{
                        Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                                S0_SubjectTest.class);
                        Y_SystemInfo.context.startActivity(apdIntent);
                    }
                } else if (strCalledFrom.equalsIgnoreCase("TestSubject")) {
                    Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                            X_Home.class);
                    Y_SystemInfo.context.startActivity(apdIntent);
                } else if (strCalledFrom.equalsIgnoreCase("Instruction")) {
                    Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                            S1A_OpInstruction.class);
                    Y_SystemInfo.context.startActivity(apdIntent);
                } else if (strCalledFrom.equalsIgnoreCase("TestGuide")) {
                    Intent apdIntent = new Intent(Y_SystemInfo.context, // Select what you want to start
                            S1_Test.class);
                    Y_SystemInfo.context.startActivity(apdIntent);
                } else {
                    Y_SystemInfo.constant_data_file.go_back();
                }
            } else {
                final Dialog dialog = new Dialog(Y_SystemInfo.context);
                dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.all_help_dlg);

                TextView tvTitleTxt = (TextView) dialog.findViewById(R.id.matter_txtvw);

                // Maps screen names to matter column keys, so "TestSubject" reads TESTS_MATTER,
                // "CourseSubject" reads COURSE_MATTER and "Home" reads HOME_MATTER.
                if (strCalledFrom.equalsIgnoreCase("TestSubject"))
                    strCalledFrom = "TESTS";
                else if(strCalledFrom.equalsIgnoreCase("CourseSubject"))
                    strCalledFrom = "COURSE";

                String getMatterInfo = strCalledFrom.toUpperCase() + "_MATTER";
                // The class keeps no instance fields, so a fresh instance reads the same data as
                // this one would.
                Y_Constant_Data_File constant_data_file = new Y_Constant_Data_File();
                // The stored text is treated as HTML, so its tags are rendered as styling instead
                // of shown literally.
                tvTitleTxt.setText(Html.fromHtml(constant_data_file.GetInfoMatter(getMatterInfo)));

                dialog.show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a URL-encoded form body such as "a=1&b=2", joining entries with '&' and no leading
     * separator. Entries follow HashMap iteration order, not insertion order. A key containing '-'
     * keeps only the part before its first dash, so {"q-1":"a b","q-2":"c"} can post "q=a+b&q=c",
     * letting one map send a name twice.
     */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            String key = entry.getKey();
            if (key.indexOf("-") >= 0) {
                String[] split_key = key.split("-");
                result.append(URLEncoder.encode(split_key[0], "UTF-8"));
            } else
                result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");

            try {
                // A null value makes the encoder throw; the catch leaves the pair as "key=" and
                // the loop goes on.
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

            } catch (Exception e) {
                result.append("");
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * Starts the PushNotification service from the shared context; a failure to start is only
     * printed.
     */
    public void startPushNotification() {
        try {
            //Push Notification
            Y_SystemInfo.context.startService(new Intent(Y_SystemInfo.context, PushNotification.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the HTML saved under the TSINSTRUCTION preference in a WebView dialog; an unset
     * preference shows a blank page.
     */
    public void ts_instruction() {
        try {
            String getInstruction = Y_SystemInfo.sharedPreferences.getString("TSINSTRUCTION", "");
            final Dialog dialog = new Dialog(Y_SystemInfo.context);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            dialog.setContentView(R.layout.s2_testinstr);

            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon_question);

            dialog.setTitle("Test Instructions");
            WebView WebContent = (WebView) dialog.findViewById(R.id.webView2);
            try {
                WebContent.getSettings().setJavaScriptEnabled(true);
                // Empty base and history URLs are passed, so the page is loaded from the string
                // itself with JavaScript enabled above.
                WebContent.loadDataWithBaseURL("", getInstruction, "text/html", "UTF-8",
                        "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table name is joined into the SQL while status and exid are bound; an exid with no
     * matching row changes nothing.
     */
    public void UpdateLocalStatus(String strMenuTable, String strSts, String strExid){
        try {
            String updateQuery =
                    "Update " + strMenuTable + " set sts=? where exid=? ";
            Y_SystemInfo.sqLiteDatabase.execSQL(updateQuery, new Object[]{String.valueOf(strSts), String.valueOf(strExid)});

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as UpdateLocalStatus: table name joined into the SQL, submitted flag, end time
     * and exid bound in that order.
     */
    public void UpdateTestParam(String strMenuTable, String strExid, String strIsSubmitted, String strEndTime){
        try {
            String updateQuery =
                    "Update " + strMenuTable + " set is_submitted=?, ExEndTime=? where exid=? ";
            Y_SystemInfo.sqLiteDatabase.execSQL(updateQuery,
                    new Object[]{String.valueOf(strIsSubmitted), String.valueOf(strEndTime), String.valueOf(strExid)});

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; it opens S1_Test and finishes the
     * current activity, which must be an AppCompatActivity.
     */
    public void SHOWALERTONFINALSUBMIT(String title, String strMsg) {
        try {
            new AlertDialog.Builder(Y_SystemInfo.context)
                    .setTitle(title)
                    .setMessage(strMsg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent i = new Intent(Y_SystemInfo.context, S1_Test.class);
                                    Y_SystemInfo.context.startActivity(i);
                                    ((AppCompatActivity) Y_SystemInfo.context).finish();
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the end time to the second and updates testparam by testid, then marks the testlist
     * row with exid equal to the same v_test_id as SUBMITTED. If the first update throws, the
     * status update is skipped.
     */
    public void SaveFinalTest(String strIsSubmitted){
        try {
            Calendar c = Calendar.getInstance();
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String formattedDate = sdf.format(c.getTime());

            String updateQuery =
                    "Update testparam set is_submitted = ?, ExEndTime=? where testid = ?";

            Y_SystemInfo.sqLiteDatabase.execSQL(updateQuery,
                    new Object[]{String.valueOf(strIsSubmitted), formattedDate, String.valueOf(Y_SystemInfo.v_test_id)});

            UpdateLocalStatus("testlist", "SUBMITTED", Y_SystemInfo.v_test_id);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The cancel handler is empty, so the dialog only closes and the user stays in the test.
     */
    public void showAlertTest() {
        try {
            new AlertDialog.Builder(Y_SystemInfo.context)
                    .setTitle("Alert")
                    .setMessage("You cannot exit test unless you submit.")
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })

                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "White" has an effect; any other value leaves the theme alone. Context.setTheme applies
     * to views inflated later, so the decor view background is also painted white directly.
     */
    public void setTheme(String strTheme){
        try {

            if (strTheme.equalsIgnoreCase("White")) {
                Y_SystemInfo.context.setTheme(R.style.AppBaseThemeWhite);
                ((AppCompatActivity) Y_SystemInfo.context).getWindow()
                        .getDecorView()
                        .setBackgroundColor(Color.WHITE);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Scales to a fixed 95x110 regardless of aspect ratio, writes JPEG at quality 100 and encodes
     * without line breaks, giving one line of text; get_bitmap decodes with the default flags,
     * which also accept this form.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        Bitmap bm = Bitmap.createScaledBitmap(bitmap, 95, 110, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
        return imageEncoded;
    }
}
