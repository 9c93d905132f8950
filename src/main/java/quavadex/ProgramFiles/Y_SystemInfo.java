/*
 * Holds the app's shared session state as public static fields, together with helper methods that
 * read and reset that state. Because the fields are public and static, any class can read or write
 * them, and every Y_SystemInfo instance sees the same values. The static context drives dialogs
 * and activity launches. The static sqLiteDatabase backs the locked-test lookup and the table
 * wipe, and sharedPreferences supplies the package name at logout. CallLogOut ties these together
 * with a blocking alert whose OK button can call CleanDevice before opening the PIN screen or the
 * store. ClearAllGlobalVariables puts the static fields back to their starting values, and the
 * date helpers reformat timestamps for display.
 */
package quavadex.ProgramFiles;

import quavadex.gridViewHelperClass.Home_Item;
import quavadex.listViewAdapter.Feedback_StickyListView;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Nearly every member is static and shared by all instances. Only RetService and DomainNm belong
 * to an instance, and the helper methods are instance methods, so callers need an object such as
 * the ones created further down.
 */
public class Y_SystemInfo {

    /**
     * CallLogOut, SHOWALERT and CleanDevice read context to build dialogs, start activities and
     * open preferences, so it must point at a live Activity before any of them runs. A dialog
     * built on a non-Activity context throws when shown, and their catch blocks only print that
     * failure.
     */
    public static Context context, returnPageContext;

    //Variables
    public static String v_entered_vcode,v_url_address,v_text_1,v_text_2,v_text_3,v_API_KEY,v_videoId,v_avid,v_VideoDesc,v_SUBID;
    public static String v_test_name, v_test_id, v_test_no, v_type_msg, v_test_duration,test_attempted , v_devID, v_pin, v_pass;
    public static String v_feedback_id, v_SelSubCourseID, v_SelSubCourseNM, v_SelSubTestID, v_SelSubTestNM, v_Sel_Category, v_ActiveBtn,VdoChatResp;

    public static String v_lgnCnt, v_test_type,v_DTStatus, v_st_name, v_mid, v_mod_id, v_test_setNO,v_test_ques_no,v_call_ads_api,v_from_screen,v_push_id,v_log_err;
    public static String v_getSERVERDATE,G_VKEY,G_PLAYERURL, v_push_noti_str,v_push_notiCall,v_remainig_time,v_ExStTime,v_ExEndTime,v_s1NM,v_s2NM,v_s3C1N,v_Question,v_QUESSUB,v_RECVD_API_LABMODE;
    public static String v_retMsg, v_ENQUIRY, v_CNAME, v_RCDCNT, v_CIDCNT, v_mob_no, actTxt, btnNm, v_vcode, v_appVersion, v_response_str_ads,QzPad_Act,QzPad_TestIds,QzPad_OnlyTestId;
    public static String v_LOGEXPDT, v_response_home, v_responseInofMatter, v_responsePkgDetail, v_responseNotification, v_response_str, v_getPGTYPE;
    public static String v_responseValidContent, v_responseTestStatus, v_responseAllData, v_responseAllTest,v_responseSubjectCourse,v_responseSubjectTest,v_VdoStsResponse_str,v_VdoChatStsResponse,v_VdoChatResponses;
    public static String v_ver_msg, v_appName, v_SHOWSERVICE, v_ACTSERVICE, v_LRNSCOREURL, v_package_name, v_msg, v_loger, v_label_cap, v_txtAccept, v_txtEnter, v_USRFLD,
            v_SERVERIP, v_ISADDMENHOST, v_logo, v_theme, applogo, v_error, v_media_path, v_hlp_alt_ttl, v_CallSubjectApiSwip, v_ActiveCourseBtn, v_ActiveTestBtn;
    public static String v_callAllApi,v_getEXID, v_getEXNO, v_getEXNM, v_getEXSTDT, v_getEXENDT,v_getTestDuration,v_getFINBEFORETIME,v_updtSubTtlNOTIFICATION,v_updtSubTtlLIVECLASS;
    public static String v_getCATEGORY, v_getSECTION, v_getSECTIONID, v_getSDT, v_getEDT, v_getQTIME, v_getEDETAILS, v_getURL, v_getQCNT, v_getDUR, v_getFLNM, v_getSTS;
    public static String v_CurrentSTS, v_MCODE, v_REFID, v_TOKEN, v_sname, v_moduleNM, v_call_api,v_call_notSer_api, v_LABMODE, v_base64_img, paysts,admcrdSts,payurl,admcrdUrl,
            v_getUPLDBEFORETIME, WebViewUrl_address,WebViewSub,v_INSTR,v_OP1,v_OP2,v_OP3,v_OP4,v_OP5,v_OPLBL1,v_OPLBL2,v_OPLBL3,v_OPLBL4,v_OPLBL5,v_BlkTyp,v_OPTID,v_MATROW,v_OPTXT,v_AnsKey,v_CurrentSec,v_MATCOL;
    public static String set_ADMINID, set_TESTID,v_SCOURSENM, set_VIDEOPLAYER, v_SecSubmitted, v_QCOLOR, v_EXSETTINGS;
    /**
     * Both start null, but after ClearAllGlobalVariables they hold empty arrays instead.
     */
    public static String[] arr_navMenuTitle, v_arr_SubString;
    public static String v_GVDOLSTID,v_vdochatFatchCall,vCallIntervalMethod,test_Instruction,v_CourseID;
    public static String v_HOMESECTION,v_landHome,v_updtSubTtlCOURSE,v_updtSubTtlVIDEO,v_updtSubTtlENOT,v_updtSubTtlEDOC,v_updtSubTtlLINK,v_updtSubTtlASSIGNMENTS;
    public static String v_updtSubTtlRESULT,v_updtSubTtlTEST,v_updtSubTtlLSCORE,v_updtSubTtlHELPDESK,v_updtSubTtlFEEDBACK,v_updtSubTtlPROFILE,v_updtSubTtlATTENDANCE,v_VideoNm,v_ERRNUM,v_updtSubTtlACCOUNTS;
    public static String G_CAT,G_VID,G_VNAME,G_VDESCR,G_STS,G_VSDT,G_STSTXT,G_VDOCHATSET,G_VDOPLAYERSET,v_ASSIGNMENTURL,v_SelSubListItem;
    public static String v_ApiSERVERDATE, v_test_QNO, v_STESTNM, LockedEXID, issueID;
    public static int GOptionType;
    public static int GQuestionJump, GSectionJump, GQuestionTime;
    public static Spinner spinner_class;

    //Arrays
    public static TypedArray arr_navMenuIcons;

    //Listviews
    public static ListView listView, U0SubjectCourseLstView, S0SubTestLstView, lstView, PopSubjectListView,NotifListView,messages_view;
    public static GridView gridView;
    public static Feedback_StickyListView listViewAdapter;
    public static StickyListHeadersListView stickyListView;
    public static ExpandableListView expandableListView;
    //View
    public static View view;
    public static WebView webView;
    public static Spinner ddlCategory;
    public static LinearLayout memberInfoLayout;
    public static LinearLayout.LayoutParams Linerlayout_dispParam;
    public static ActionBar actionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static FrameLayout frameLayout;
    //Button
    public static Button btnToday, btnComing;
    public static Button btnActive;
    public static Button btnPassed;
    public static Button btn_1, btn_2, btnPrevWk, btnNxtWk, btnPay, eduPinsAllot;

    //EditText
    public static EditText editText1, editText2, editText3;

    //TextView
    public static TextView textView1, textView2, txtDntPinMsg;
    public static TextView txtLink;

    //TableLayout
    public static TableLayout tbl_layout;

    public static LinearLayout linearLayout = null;
    public static LinearLayout linearLayout1 = null;
 

    public static SurfaceView surfaceView;
    public static Camera mCamera;
    public static File file_nm;

    /**
     * These have no initializer and stay null until assigned; ClearAllGlobalVariables sets them
     * back to null.
     */
    public static List<String> list_1, notifList1TTL;
    public static List<String> list_2;
    public static Map<Integer, String> map;
    public static Map<Integer, String> map_2;

    public static ProgressDialog progressDialog;


    /**
     * Created once when the class loads and only emptied in place by ClearAllGlobalVariables, so
     * an adapter holding this list keeps seeing the same object after a reset.
     */
    public static ArrayList<Home_Item> arr_gridArray = new ArrayList<>();
    /**
     * Integer-keyed maps of string lists, created at class load and emptied in place on reset.
     */
    public static Map<Integer, List<String>> option_name_list = new HashMap<>();
    public static Map<Integer, List<String>> option_id_list = new HashMap<>();
    /**
     * Three section-keyed string maps, each emptied in place by ClearAllGlobalVariables rather
     * than replaced.
     */
    public static Map<String, String> HmpSectionTime = new HashMap<String, String>();
    public static Map<String, String> HmpSectionTimeRes = new HashMap<String, String>();
    public static Map<String, String> HmpSectionTimeTemp = new HashMap<String, String>();
    /**
     * Starts false, and ClearAllGlobalVariables writes false back.
     */
    public static boolean v_resErr = false;

    /**
     * These three flags also start false and return to false on reset.
     */
    public static boolean StoragePerm = false; 
    public static boolean IsActiveQueTime = false;
    public static boolean IsActiveSecTime = false;

    public static ImageView imgvw_logo;
    /**
     * Captured once when the class loads, so it keeps that moment until changed; VALIDATETIME does
     * not use it and asks for a fresh Calendar on each call.
     */
    public static Calendar myCalendar = Calendar.getInstance();

    public static Button btn_wthot_pin;
    /**
     * CallLogOut reads the stored package name from here. CleanDevice reassigns this field to the
     * private "user_data" preferences before wiping them, so after a wipe it refers to that file.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Must be open before GetLockedExid or CleanDevice is called. Both query it directly, and a
     * null handle sends them into their catch blocks with nothing done.
     */
    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Each of these lists is created at class load, and ClearAllGlobalVariables empties it in
     * place rather than replacing it.
     */
    public static ArrayList<String> v_arr_notid = new ArrayList<String>();
    public static ArrayList<String> v_arr_foldt = new ArrayList<String>();
    public static ArrayList<String> v_arr_remark = new ArrayList<String>();
    public static ArrayList<String> v_arr_issueid = new ArrayList<String>();
    public static ArrayList<String> v_arr_c2 = new ArrayList<String>();
    public static ArrayList<String> v_arr_c3 = new ArrayList<String>();
    public static ArrayList<String> v_arr_Distinctc3 = new ArrayList<String>();
    public static ArrayList<String> v_arr_DistinctCategory = new ArrayList<String>();
    public static ArrayList<String> v_arr_INSTR = new ArrayList<String>();
    public static ArrayList<String> v_arr_fdqno = new ArrayList<String>();
    public static ArrayList<String> v_arr_fdqid = new ArrayList<String>();
    public static ArrayList<String> v_arr_fdquestion = new ArrayList<String>();
    public static ArrayList<String> v_arr_fdgrpnm = new ArrayList<String>();
    public static ArrayList<String> v_arr_5 = new ArrayList<String>();
    public static ArrayList<String> v_arr_6 = new ArrayList<String>();
    public static ArrayList<String> v_arr_EXSTBFDT = new ArrayList<String>();
    public static ArrayList<String> v_arr_EXFINBEFORETIME = new ArrayList<String>();
    public static ArrayList<String> v_arr_EXUPLDBEFORETIME = new ArrayList<String>();
    public static ArrayList<String> v_arr_7 = new ArrayList<String>();
    public static ArrayList<String> v_arr_8 = new ArrayList<String>();
    public static ArrayList<String> v_arr_9 = new ArrayList<String>();
    public static ArrayList<String> v_arr_10 = new ArrayList<String>();
    public static ArrayList<String> v_arr_11 = new ArrayList<String>();
    public static ArrayList<String> v_arr_12 = new ArrayList<String>();
    public static ArrayList<String> v_arr_13 = new ArrayList<String>();
    public static ArrayList<String> v_arr_exNo = new ArrayList<String>();
    public static ArrayList<String> v_arr_subNM = new ArrayList<String>();
    public static ArrayList<String> v_arr_setNO = new ArrayList<String>();
    public static ArrayList<String> v_arr_EXID = new ArrayList<String>();
    public static ArrayList<String> v_arr_ExSettings = new ArrayList<String>();
    public static ArrayList<String> v_arr_SubIDs = new ArrayList<String>();
    public static ArrayList<String> v_arr_BuyTestUrl = new ArrayList<String>();
    public static ArrayList<String> v_arr_EXNM = new ArrayList<String>();
    public static ArrayList<String> v_arr_QNO = new ArrayList<String>();
    public static ArrayList<String> v_arr_TempQNO = new ArrayList<String>();
    public static ArrayList<String> v_arrls_QID = new ArrayList<String>();
    public static ArrayList<String> v_arrls_OPTID = new ArrayList<String>();
    public static ArrayList<String> v_arrls_OPTXT = new ArrayList<String>();
    public static ArrayList<String> v_arrls_OPSTS = new ArrayList<String>();
    public static ArrayList<String> v_arr_COLOR = new ArrayList<String>();
    public static ArrayList<String> v_arr_GID = new ArrayList<String>();
    public static ArrayList<String> v_arr_GVID = new ArrayList<String>();
    public static ArrayList<String> v_arr_GFLAG = new ArrayList<String>();
    public static ArrayList<String> v_arr_GASSDATE = new ArrayList<String>();
    public static ArrayList<String> v_arr_GTIMESTMP = new ArrayList<String>();
    public static ArrayList<String> v_arr_GFORID = new ArrayList<String>();
    public static ArrayList<String> v_arr_GSMID = new ArrayList<String>();
    public static ArrayList<String> v_arr_GFNM = new ArrayList<String>();
    public static ArrayList<String> v_arr_GSNM = new ArrayList<String>();
    public static ArrayList<String> v_arr_GRESPONSE = new ArrayList<String>();
    public static ArrayList<String> v_arr_GRESPACCPT = new ArrayList<String>();
    public static ArrayList<String> arr_saved_qid = new ArrayList<String>();
    public static ArrayList<String> arr_saved_ans = new ArrayList<String>();
    public static ArrayList<String> arr_test_id = new ArrayList<String>();
    public static ArrayList<String> ans_txt = new ArrayList<String>();
    public static ArrayList<String> qtime = new ArrayList<String>();
    public static ArrayList<String> qstatus = new ArrayList<String>();
    public static ArrayList<String> arr_SelExSubID = new ArrayList<String>();
    public static ArrayList<String> arr_SelExSubNM = new ArrayList<String>();
    public static ArrayList<String> arr_SetNo = new ArrayList<String>();

    public static ArrayList<String> arrls_2 = new ArrayList<String>();
    public static ArrayList<String> arrls_3 = new ArrayList<String>();
    public static ArrayList<String> arrls_4 = new ArrayList<String>();
    public static ArrayList<String> arrls_5 = new ArrayList<String>();
    public static ArrayList<String> arrls_6 = new ArrayList<String>();
    public static ArrayList<String> arrls_7 = new ArrayList<String>();

    public static ArrayList<String> v_arr_feedback_id = new ArrayList<String>();
    public static ArrayList<String> v_arr_feedback_sts = new ArrayList<String>();
    public static ArrayList<String> v_arr_class = new ArrayList<String>();

    /**
     * Unlike the lists above, these maps start null and are set back to null on reset, so any
     * reader has to check for null first.
     */
    public static HashMap<String, List<String>> listDataChild;
    public static HashMap<String, List<String>> NotificationListDetailChild;

    /**
     * Both start at -1, the value that stands for no position, and ClearAllGlobalVariables writes
     * -1 back.
     */
    public static int lastExpandedPosition = -1;
    public static int Score_groupPosition = -1;


    public static ArrayList<String> v_arr_SpinnerCourseValue = new ArrayList<String>();
    public static ArrayList<String> v_arr_SpinnerCourseText = new ArrayList<String>();

    public static ArrayList<String> v_arr_AllEXID = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEXNO = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEXNM = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEXSTDT = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEXENDT = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllPGTYPE = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllCATEGORY = new ArrayList<String>();

    public static ArrayList<String> v_arr_AllSECTIONS = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllSECTIONID = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllSDT = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEDT = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllQTIME = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEDETAILS = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllURL = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllQCNT = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEXDUR = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllSTS = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllEXSETTINGS = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllDOCFLNM = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllFINBEFORETIME = new ArrayList<String>();
    public static ArrayList<String> v_arr_AllUPLDBEFORETIME = new ArrayList<String>();

    public static ArrayList<String> v_arr_SUBCOURSEID = new ArrayList<String>();
    public static ArrayList<String> v_arr_SUBCOURSENM = new ArrayList<String>();
    public static ArrayList<String> v_arr_SUBTESTID = new ArrayList<String>();
    public static ArrayList<String> v_arr_SUBTESTNM = new ArrayList<String>();

    public static String v_selDate, v_selAction, v_selContentID, v_selTyp;


    /**
     * These are built when the class loads. The two Y_SystemInfo objects are separate instances,
     * each with its own DomainNm and RetService, so getServer called on one does not change the
     * host held by the other.
     */
    public static Y_Constant_Data_File constant_data_file = new Y_Constant_Data_File();
    public static Y_SystemInfo check_internet_connectivity = new Y_SystemInfo();
    public static Y_Api_File api_file = new Y_Api_File();
    public static Y_SystemInfo Serv_Name = new Y_SystemInfo();
    public static String resolution;

    public static String SelctdLanguage;

    /**
     * In a multi-variable declaration an initializer binds only to the variable it follows. So
     * v_type and v_cid start at Java's default 0 and only v_radio_id starts at 1, and
     * ClearAllGlobalVariables restores that same split.
     */
    public static int v_type, v_cid, v_radio_id = 1;
    /**
     * Only v_test_attempted and v_btnClick are initialized explicitly; the rest here and on the
     * next line take the int default of 0, which is also what ClearAllGlobalVariables writes back.
     */
    public static int v_test_attempted = 0, v_i, v_btnClick = 0, v_user_typ, v_cntActivity, v_callNotify,v_swipNotSer;
    public static int v_test_Qqnt, v_arLenCount, v_cntPending, v_getQCount, v_callNotServ;
    /**
     * Boxed, so it is null until assigned. ClearAllGlobalVariables sets it to 0 rather than null,
     * so after a reset an unboxing read does not throw.
     */
    public static Integer v_MAXEXID;
    public static String v_start_data, v_end_data;
    public static String v_notifyID,v_newNotifyId;
    public static LinearLayout ads_layout,main_ads_layout; 

    String RetService = "";
    /**
     * Instance field seeded with a default host, which getServer overwrites in place.
     */
    String DomainNm = "app.service.example";


    /**
     * Returns the exid of a testlist row whose sts is LOCKED or SUBMITTED, or the empty string
     * when there is no such row or the query throws, for example because the table is absent.
     */
    public String GetLockedExid() {
        String lockedExid = "";
        try {
            // The query has no ORDER BY, so when several rows match, the one visited last, and
            // with it the exid returned, follows SQLite's scan order.
            Cursor res = sqLiteDatabase.rawQuery("Select exid from testlist where sts in('LOCKED','SUBMITTED') ", null);
            if (res.getCount() > 0) {
                // Each pass overwrites lockedExid, so with matching rows A then B only B's exid
                // survives.
                for (res.moveToFirst(); !res.isAfterLast(); res.moveToNext()) {
                    lockedExid = res.getString(res.getColumnIndex("exid"));
                }
            } else {
                res.close();
            }
            res.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lockedExid;
    }

    // Unknown package names keep the previously resolved host
    public String getServer(String pk) {
        // A switch on a String compares with equals, so matching is case-sensitive. A null pk
        // throws NullPointerException out of the method, because nothing here catches it.
        switch (pk) {
            case "eduapplet.sasieduapp":
                DomainNm = "203.0.113.10";
                break;
            case "eduapplet.mkclearningapp":
                DomainNm = "203.0.113.11";
                break;
            case "eduapplet.bmpc":
                DomainNm = "203.0.113.12";
                break;
            case "eduapplet.tacman":
                DomainNm = "203.0.113.13";
                break;
        }
        return DomainNm;
    }

    //Check Services act function.
    public String checkLMSServicesAct(String serKey,String PkName)
    {
        String Ret = "";
        // This is a substring test. With v_ACTSERVICE "a.b,c.d", PkName "c.d" is found, and so is
        // "b,c". An empty PkName is always found because indexOf("") is 0. v_ACTSERVICE must be
        // non-null, since this line sits outside any try block.
        boolean ifExists = v_ACTSERVICE.indexOf(PkName) >= 0;
        if(!ifExists) { Ret = "Service not activated"; }
        else{ Ret = ""; }
        // An empty string means the service is active, and any other result is the message to
        // show.
        return Ret;
    }


    /**
     * Returns "false" when inputTime, read as dd-MM-yyyy HH:mm, lies strictly within two minutes
     * either side of now. Otherwise it returns the current time in that same format, so any other
     * result both rejects the input and supplies the replacement value.
     */
    public String VALIDATETIME(String inputTime){
        String RetMsg = "false";
        try {
        Date date = Calendar.getInstance().getTime();
        // The pattern has no seconds, so parsed input always lands on second 0, while the window
        // bounds keep the current seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        Calendar calendar = Calendar.getInstance();  // creates calendar  
        long timeInMilliSeconds = calendar.getTimeInMillis();

        // get the current time

        String currentTime = dateFormat.format(date);
        // An empty input takes the current time here. The parse below then throws, the catch
        // leaves RetMsg alone, and the current time is returned.
        if (inputTime.equalsIgnoreCase("") || inputTime.isEmpty() || inputTime == null) {
            RetMsg = currentTime;
        }
        calendar.getTime();
        // 2 minutes = 1000 * 60 (one minute) * 2 ( two minutes)
        Date minTime = new Date(timeInMilliSeconds - (60 * 1000 * 2));
        Date maxTime = new Date(timeInMilliSeconds + (60 * 1000 * 2));
        Date inputDate = dateFormat.parse(inputTime);
        // The >= 0 and <= 0 tests make both ends exclusive, so an input exactly equal to minTime
        // or maxTime counts as outside the window.
        if(minTime.compareTo(inputDate) >= 0) { RetMsg = currentTime;}
        else if(maxTime.compareTo(inputDate) <= 0) { RetMsg = currentTime;}
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return RetMsg;
    }

    /**
     * The parameter hides the static context field, so the caller's context is used. The result
     * only tells whether some active network reports itself connected, not whether a server can be
     * reached, and getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //Common header details
    public void MemberInfo(TextView head_textview) {
        try {
            // Both values must be non-empty for the header to change. With v_sname "Tutor" and
            // v_REFID "42" it reads "Tutor [ 42 ]". A null in either throws on the first
            // equalsIgnoreCase, the catch swallows it, and the header keeps its old text.
            if (!v_sname.equalsIgnoreCase("") && !v_sname.isEmpty() && v_sname != null && !v_REFID.equalsIgnoreCase("") && !v_REFID.isEmpty() && v_REFID != null) {
                head_textview.setText(v_sname+ " [ " + v_REFID+" ]");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm timestamp as dd-MMM-yy HH:mm, or returns null when the text
     * cannot be parsed. parse reads from the start of the string and ignores trailing text, so a
     * value with seconds still converts and loses the seconds. The month abbreviation follows the
     * default locale, because neither formatter is given one.
     */
    public String ConvertDateTimeFormat(String Gsdt) {
        String dt = "";
        SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat FORMAT1 = new SimpleDateFormat("dd-MMM-yy HH:mm");

        try {
            java.util.Date d1 = FORMAT.parse(Gsdt);

            dt = FORMAT1.format(d1);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = null;
        }
        return dt;
    }

    /**
     * Same conversion for plain dates: dd/MM/yyyy in, dd-MMM-yy out, null on parse failure.
     * SimpleDateFormat is lenient by default, so day 32 rolls into the next month instead of
     * failing. New formatters are made on each call, which matters because SimpleDateFormat
     * instances are not thread-safe.
     */
    public String ConvertDateFormat(String GSDate) {
        String dt = "";
        SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat FORMAT1 = new SimpleDateFormat("dd-MMM-yy");

        try {
            java.util.Date d1 = FORMAT.parse(GSDate);

            dt = FORMAT1.format(d1);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = null;
        }
        return dt;
    }

    /**
     * Shows a blocking alert whose text depends on ERRNUM. On OK it wipes local data unless the
     * code is VERSIONUPDATEWITHOUTLOGOUT. The two version-update codes then open the store and
     * stop the process, and every other code opens the PIN screen.
     */
    public void CallLogOut(final String ERRNUM) {
        try {
            // Read before the dialog, so the market link still has the package name after
            // CleanDevice has emptied the preferences inside the OK handler.
            String packageName = sharedPreferences.getString("packageName", "");
            // This fallback text covers any code not matched below, including an empty one, and
            // all matching ignores case. ERRNUM must be non-null, or the first comparison throws
            // and the catch ends the method without a dialog.
            String msg = "There seems to be a change in your Account Services/Status/Device. You are required to Login again.";
            if (ERRNUM.equalsIgnoreCase("USERPASSFAILED")) {
                msg = "Invalid Credentials!";
            } else if (ERRNUM.equalsIgnoreCase("VERSIONUPDATE") || ERRNUM.equalsIgnoreCase("VERSIONUPDATEWITHOUTLOGOUT") || ERRNUM.equalsIgnoreCase("VERSIONUPDATEWITHLOGOUT")) {
                msg = "You are required to Update to Latest Version to keep using this App.";
            } else if (ERRNUM.equalsIgnoreCase("DEVICEMISMATCHED")) {
                msg = "Account is in use on another Device. Please Contact Admin.";
            } else if (ERRNUM.equalsIgnoreCase("FORCELOGOUT")) {
                msg = "You are required to Login again.";
            }
            // The dialog cannot be cancelled, so back presses and outside taps are ignored and OK
            // is the only way to close it.
            new AlertDialog.Builder(context)
                    .setTitle("Validation Alert")
                    .setMessage(msg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Every code except VERSIONUPDATEWITHOUTLOGOUT wipes preferences
                                // and drops local tables first, so VERSIONUPDATEWITHLOGOUT still
                                // signs the user out before the store opens.
                                if (!ERRNUM.equalsIgnoreCase("VERSIONUPDATEWITHOUTLOGOUT")) {
                                    CleanDevice();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (ERRNUM.equalsIgnoreCase("VERSIONUPDATEWITHOUTLOGOUT") || ERRNUM.equalsIgnoreCase("VERSIONUPDATEWITHLOGOUT")) {
                                try {
                                    // The market: scheme needs an installed store app; without
                                    // one, ActivityNotFoundException leads to the web store page
                                    // instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + sharedPreferences.getString("packageName", ""))));
                                }
                                // For both version-update codes the process stops once the store
                                // activity has been started.
                                System.exit(0);
                            } else {
                                // Every other code, including unknown ones, lands on the PIN
                                // screen. context must be an Activity here, because no
                                // FLAG_ACTIVITY_NEW_TASK is set.
                                context.startActivity(new Intent(context, Z0_UserPin.class));
                            }
                        }
                    })
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a one-button alert on the static context, with TTL as the title and msg as the body.
     * Any failure, such as a context that is not an Activity, is printed and the alert is skipped.
     */
    public void SHOWALERT(String TTL, String msg) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(TTL)
                    .setMessage(msg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        // Does nothing, because the dialog closes itself when its positive button is tapped, so no
        // dismiss call is needed.
        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Clears stored user data and drops all local tables
    public void CleanDevice() {
        try {
            // sqlite_master and sqlite_sequence are excluded because SQLite does not allow
            // dropping them. The type filter leaves out views, indexes and triggers, though
            // indexes and triggers go away with their tables.
            Cursor tables = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE name NOT IN ('sqlite_master', 'sqlite_sequence') AND type='table'", null);
            try {
                SharedPreferences.Editor sharedPreferencesEditor;
                // This reassigns the shared static field to the private user_data file, so
                // afterwards sharedPreferences no longer refers to whatever file it held before.
                sharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
                sharedPreferencesEditor = sharedPreferences.edit();
                // At commit, Editor.clear is applied before any puts, whatever the call order. So
                // the first commit leaves only loggedin set to the empty string, and the second
                // clear().commit() then removes that key too, leaving the file empty.
                sharedPreferencesEditor.putString("loggedin", "");
                sharedPreferencesEditor.clear();
                sharedPreferencesEditor.commit();
                sharedPreferencesEditor.clear().commit();

                v_text_1 = "";
                v_st_name = v_mid = null;
                // Names are copied out first, so the cursor is fully read before any DROP changes
                // the schema it reads.
                List<String> tableNames = new ArrayList<String>();
                while (tables.moveToNext()) {
                    tableNames.add(tables.getString(0));
                }
                for (String x : tableNames) {
                    // The name is quoted so that names with spaces or keywords still parse, and IF
                    // EXISTS stops a name that appears twice from raising on the second drop.
                    String query = "DROP TABLE IF EXISTS '" + x + "'";
                    sqLiteDatabase.execSQL(query);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs whether or not the wipe succeeded, so the cursor is released in both cases.
                tables.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

        /**
         * Puts the static session fields back to their starting values while leaving UI
         * references, context, the database handle and sharedPreferences alone, so it can run
         * while screens still hold views. Collections created at class load are emptied in place,
         * and fields declared without a value go back to null. Everything sits in one try block,
         * so an exception midway would leave the later fields as they were.
         */
        public void ClearAllGlobalVariables(){
            try{

                v_callNotify = 0;  
                v_swipNotSer = v_callNotServ = 0;
                VdoChatResp = resolution = issueID =null;
                v_cid = 0;
                v_type = 0;
                v_radio_id = 1;
                v_test_attempted = 0;
                v_i = 0;
                v_btnClick = 0;
                v_user_typ = 0;
                v_test_Qqnt = 0;
                v_arLenCount = 0;
                v_cntActivity = 0;
                v_cntPending = 0;
                v_getQCount = 0;
                LockedEXID = null;
                v_CourseID = null;
                v_ERRNUM = null;

                v_landHome = null;
                v_HOMESECTION = null;
                v_updtSubTtlNOTIFICATION = null;
                v_updtSubTtlCOURSE = null;
                v_updtSubTtlVIDEO = null;
                v_updtSubTtlENOT = null;
                v_updtSubTtlEDOC = null;
                v_updtSubTtlLINK = null;
                v_updtSubTtlLIVECLASS = null;
                v_updtSubTtlASSIGNMENTS = null;
                v_updtSubTtlRESULT = null;
                v_updtSubTtlTEST = null;
                v_updtSubTtlLSCORE = null;
                v_updtSubTtlHELPDESK = null;
                v_updtSubTtlFEEDBACK = null;
                v_updtSubTtlPROFILE = null;
                v_updtSubTtlACCOUNTS = null;
                v_updtSubTtlATTENDANCE = null;

                v_pin = v_pass = v_devID = v_LOGEXPDT = null;
                v_response_home = null;
                v_responseInofMatter = null;
                v_responsePkgDetail = null;
                v_responseNotification = null;
                v_response_str = null;
                v_responseValidContent = null;
                v_responseTestStatus = null;
                v_responseAllData = null;
                v_responseAllTest = null;
                v_responseSubjectCourse = null;
                v_responseSubjectTest = null;
                v_VdoStsResponse_str = null;
                v_VdoChatStsResponse = null;
                v_VdoChatResponses = null;
                v_retMsg = null;
                v_ENQUIRY = null;
                v_CNAME = null;
                v_RCDCNT = null;
                v_CIDCNT = null;
                v_mob_no = null;
                v_appVersion = null;
                v_response_str_ads = null;
                QzPad_Act = QzPad_TestIds = QzPad_OnlyTestId = null;
                v_LABMODE = null;
                v_st_name = v_s1NM = v_s2NM = v_s3C1N = null;
                v_vcode = v_entered_vcode = null;
                v_mid = v_REFID = v_MCODE = v_TOKEN = v_sname = v_SCOURSENM = v_mod_id = null;
                v_call_api = v_callAllApi = v_call_notSer_api = null;
                v_moduleNM = null;
                paysts = admcrdSts = payurl = admcrdUrl = null;
                v_ver_msg = v_appName = v_SHOWSERVICE = v_ACTSERVICE = v_LRNSCOREURL = v_package_name = v_msg = v_loger = v_label_cap = v_txtAccept = v_txtEnter = v_USRFLD
                        = v_SERVERIP = v_ISADDMENHOST = v_logo = v_theme = applogo = v_error = v_media_path = v_hlp_alt_ttl = v_base64_img = v_CallSubjectApiSwip = null;
                v_text_1 = v_text_2 = v_text_3 = v_API_KEY = v_videoId = v_VideoNm = v_VideoDesc = v_avid = v_feedback_id = actTxt = btnNm = v_url_address = null;
                v_type_msg = v_test_name = v_test_id = v_test_no = v_test_type = v_getTestDuration = v_test_duration = test_attempted = v_lgnCnt
                        = v_notifyID = v_newNotifyId = v_start_data = v_end_data = v_DTStatus = v_test_QNO = v_test_setNO = v_getFINBEFORETIME = v_getUPLDBEFORETIME = v_test_ques_no = null;
                v_call_ads_api = v_from_screen = v_push_id = v_log_err = v_push_noti_str = v_push_notiCall = v_remainig_time = SelctdLanguage = v_ExStTime = v_ExEndTime = v_SelSubListItem = null;
                v_getEXID = v_getEXNO = v_getEXNM = v_getEXSTDT = v_getEXENDT = v_getCATEGORY = v_getSECTION = v_getSECTIONID = v_getPGTYPE = v_getSDT = v_getEDT =
                        v_getQTIME = v_getEDETAILS = v_getURL = v_getQCNT = v_getDUR = v_getSERVERDATE = v_getFLNM = v_getSTS = null;
                v_ApiSERVERDATE = v_GVDOLSTID = v_vdochatFatchCall = vCallIntervalMethod = null;
                G_CAT = G_VID = G_VNAME = G_VDESCR = G_VKEY = G_STS = G_VSDT = G_STSTXT = G_VDOCHATSET = G_VDOPLAYERSET = G_PLAYERURL = test_Instruction = null;
                v_SelSubCourseID = v_SelSubCourseNM = v_SelSubTestID = v_SelSubTestNM = v_Sel_Category = v_ActiveBtn = v_ActiveCourseBtn = null;
                v_ActiveTestBtn = WebViewSub = WebViewUrl_address = set_ADMINID = set_TESTID = set_VIDEOPLAYER = null;
                v_resErr = false;
                StoragePerm = false;
                IsActiveQueTime = false;
                IsActiveSecTime = false;
                // Arrays become empty rather than null, so length checks and loops over them still
                // work after a reset.
                arr_navMenuTitle = new String[0];
                v_arr_SubString = new String[0];
                arr_gridArray.clear();
                option_name_list.clear();
                option_id_list.clear();
                HmpSectionTime.clear();
                HmpSectionTimeRes.clear();
                HmpSectionTimeTemp.clear();
                GOptionType = 0;
                GQuestionJump = GSectionJump = GQuestionTime = 0;
                v_EXSETTINGS = v_SUBID = v_Question = v_INSTR = v_OP1 = v_OP2 = v_OP3 = v_OP4 = v_OP5 = v_OPLBL1 = v_OPLBL2 = v_OPLBL3 = v_OPLBL4 = v_OPLBL5 = v_BlkTyp = v_AnsKey = v_MATROW = v_OPTID = v_OPTXT = v_CurrentSTS = v_MATCOL = v_CurrentSec =
                        v_SecSubmitted = v_QCOLOR = v_QUESSUB = null;
                // Reset to the string "FALSE" rather than null, unlike its neighbours, so
                // comparisons on it after a reset do not hit a null.
                v_RECVD_API_LABMODE = "FALSE";
                // map and map_2 have no initializer, so null is their starting state again.
                map = map_2 = null;
                v_arr_notid.clear();
                v_arr_foldt.clear();
                v_arr_remark.clear();
                v_arr_issueid.clear();
                v_arr_c2.clear();
                v_arr_c3.clear();
                v_arr_Distinctc3.clear();
                v_arr_DistinctCategory.clear();
                v_arr_INSTR.clear();
                v_arr_fdqno.clear();
                v_arr_fdqid.clear();
                v_arr_fdquestion.clear();
                v_arr_fdgrpnm.clear();
                v_arr_5.clear();
                v_arr_6.clear();
                v_arr_EXSTBFDT.clear();
                v_arr_EXFINBEFORETIME.clear();
                v_arr_EXUPLDBEFORETIME.clear();
                v_arr_7.clear();
                v_arr_8.clear();
                v_arr_9.clear();
                v_arr_10.clear();
                v_arr_11.clear();
                v_arr_12.clear();
                v_arr_13.clear();
                v_arr_exNo.clear();
                v_arr_subNM.clear();
                v_arr_setNO.clear();
                v_arr_EXID.clear();
                v_arr_ExSettings.clear();
                v_arr_SubIDs.clear();
                v_arr_BuyTestUrl.clear();
                v_arr_EXNM.clear();
                v_arr_QNO.clear();
                v_arr_TempQNO.clear();
                v_arrls_QID.clear();
                v_arrls_OPTID.clear();
                v_arrls_OPTXT.clear();
                v_arrls_OPSTS.clear();
                v_arr_COLOR.clear();
                v_arr_GID.clear();
                v_arr_GVID.clear();
                v_arr_GFLAG.clear();
                v_arr_GASSDATE.clear();
                v_arr_GTIMESTMP.clear();
                v_arr_GFORID.clear();
                v_arr_GSMID.clear();
                v_arr_GFNM.clear();
                v_arr_GSNM.clear();
                v_arr_GRESPONSE.clear();
                v_arr_GRESPACCPT.clear();
                arr_saved_qid.clear();
                arr_saved_ans.clear();
                arr_test_id.clear();
                ans_txt.clear();
                qtime.clear();
                qstatus.clear();
                arr_SelExSubID.clear();
                arr_SelExSubNM.clear();
                arr_SetNo.clear();
                arrls_2.clear();
                arrls_3.clear();
                arrls_4.clear();
                arrls_5.clear();
                arrls_6.clear();
                arrls_7.clear();
                v_arr_feedback_id.clear();
                v_arr_feedback_sts.clear();
                v_arr_class.clear();
                v_arr_SpinnerCourseValue.clear();
                v_arr_SpinnerCourseText.clear();
                v_arr_AllEXID.clear();
                v_arr_AllEXNO.clear();
                v_arr_AllEXNM.clear();
                v_arr_AllEXSTDT.clear();
                v_arr_AllEXENDT.clear();
                v_arr_AllPGTYPE.clear();
                v_arr_AllCATEGORY.clear();
                v_arr_AllSECTIONS.clear();
                v_arr_AllSECTIONID.clear();
                v_arr_AllSDT.clear();
                v_arr_AllEDT.clear();
                v_arr_AllQTIME.clear();
                v_arr_AllEDETAILS.clear();
                v_arr_AllURL.clear();
                v_arr_AllQCNT.clear();
                v_arr_AllEXDUR.clear();
                v_arr_AllSTS.clear();
                v_arr_AllEXSETTINGS.clear();
                v_arr_AllDOCFLNM.clear();
                v_arr_AllFINBEFORETIME.clear();
                v_arr_AllUPLDBEFORETIME.clear();
                v_arr_SUBCOURSEID.clear();
                v_arr_SUBCOURSENM.clear();
                v_arr_SUBTESTID.clear();
                v_arr_SUBTESTNM.clear();
                v_selDate = v_selAction = v_selContentID = v_selTyp = null;

                v_MAXEXID  = 0;
                // These lists and maps are declared without a value, so null restores their
                // starting state.
                list_1 = notifList1TTL = list_2 = null;
                listDataChild = NotificationListDetailChild = null;
                lastExpandedPosition = -1;
                Score_groupPosition = -1;
                // The declarations below create empty lists, but a reset sets both to null, so
                // code that adds to them after a reset must assign new lists first.
                editTextList = null; spinnerList = null;

            }catch (Exception err){
                err.printStackTrace();
            }
        }

            /**
             * Returns the same fixed namespace string on every call and reads no state.
             */
            public  String getNAMESPACE() {
                return "http://tempuri.org/";
            }

            /**
             * Created empty at class load; ClearAllGlobalVariables later sets both to null rather
             * than clearing them.
             */
            public static List<EditText> editTextList = new ArrayList<>();
            public static List<Spinner> spinnerList = new ArrayList<>();

        }
