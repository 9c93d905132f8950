package quavadex.ProgramFiles;

import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends AppTest {

    /** Logs in, opens the tile and the first subject, and fetches its contents. */
    void openPhysics(String tile) throws Exception {
        login();
        tile(tile);
        host.swipe();
        host.item(1);
        host.swipe();
    }

    /**
     * Counts the adapter rows of whichever list the top screen holds: the contents list on
     * U1_Course, otherwise the subject list.
     */
    int rows() {
        return ((ListView) host.view(host.top() instanceof U1_Course ? "lstCourse" : "U0SubjectCourseListView")).getAdapter().getCount();
    }

    @Test
    public void subjectsAreFetchedOnASwipeAndOpenTheirContents() throws Exception {
        login();
        tile("Course");
        assertEquals("No Local Data. Swipe down to Refresh.", toast());

        host.swipe();
        assertTrue(screen(), screen().contains("1. Physics") && screen().contains("2. Chemistry"));
        assertEquals("2", query("Select count(*) from subjectcourse"));

        host.item(1);
        assertTrue(host.top() instanceof U1_Course);
        assertEquals("21", Y_SystemInfo.v_SelSubCourseID);
    }

    @Test
    public void contentsAreListedByButtonAndCategoryAndOnlyNewRowsAreFetched() throws Exception {
        openPhysics("Course");
        // Today: lecture, notes, formula sheet, link; coming: the live class; passed: old notes and a live class.
        assertEquals(4, rows());
        host.click("btnComing");
        assertTrue(screen(), screen().contains("1. Live Class: Laws of Motion"));
        host.click("btnPassed");
        assertEquals(2, rows());
        // Entry 5 of the category spinner is "Live Classes", so the Passed tab narrows from 2 rows
        // to 1.
        host.select("ddlCategory", 5);
        assertEquals("Live Classes", Y_SystemInfo.v_Sel_Category);
        assertTrue(screen(), screen().contains("1. Live Class: Work and Energy") && rows() == 1);

        host.standIn.data.getJSONArray("contents").put(new JSONObject("{\"EXID\":\"310\",\"EXNM\":\"Gravitation\",\"PGTYPE\":\"ENOT\","
                + "\"CATEGORY\":\"Notes\",\"SUBID\":\"21\",\"FROM\":-1,\"TO\":24}"));
        host.swipe();
        assertEquals("10", query("Select count(*) from courselist"));
        assertEquals("1", query("Select count(*) from courselist where exid='310'"));

        host.back();
        host.back();
        // The home counts the current contents of every subject; Chemistry's lecture came with the fetch.
        assertTrue(screen(), screen().contains("Course | Live Class | Videos | Notes | Docs | 6 Remain on"));
        assertTrue(screen(), screen().contains("Notes | Read-only Study Material | 2 Remain on"));
    }

    @Test
    public void rowsFetchedForOneTileOrSubjectDoNotHideOthersOfTheSameTable() throws Exception {
        // Fetches Physics through Videos first. The Course fetch that follows must still show the
        // lecture and the formula sheet, and Tests must show each subject's test after fetching
        // the other.
        openPhysics("Videos");
        host.back();
        host.back();
        tile("Course");
        host.item(1);
        host.swipe();
        assertTrue(screen(), screen().contains("Units and Measurement") && screen().contains("Formula Sheet"));

        host.back();
        host.back();
        tile("Tests");
        host.swipe();
        host.item(2);
        host.swipe();
        assertTrue(screen(), screen().contains("Chemistry Practice Test"));
        host.back();
        host.item(1);
        host.swipe();
        assertTrue(screen(), screen().contains("Physics Unit Test 1"));
        // EXID 401 is stored once even though both subjects' test lists were fetched.
        assertEquals("1", query("Select count(*) from testlist where exid='401'"));
    }

    @Test
    public void aFailedOrMalformedFetchFreesTheScreenAndKeepsNoRowOfIt() throws Exception {
        openPhysics("Course");
        // No log line may contain the login password.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pass123")));
        JSONObject row = new JSONObject().put("MSG", "true");
        for (String key : ("EXID EXNM EXSTDT EXENDT PGTYPE CATEGORY SDT EDT SECTIONS SECTIONID ORD QTIME EDETAILS URL QCNT STS"
                + " EXSETTINGS FLNM SETNO FINBEFORETIME UPLDBEFORETIME EXDUR").split(" ")) {
            row.put(key, "900");
        }
        JSONObject withoutName = new JSONObject(row.toString());
        withoutName.remove("EXNM");
        host.standIn.replies.put("GetServerCourse_2054", new JSONObject().put("GetServerCourse_2054", new JSONArray().put(row).put(withoutName)).toString());
        host.swipe();
        // A rejected reply must leave no open transaction and no row with EXID 900.
        assertFalse(Y_SystemInfo.sqLiteDatabase.inTransaction());
        assertEquals("0", query("Select count(*) from courselist where exid='900'"));
        assertEquals("No Internet Connection", toast());

        host.standIn.stop();
        // Clears the earlier toast so the next assertion sees only the toast from the offline
        // swipe.
        ShadowToast.reset();
        host.swipe();
        assertEquals("No Internet Connection", toast());
        // After the failure, neither the progress dialog nor the swipe spinner may still be shown.
        assertFalse(Y_SystemInfo.progressDialog.isShowing() || Y_SystemInfo.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void aPageOpensInTheWebViewAndBackReturnsToTheList() throws Exception {
        openPhysics("Notes");
        assertEquals(1, rows());
        host.item(1);

        assertTrue(host.top() instanceof Y_WebView);
        assertEquals("Units and Measurement", Y_SystemInfo.WebViewSub);
        // The page is loaded by its EXID, here 303, and back returns to the contents list.
        assertTrue(shadowOf((android.webkit.WebView) host.view("yWebView")).getLastLoadedUrl().endsWith("/EduApplet3/Page.aspx?exid=303"));
        host.back();
        assertTrue(host.top() instanceof U1_Course);
    }

    @Test
    public void aVideoPlaysWithItsChatAndSendsTypedMessages() throws Exception {
        openPhysics("Videos");
        host.item(1);

        assertTrue(host.top() instanceof C0_Video);
        assertTrue(((ShadowWebView) shadowOf((android.webkit.WebView) host.view("videoView"))).getLastLoadedUrl().endsWith("exid=301"));
        assertTrue(screen(), screen().contains("1. Faculty: Welcome! Post your doubts about this lecture here."));

        host.click("btnSend");
        assertFalse(host.standIn.calls.contains("GetVideoChatRespSubmit"));
        host.type("edtChat", "Is this on the test?");
        host.click("btnSend");
        assertTrue(screen(), screen().contains("2. Asha Rao: Is this on the test?"));
    }

    @Test
    public void aServerClockFarFromTheDeviceShowsTheAlertAndStoresNothing() throws Exception {
        // Puts the server clock 600 minutes, ten hours, ahead of the device. The fetch then shows
        // the alert and never creates courselist.
        host.standIn.clockOffsetMinutes = 600;
        openPhysics("Course");

        assertTrue(screen(), screen().contains("Device Time is far from Server Time."));
        assertFalse(Y_SystemInfo.constant_data_file.checkForTableExists("courselist"));
    }
}
