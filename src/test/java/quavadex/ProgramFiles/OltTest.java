/*
 * Runs the online test screen S3_OLT from a fresh start of a Physics test and checks answers,
 * statuses, timing and submission against the testquestion, testparam and testlist tables and
 * host.standIn.results. Time passes only through host.advance, so timer-driven steps such as
 * saving question time, closing a section or submitting on time-out happen at known moments.
 * Scores are checked against the answer keys given in the helper and case comments.
 */
package quavadex.ProgramFiles;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OltTest extends AppTest {

    /** Logs in and starts test n of Physics: 1 is Physics Unit Test 1, three questions with the keys B, C, A. */
    void startTest(int n) throws Exception {
        login();
        tile("Tests");
        host.swipe();
        host.item(1);
        host.swipe();
        host.item(n);
        host.click("btnNext");
        host.click("nextBtn_Instruction");
        host.dialogButton("Start");
    }

    /**
     * Joins the chosen option and the status with a space; an unanswered question has an empty
     * ans_txt, so the value begins with a space, as in " REVIEWBLANK".
     */
    String answer(int qno) {
        return query("Select ans_txt || ' ' || qstatus from testquestion where testid='401' and qno=?", "" + qno);
    }

    @Test
    public void answersAreKeptWithStatusAndTimeAndSubmitScoresThem() throws Exception {
        startTest(1);
        assertTrue(screen(), screen().contains("Question 1 of 3  |  Physics") && screen().contains("The SI unit of force is")
                && screen().contains("B. Newton"));

        host.click("B. Newton");
        assertEquals("B ANSWERED", answer(1));
        host.advance(Duration.ofSeconds(5));
        host.click("btnNext");
        assertTrue(screen(), screen().contains("Speed is distance divided by"));
        // The five seconds spent on question 1 are saved as its qtime of 5 when Next leaves it.
        assertEquals("5", query("Select qtime from testquestion where testid='401' and qno=1"));
        long timeLeft = Long.parseLong(query("Select timeleft from testparam where testid=401"));
        // The 20-minute duration is 1,200,000 ms; after 5 seconds about 1,195,000 remain, and the
        // lower bound leaves room for a few more seconds of drift.
        assertTrue("" + timeLeft, timeLeft <= 1195000 && timeLeft > 1190000);

        // Marking the blank question 2 for review moves on, so the next click answers question 3.
        host.click("btnReview");
        assertEquals(" REVIEWBLANK", answer(2));
        host.click("A. Velocity");
        assertEquals("A ANSWERED", answer(3));
        assertTrue(screen(), screen().contains("A. Velocity (checked)"));
        host.click("btnPrev");
        host.click("A. Mass");
        // Answering a question that is marked for review turns REVIEWBLANK into REVIEWANS.
        assertEquals("A REVIEWANS", answer(2));
        assertTrue(screen(), screen().contains("A. Mass (checked)"));
        host.click("btnNext");
        assertTrue(screen(), screen().contains("A. Velocity (checked)"));
        host.click("btnPrev");
        host.click("C. Time");
        assertEquals("C REVIEWANS", answer(2));
        // Choosing C replaces A, so only one option stays checked.
        assertTrue(screen(), screen().contains("C. Time (checked)") && !screen().contains("A. Mass (checked)"));

        host.click("btnSubmit");
        JSONObject result = host.standIn.results.getJSONObject(0);
        // Answers B, C and A match the three keys, so the score is 3.
        assertEquals("3", result.getString("SCORE"));
        assertEquals("SUBMITTED", query("Select sts from testlist where exid='401'"));
        assertTrue(screen(), screen().contains("Test Submitted") && screen().contains("Your test is submitted. Score 3 / 3."));
        host.dialogButton("OK");
        assertTrue(host.top() instanceof S1_Test);
    }

    @Test
    public void theTestIsSubmittedWhenTheTimeRunsOut() throws Exception {
        startTest(1);
        host.click("B. Newton");
        host.advance(Duration.ofMinutes(21));

        // After 21 minutes, past the 20-minute duration, the test submits itself; only question 1
        // was answered, so the score is 1.
        assertEquals("1", host.standIn.results.getJSONObject(0).getString("SCORE"));
        assertTrue(screen(), screen().contains("Test Submitted"));
    }

    @Test
    public void eachSubjectIsASectionClosedWhenItsTimeRunsOut() throws Exception {
        // Science Combined Test: Physics keys A, B, then Chemistry keys D, B; SECTIONTIME:10,10.
        startTest(2);
        host.click("A. Watt");
        host.click("btnNext");
        // The second Next stays on question 2, so a section cannot be left for the next one before
        // its time ends.
        host.click("btnNext");
        assertTrue(screen(), screen().contains("Question 2 of 4  |  Physics") && screen().matches("(?s).*Time Left (10:00|09:5).*"));

        // When Physics's ten minutes end, Chemistry opens with its own ten minutes, and Prev
        // cannot return to the closed section.
        host.advance(Duration.ofMinutes(10));
        assertTrue(screen(), screen().contains("Question 3 of 4  |  Chemistry") && screen().matches("(?s).*Time Left (10:00|09:5).*"));
        host.click("btnPrev");
        assertTrue(screen(), screen().contains("Question 3 of 4  |  Chemistry"));
        host.click("D. 6");

        host.advance(Duration.ofMinutes(10));
        // A on question 1 and D on question 3 match their keys, so the score is 2.
        assertEquals("2", host.standIn.results.getJSONObject(0).getString("SCORE"));
        assertTrue(screen(), screen().contains("Test Submitted"));
    }

    @Test
    public void backAndHelpKeepTheTestOpen() throws Exception {
        startTest(1);
        host.back();
        assertTrue(screen(), screen().contains("You cannot exit test unless you submit."));
        host.dialogButton("Cancel");

        host.menu("help");
        assertTrue(screen(), screen().contains("Physics Unit Test 1 Questions: 3 Duration: 20 minutes"));
        assertTrue(host.top() instanceof S3_OLT);
    }

    @Test
    public void aRefusedSubmitShowsTheMessageAndTheTestStaysOpen() throws Exception {
        startTest(1);
        // Clearing starts removes the record that test 401 was started, so the submit is refused
        // and the test stays LOCKED.
        host.standIn.starts.clear();
        host.click("btnSubmit");

        assertTrue(screen(), screen().contains("This test was not started."));
        assertTrue(host.top() instanceof S3_OLT);
        assertEquals("LOCKED", query("Select sts from testlist where exid='401'"));
    }

    @Test
    public void resultsListTheScoresAndOpenTheirPage() throws Exception {
        startTest(1);
        host.click("B. Newton");
        host.click("btnSubmit");
        host.dialogButton("OK");
        host.menu("home");
        host.menu("home");
        tile("Results");

        assertTrue(host.top() instanceof F0_Result);
        assertTrue(screen(), screen().contains("1. Physics Unit Test 1 | Score: 1 / 3"));
        host.item(1);
        assertTrue(host.top() instanceof Y_WebView);
        assertTrue(screen(), screen().contains("page=result&exid=401&mid=101"));
        host.back();
        assertTrue(host.top() instanceof F0_Result);
    }
}
