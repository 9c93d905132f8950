package quavadex.ProgramFiles;

import quavadex.start.AppHost;

import android.content.SharedPreferences;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each test starts the app's host with a fresh stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost(true);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Logs in with the stand-in's user from the login screen and enters the home grid. */
    void login() {
        host.launch(Z0_UserPin.class);
        host.type("edt_pin", "student1");
        host.type("edt_password", "pass123");
        host.click("btn_chk_pin");
        host.click("btnEnter");
    }

    /** Taps the home tile with this title. */
    void tile(String title) {
        host.item(java.util.Arrays.asList(Y_SystemInfo.arr_navMenuTitle).indexOf(title) + 1);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first column of the first row, or null. */
    static String query(String sql, String... args) {
        Cursor c = Y_SystemInfo.sqLiteDatabase.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** The text on screen, list rows and dialog included. */
    String screen() {
        return host.screen();
    }
}
