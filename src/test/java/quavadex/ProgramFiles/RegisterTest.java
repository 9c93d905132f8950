/*
 * Walks the registration path from Z0_UserPin through Z1A_Register and Z3_Mobile and checks what
 * host.standIn.registrations receives. It also checks the field rules that keep an incomplete form
 * from being sent.
 */
package quavadex.ProgramFiles;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTest {

    @Test
    public void aRegistrationIsSentWithTheMobileNumberAndKept() throws Exception {
        host.launch(Z0_UserPin.class);
        host.click("btn_wthot_pin");
        assertTrue(host.top() instanceof Z1A_Register);
        // The first hint is the first entry of the stored label list.
        assertEquals("Student Name", ((TextInputLayout) host.view("textInputLayout1")).getHint().toString());
        assertEquals(3, ((Spinner) host.view("spinner_Class")).getAdapter().getCount());

        host.type("edit_name", "Ravi Kumar");
        host.type("edit_institute", "City School");
        host.type("edit_city", "Pune");
        host.select("spinner_Class", 2);
        host.click("next_btn");
        assertTrue(host.top() instanceof Z3_Mobile);

        host.type("edt_mobile", "9811122233");
        host.click("btn_register");
        // A registration that is sent returns to the login screen, with the reply's registration
        // number in the toast.
        assertTrue(host.top() instanceof Z0_UserPin);
        assertTrue(toast(), toast().startsWith("Registration R1001 received."));
        assertEquals("Ravi Kumar", host.standIn.registrations.getJSONObject(0).getString("NAME"));
        assertEquals("11", host.standIn.registrations.getJSONObject(0).getString("COURSE"));
        assertEquals("9811122233", host.standIn.registrations.getJSONObject(0).getString("MOB"));
    }

    @Test
    public void emptyFieldsNoCourseAndAShortNumberAreMarked() throws Exception {
        // With no logo stored the button asks for the package details again before registering.
        host.standIn.data.getJSONObject("package").put("LOGO", "");
        host.launch(Z0_UserPin.class);
        host.click("btn_wthot_pin");
        assertEquals(2, host.standIn.calls.stream().filter("getPkgDetails2054"::equals).count());
        host.click("next_btn");
        // Next with every field blank marks the name field.
        assertEquals("Field cannot be left blank", ((EditText) host.view("edit_name")).getError().toString());

        host.type("edit_name", "Ravi Kumar");
        host.type("edit_institute", "City School");
        host.type("edit_city", "Pune");
        host.click("next_btn");
        // With the fields filled but no class chosen, the spinner still shows its Class prompt and
        // the form stays on Z1A_Register.
        assertEquals("Class", ((TextView) ((Spinner) host.view("spinner_Class")).getSelectedView()).getText().toString());
        assertTrue(host.top() instanceof Z1A_Register);

        host.select("spinner_Class", 3);
        host.click("next_btn");
        host.type("edt_mobile", "98111");
        host.click("btn_register");
        // A five-digit number is refused before MobSaveRegister6Para is called.
        assertEquals("Enter a 10 digit Mobile Number", ((EditText) host.view("edt_mobile")).getError().toString());
        assertFalse(host.standIn.calls.contains("MobSaveRegister6Para"));

        // Back from the mobile screen goes to Z0_UserPin rather than to Z1A_Register.
        host.back();
        assertTrue(host.top() instanceof Z0_UserPin);
    }
}
