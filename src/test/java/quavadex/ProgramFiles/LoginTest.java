/*
 * Covers login from Z0_UserPin: the form checks, the credential reply, the saved session and the
 * home grid it opens, and also the About screen's clearing and logout and the refusal of a second
 * device. Each case starts with host.launch or login() and reads its results from the view tree,
 * prefs(), query() and the calls and data of host.standIn. host.newProcess() followed by a launch
 * of Z0_UserPin starts the app again, which is how the stored session and the locked tests are
 * checked.
 */
package quavadex.ProgramFiles;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void loginKeepsTheSessionGreetsAndOpensTheHomeGrid() {
        host.launch(Z0_UserPin.class);
        host.type("edt_pin", "student1");
        host.type("edt_password", "pass123");
        host.click("btn_chk_pin");

        // A correct pair opens Z5_Enter first, and the session is already saved in prefs before
        // btnEnter is pressed.
        assertTrue(host.top() instanceof Z5_Enter);
        assertEquals("Welcome,\nAsha Rao", ((TextView) host.view("txtWelcome")).getText().toString());
        assertEquals("true", prefs().getString("loggedin", ""));
        assertEquals("Asha Rao", prefs().getString("username", ""));
        assertEquals("101", prefs().getString("mid", ""));
        assertEquals("student1", prefs().getString("pin", ""));

        host.click("btnEnter");
        assertTrue(host.top() instanceof X_Home);
        GridView grid = (GridView) host.view("gridView");
        assertEquals(15, grid.getAdapter().getCount());
        String screen = screen();
        assertTrue(screen, screen.contains("1. image item_image: shown | Notifications | Messages from Institute"));
        assertTrue(screen, screen.contains("15. image item_image: shown | Accounts | Fees & Payments"));
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        host.launch(Z0_UserPin.class);
        host.click("btn_chk_pin");

        assertEquals("Enter Username", ((EditText) host.view("edt_pin")).getError().toString());
        assertEquals("Enter Password", ((EditText) host.view("edt_password")).getError().toString());

        // With both fields filled, a '#' in the username is still refused on the device, so
        // CheckLOGIN_2054 is never called.
        host.type("edt_pin", "stu#dent1");
        host.type("edt_password", "pass123");
        host.click("btn_chk_pin");
        assertEquals("Invalid Username", ((EditText) host.view("edt_pin")).getError().toString());
        assertFalse(host.standIn.calls.contains("CheckLOGIN_2054"));
    }

    @Test
    public void aWrongPasswordGetsInvalidCredentials() {
        host.launch(Z0_UserPin.class);
        host.type("edt_pin", "student1");
        host.type("edt_password", "wrong");
        host.click("btn_chk_pin");

        String screen = screen();
        assertTrue(screen, screen.contains("Validation Alert") && screen.contains("Invalid Credentials!"));
        host.dialogButton("OK");
        assertTrue(host.top() instanceof Z0_UserPin);
        // After the alert the screen stays on Z0_UserPin and loggedin remains empty, so a refused
        // login keeps no session.
        assertEquals("", prefs().getString("loggedin", ""));
    }

    @Test
    public void startedAgainWhileLoggedInGoesHomeWithTheStoredTilesEvenWithoutTheService() throws Exception {
        login();
        tile("Course");
        host.swipe();
        host.back();
        // With host.standIn stopped and a new process, the launch has to rely on the saved session
        // and on the Course list stored by the earlier swipe.
        host.standIn.stop();
        host.newProcess();
        host.launch(Z0_UserPin.class);

        assertTrue(host.top() instanceof X_Home);
        assertEquals("101", Y_SystemInfo.v_mid);
        // Only the first login's CheckHome_2054 is recorded, so the second start reaches home
        // without another recorded call.
        assertEquals(1, host.standIn.calls.stream().filter("CheckHome_2054"::equals).count());
        // The first home started PushNotification, which stored two notifications dated today.
        assertTrue(screen(), screen().contains("Notifications | Messages from Institute | 2 Messages Today")
                && screen().contains("15. image item_image: shown | Accounts"));
        tile("Course");
        assertTrue(screen(), screen().contains("1. Physics") && screen().contains("2. Chemistry"));
    }

    @Test
    public void aHomeReplyWithoutTokenFreesTheScreenAndAnUnknownCodeShiftsNoIcon() throws Exception {
        // This canned CheckHome_2054 reply says NOERROR but carries no token, so the home step
        // fails: the progress dialog must be dismissed and the No Internet Connection toast shown.
        host.standIn.replies.put("CheckHome_2054", "{\"CheckHome_2054\":[{\"ERRNUM\":\"NOERROR\",\"VERMSG\":\"\",\"SHOWSERVICE\":\"A,U\"}]}");
        host.launch(Z0_UserPin.class);
        host.type("edt_pin", "student1");
        host.type("edt_password", "pass123");
        host.click("btn_chk_pin");
        assertFalse(Y_SystemInfo.progressDialog.isShowing());
        assertEquals("No Internet Connection", toast());

        // Clearing the canned reply lets the next CheckHome_2054 answer from the user record,
        // whose SHOWSERVICE now includes the unknown code X.
        host.standIn.replies.clear();
        host.standIn.data.getJSONArray("users").getJSONObject(0).put("SHOWSERVICE", "A,X,U,C");
        // btnEnter is still on screen because the failed home step left Z5_Enter open.
        host.click("btnEnter");
        // Course and Videos keep positions 2 and 3, so X takes no tile slot.
        assertTrue(screen(), screen().contains("2. image item_image: shown | Course")
                && screen().contains("3. image item_image: shown | Videos"));
    }

    @Test
    public void tilesOpenTheirScreensUnlessLimitedOrComingSoon() throws Exception {
        // With this ACTSERVICE list Videos opens, while Course answers Access Limited.
        host.standIn.data.getJSONArray("users").getJSONObject(0).put("ACTSERVICE", "A,C,G,H,R,S,F,V,K,I,Q");
        login();

        tile("Videos");
        assertTrue(host.top() instanceof U0_SubjectCourse);
        assertEquals("VIDEO", Y_SystemInfo.v_HOMESECTION);
        assertEquals("VIDEO", Y_SystemInfo.v_landHome);
        host.back();

        tile("Course");
        assertEquals("Access Limited for this user", toast());
        tile("Profile");
        assertEquals("Coming Soon...", toast());
        // Neither refused tile leaves the home grid.
        assertTrue(host.top() instanceof X_Home);
    }

    @Test
    public void aboutClearsTablesAndLogsOutUnlessATestIsOpen() throws Exception {
        login();
        tile("Tests");
        host.swipe();
        host.item(1);
        host.swipe();
        host.item(1);
        host.click("btnNext");
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");
        // The test is LOCKED; started again, the app opens home.
        host.newProcess();
        host.launch(Z0_UserPin.class);
        tile("Course");
        host.swipe();
        host.item(1);
        host.swipe();
        // Menu home steps back toward the home grid; on X_Home the same item opens X_About, which
        // the third press reaches here.
        host.menu("home");
        host.menu("home");
        host.menu("home");
        assertTrue(host.top() instanceof X_About);
        assertEquals("Version: 20.5.11", ((TextView) host.view("txtAppVersion")).getText().toString());

        host.click("btnClearCourseList");
        assertEquals("0", query("Select count(*) from courselist"));

        // Logout is refused while the started test is still stored as open.
        host.click("btnLogOut");
        assertTrue(screen().contains("There are Open Tests in your Account."));
        host.dialogButton("OK");

        // Clearing the test tables removes the open test, so the second logout goes through,
        // reports MID 101 and drops courselist.
        host.click("btnClearTestList");
        assertEquals("Test Data Cleared.", toast());
        assertEquals("0", query("Select count(*) from testquestion"));
        host.click("btnLogOut");
        assertTrue(host.top() instanceof Z0_UserPin);
        assertEquals("101", host.standIn.logouts.getJSONObject(0).optString("MID"));
        assertEquals("", prefs().getString("loggedin", ""));
        assertFalse(Y_SystemInfo.constant_data_file.checkForTableExists("courselist"));
    }

    @Test
    public void theHelpItemShowsTheScreensMatter() {
        login();
        host.menu("help");
        assertTrue(screen(), screen().contains("Tap a tile to open it."));
    }

    @Test
    public void anotherDeviceIsRefused() {
        login();
        host.menu("home");
        // A changed device model makes the same account look like it is on a second device.
        ShadowBuild.setModel("Other Phone");
        host.click("btnLogOut");

        host.type("edt_pin", "student1");
        host.type("edt_password", "pass123");
        host.click("btn_chk_pin");
        assertTrue(screen(), screen().contains("Account is in use on another Device. Please Contact Admin."));
        host.dialogButton("OK");
        assertTrue(host.top() instanceof Z0_UserPin);
        assertEquals("", prefs().getString("loggedin", ""));
    }
}
