/*
 * Checks the first start of Z0_UserPin: with host.standIn answering, the package details fill
 * prefs, the matter table and the logo. With ENQUIRY set to FALSE, or with no service at all, the
 * login form still shows, with fewer parts.
 */
package quavadex.ProgramFiles;

import quavadex.start.AppHost;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void cleanInstallShowsLoginFormFilledFromTheStandIn() {
        host.launch(Z0_UserPin.class);

        assertTrue(AppHost.shows((ImageView) host.view("logo")));
        // cid 7 and the label list arrive with the package details.
        assertEquals(7, prefs().getInt("cid", 0));
        assertEquals("Student Name,Institute,City", prefs().getString("label", ""));
        assertTrue(query("Select HELPDESK_MATTER from matter").startsWith("<b>Help Desk</b>"));
        assertEquals(View.VISIBLE, host.view("btn_wthot_pin").getVisibility());
        String screen = screen();
        assertTrue(screen, screen.contains("field edt_pin: (Username)") && screen.contains("field edt_password: (Password)")
                && screen.contains("button btn_chk_pin: Login"));
    }

    @Test
    public void enquiryFalseHidesTheRegisterButton() throws Exception {
        host.standIn.data.getJSONObject("package").put("ENQUIRY", "FALSE");
        host.launch(Z0_UserPin.class);

        assertEquals(View.GONE, host.view("btn_wthot_pin").getVisibility());
        assertEquals(View.GONE, host.view("txtDntPinMsg").getVisibility());
    }

    @Test
    public void withoutTheStandInTheLoginFormStillShows() throws Exception {
        host.stop();
        // Built with false, the host runs without host.standIn, so no package details arrive:
        // there is no logo, and cid stays at its default of 0.
        host = new AppHost(false);
        host.launch(Z0_UserPin.class);

        assertTrue(host.top() instanceof Z0_UserPin);
        assertFalse(AppHost.shows((ImageView) host.view("logo")));
        assertEquals(0, prefs().getInt("cid", 0));
        assertTrue(host.view("btn_chk_pin").isShown());
    }
}
