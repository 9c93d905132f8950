/*
 * Drives the Help Desk and Notifications screens from a fresh login() and checks the screen text,
 * toasts, local tables and system notifications they produce. A list picks up entries added to
 * host.standIn.data only after host.swipe(), so each case changes the data first and swipes after.
 * host.standIn.calls records the service methods reached, which lets a case show that rejected
 * input sent nothing.
 */
package quavadex.ProgramFiles;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpDeskTest extends AppTest {

    @Test
    public void complaintsAreListedAndANewOneIsRegistered() throws Exception {
        login();
        tile("Help Desk");
        host.swipe();
        assertTrue(screen(), screen().contains("1. Fee receipt  [ANSWERED] | I did not get the receipt for my last payment. "
                + "| Answer: The receipt was sent to your registered email."));

        host.type("edtSubject", "Bus timing");
        host.type("edtIssue", "The bus leaves before class ends.");
        host.click("btnSubmit");
        // The new complaint is reported as issue 702, one past the 701 of the answered complaint
        // that the last case replies to.
        assertEquals("Your complaint is registered. Issue ID 702.", toast());
        assertTrue(screen(), screen().contains("2. Bus timing  [OPEN] | The bus leaves before class ends."));
        // The subject field shows only its hint again, so a registered complaint clears the form.
        assertTrue(screen(), screen().contains("field edtSubject: (Subject)\n"));
    }

    @Test
    public void anEmptySubjectOrIssueIsMarkedAndNothingIsSent() {
        login();
        tile("Help Desk");
        host.type("edtSubject", "Bus timing");
        host.click("btnSubmit");

        assertEquals("Field cannot be empty", ((EditText) host.view("edtIssue")).getError().toString());
        // Only the empty issue field is marked, and the submit method is never reached.
        assertFalse(host.standIn.calls.contains("GetCandComplntSubmit"));
    }

    @Test
    public void theHomeFetchesAndPostsNotificationsAndCountsTodaysOnes() {
        login();

        // Logging in alone stores three notifications and posts the same three to the system tray;
        // the home tile then counts only the two dated today.
        assertEquals("3", query("Select count(*) from notification"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
        tile("Notifications");
        host.back();
        assertTrue(screen(), screen().contains("Notifications | Messages from Institute | 2 Messages Today"));
    }

    @Test
    public void aTappedNotificationOpensTheListInANewProcess() throws Exception {
        login();
        host.tapNotification(1);
        assertTrue(host.top() instanceof A0_Notification);
        assertTrue(screen(), screen().contains("3. The institute is closed on Friday."));

        // An added notification with MINUTES 1 is the newest one, so after the swipe it heads the
        // list.
        host.standIn.data.getJSONArray("notifications").put(new org.json.JSONObject()
                .put("NOTID", "803").put("MID", "101").put("REMARK", "Fees are due on Monday.").put("MINUTES", 1).put("ISSUEID", ""));
        host.swipe();
        assertTrue(screen(), screen().contains("1. Fees are due on Monday."));
    }

    @Test
    public void notificationsAreListedNewestFirstAndAnAnswerTakesAReply() throws Exception {
        login();
        tile("Notifications");
        assertTrue(screen(), screen().contains("1. Your complaint 'Fee receipt' was answered") && screen().contains("3. The institute is closed on Friday."));

        host.standIn.data.getJSONArray("notifications").put(new org.json.JSONObject()
                .put("NOTID", "803").put("MID", "101").put("REMARK", "Fees are due on Monday.").put("MINUTES", 1).put("ISSUEID", ""));
        host.swipe();
        assertTrue(screen(), screen().contains("1. Fees are due on Monday."));

        // The added entry pushed the answered-complaint notification down to item 2, and its reply
        // goes to issue 701.
        host.item(2);
        host.dialogButton("Send");
        assertFalse(host.standIn.calls.contains("IssueResolutionSubmit"));
        host.type("dialog", "Got it, thank you.");
        host.dialogButton("Send");
        assertEquals("Your reply to issue 701 is recorded.", toast());
        assertEquals("Got it, thank you.", host.standIn.data.getJSONArray("complaints").getJSONObject(0).getString("REPLY"));
    }
}
