package quavadex.ProgramFiles;

import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTest {

    @Test
    public void aFormIsAnsweredSubmittedAndThenShownAsDone() throws Exception {
        login();
        tile("Feedback");
        assertTrue(screen(), screen().contains("1. Course Feedback | PENDING") && screen().contains("2. Facilities Feedback | PENDING"));
        assertEquals("1", query("Select count(*) from feedback"));

        // Opening a pending form shows its questions numbered, with their option buttons or field
        // and their section name.
        host.item(1);
        assertTrue(host.top() instanceof I1_FeedbackQuestions);
        assertTrue(screen(), screen().contains("1. How clear were the lectures? | button : Excellent") && screen().contains("| Teaching")
                && screen().contains("3. Any suggestions for us? | field 503: (Please write here...) | Suggestions"));

        // Each click picks an option by its button text; field 503 takes the free-text answer.
        host.click("Good");
        host.click("Very useful");
        host.type("503", "More practice tests");
        host.click("btnSubmit");

        assertEquals("Thank you for your feedback.", toast());
        assertTrue(host.top() instanceof I0_FeedbackList);
        assertTrue(screen(), screen().contains("1. Course Feedback | DONE"));
        String answers = host.standIn.feedbackAnswers.getJSONObject(0).getJSONArray("ANSWERS").toString();
        // The uploaded answers pair each question id with the stored value of its choice or its
        // text.
        assertTrue(answers, answers.contains("{\"FDQID\":\"501\",\"ANSWER\":\"12\"}") && answers.contains("{\"FDQID\":\"503\",\"ANSWER\":\"More practice tests\"}"));
    }

    @Test
    public void anUnansweredQuestionStopsTheSubmitAndAnEmptyCommentIsMarked() {
        login();
        tile("Feedback");
        host.item(1);
        host.click("Good");
        // Only one of the questions is answered here, so the submit must stop before any upload.
        host.click("btnSubmit");

        assertTrue(screen(), screen().contains("Feedback cannot be submit. Please select all question before submit feedback."));
        // The empty comment field is flagged with an error as well as the dialog.
        assertEquals("Field cannot be empty", ((EditText) host.view("503")).getError().toString());
        assertFalse(host.standIn.calls.contains("UploadAns2057"));

        // A comment typed and then deleted leaves the question unanswered.
        host.dialogButton("Cancel");
        // Cancel closes the dialog; the remaining option is then answered.
        host.click("Very useful");
        host.type("503", "More practice tests");
        // Typing and then clearing the field leaves it empty, so the comment counts as unanswered
        // again.
        host.type("503", "");
        host.click("btnSubmit");
        assertTrue(screen(), screen().contains("Please select all question before submit feedback."));
        assertFalse(host.standIn.calls.contains("UploadAns2057"));
    }
}
