package quavadex.ProgramFiles;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AppTest {

    @Test
    public void accountLinesAreFetchedWithTheirBalance() throws Exception {
        login();
        tile("Accounts");
        assertEquals("No Local Data. Swipe down to Refresh.", toast());

        host.swipe();
        assertEquals("1", query("Select count(*) from account"));
        assertTrue(screen(), screen().contains("Admission Fee | 5000 DR    Balance: 5000"));
        // The fourth line is a credit that brings the running balance down to 4000.
        assertTrue(screen(), screen().contains("4. ") && screen().contains("Payment received, receipt 1002 | 8000 CR    Balance: 4000"));
    }

    @Test
    public void aFailedFetchKeepsTheLinesShown() throws Exception {
        login();
        tile("Accounts");
        host.swipe();
        host.stop();
        host.swipe();

        assertEquals("No Internet Connection", toast());
        assertTrue(screen(), screen().contains("Balance: 4000"));
    }
}
