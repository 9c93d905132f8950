/*
 * Follows a test from the Tests tile through the subject list S1_Test, the guide S1A_OpInstruction
 * and the instructions S2_TestInstr to its start in S3_OLT. Checks read prefs, Y_SystemInfo
 * fields, the testlist, testparam and testquestion tables and host.standIn.starts, which is keyed
 * by member and test id, as in 101/402. Starting a test stores its questions and parameters and
 * locks it. Other cases show what is left behind when storing fails or the questions are not
 * served.
 */
package quavadex.ProgramFiles;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TestsTest extends AppTest {

    /** From the home grid to the instructions of test n of the first subject's list. */
    void openTest(int n) throws Exception {
        login();
        tile("Tests");
        host.swipe();
        host.item(1);
        host.swipe();
        host.item(n);
        host.click("btnNext");
    }

    @Test
    public void subjectsAndTestsAreFetchedAndListed() throws Exception {
        login();
        tile("Tests");
        assertEquals("TEST", Y_SystemInfo.v_HOMESECTION);
        host.swipe();
        assertTrue(screen(), screen().contains("1. Physics") && screen().contains("2. Chemistry"));

        host.item(1);
        assertTrue(host.top() instanceof S1_Test);
        host.swipe();
        // The combined test of two subjects is stored under section 0 and shows with each of them.
        assertTrue(screen(), screen().contains("1. Physics Unit Test 1") && screen().contains("2. Science Combined Test"));
        assertEquals("0", query("Select sectionid from testlist where exid='402'"));
        // btnComing lists a test that the first view does not show.
        host.click("btnComing");
        assertTrue(screen(), screen().contains("1. Physics Unit Test 2"));
    }

    @Test
    public void choosingATestShowsItsGuideAndInstructions() throws Exception {
        login();
        tile("Tests");
        host.swipe();
        host.item(1);
        host.swipe();
        host.item(2);

        assertTrue(host.top() instanceof S1A_OpInstruction);
        assertTrue(screen(), screen().contains("Keep the app open until you submit."));
        assertEquals("402", prefs().getString("test_id", ""));
        assertEquals("Science Combined Test", prefs().getString("test_name", ""));
        assertEquals("OLT", prefs().getString("test_type", ""));
        assertEquals("20", prefs().getString("test_duration", ""));

        host.click("btnNext");
        assertTrue(host.top() instanceof S2_TestInstr);
        assertTrue(screen(), screen().contains("Science Combined Test Questions: 4 Duration: 20 minutes Subjects: Physics,Chemistry"));
        assertTrue(prefs().getString("TSINSTRUCTION", "").startsWith("<h3>Science Combined Test</h3>"));
        // test_attempted reads "0" before the test is started and "1" after a start.
        assertEquals("0", Y_SystemInfo.test_attempted);
    }

    @Test
    public void startDownloadsTheQuestionsLocksTheTestAndOpensIt() throws Exception {
        openTest(2);
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");

        assertTrue(host.top() instanceof S3_OLT);
        assertEquals("4", query("Select count(*) from testquestion where testid='402'"));
        // firstques holds, for each subject, its name, its first question number and its question
        // numbers, with each entry ending in #: Chemistry starts at 3 with 3 and 4, and Physics
        // starts at 1 with 1 and 2.
        assertEquals("Chemistry;3;3,4,#Physics;1;1,2,#", query("Select firstques from testparam where testid=402"));
        // The 20 minutes are stored as 1,200,000 ms.
        assertEquals("1200000", query("Select duration from testparam where testid=402"));
        assertEquals("LOCKED", query("Select sts from testlist where exid='402'"));
        assertEquals("402", prefs().getString("lockedexid", ""));
        // starts counts the starts under each member/test key, and here there is one for 101/402.
        assertEquals(Integer.valueOf(1), host.standIn.starts.get("101/402"));
        // Each section's minutes are kept under its subject name.
        assertEquals("10", Y_SystemInfo.HmpSectionTimeTemp.get("Chemistry"));

        // Opened again, the started test goes straight to its questions.
        host.newProcess();
        host.launch(Z0_UserPin.class);
        tile("Tests");
        // After the restart the lists open without a swipe, from what the first pass stored.
        host.item(1);
        host.item(2);
        host.click("btnNext");
        assertEquals("1", Y_SystemInfo.test_attempted);
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");
        assertTrue(host.top() instanceof S3_OLT);
        assertEquals(4, host.standIn.calls.stream().filter("GetOLTQNO20510"::equals).count());
    }

    @Test
    public void aTestWhoseParametersCannotBeStoredIsNeitherLockedNorOpened() throws Exception {
        // An empty EXDUR leaves the parameters unstorable: the screen stays on S2_TestInstr,
        // testparam stays empty and no start is recorded.
        host.standIn.data.getJSONArray("tests").getJSONObject(0).put("EXDUR", "");
        openTest(1);
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");

        assertTrue(host.top() instanceof S2_TestInstr);
        assertEquals("0", query("Select count(*) from testparam"));
        assertEquals(null, host.standIn.starts.get("101/401"));
    }

    @Test
    public void aTestTheStandInCannotServeGoesBackToTheGuide() throws Exception {
        login();
        tile("Tests");
        host.swipe();
        // This is the second subject's second test, 403, whose questions are not served.
        host.item(2);
        host.swipe();
        host.item(2);
        host.click("btnNext");
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");

        assertTrue(screen(), screen().contains("The questions of this test are not ready yet."));
        host.dialogButton("OK");
        // OK returns to the guide rather than to the instructions, and no questions are stored.
        assertTrue(host.top() instanceof S1A_OpInstruction);
        assertEquals("0", query("Select count(*) from testquestion where testid='403'"));
    }

    @Test
    public void upFromTheTestListGoesHomeWhileATestIsLocked() throws Exception {
        openTest(1);
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");
        host.newProcess();
        host.launch(Z0_UserPin.class);
        tile("Tests");
        host.item(1);
        // While a test is LOCKED, menu home from the test list goes straight to X_Home.
        host.menu("home");
        assertTrue(host.top() instanceof X_Home);
    }
}
