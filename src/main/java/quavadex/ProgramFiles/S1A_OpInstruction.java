/*
 * Shows the test guide, taken as HTML from GetInfoMatter, with the current test's name as the
 * action bar subtitle. Its Next button opens S2_TestInstr and finishes this screen, so the guide
 * leaves the back stack.
 */
package quavadex.ProgramFiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * The test guide (TESTGUIDE_MATTER) shown before a test's instructions; its button opens
 * S2_TestInstr.
 */
public class S1A_OpInstruction extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = S1A_OpInstruction.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.s1a_opinstruction);

        Y_SystemInfo.actionBar = getSupportActionBar();
        // test_name was written to the preferences by S1_Test.ServerContentRecieved before it
        // opened this screen.
        Y_SystemInfo.constant_data_file.set_ActionBar("Test Guide", Y_SystemInfo.sharedPreferences.getString("test_name", ""));

        TextView txtGuide = (TextView) findViewById(R.id.txtGuide);
        // Html.fromHtml turns the markup stored under TESTGUIDE_MATTER into styled text.
        txtGuide.setText(Html.fromHtml(Y_SystemInfo.constant_data_file.GetInfoMatter("TESTGUIDE_MATTER")));

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(S1A_OpInstruction.this, S2_TestInstr.class));
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(), "TestGuide");
        // The up arrow closes the screen after the help call has seen the same item id.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back passes the home id to open_help_dialog, just as the up arrow does, and then closes
        // without calling super.
        Y_SystemInfo.constant_data_file.open_help_dialog(android.R.id.home, "TestGuide");
        finish();
    }
}
