/*
 * Shows the welcome screen after a login: the matter text comes from constant_data_file as HTML,
 * and Async_Z1_Home starts with v_text_1 set to "fromLoginScreen". The button opens X_Home and
 * finishes this screen.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_Z1_Home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Welcome screen after a login. Async_Z1_Home, run with "fromLoginScreen", writes the greeting
 * into textView1; the button enters the home grid.
 */
public class Z5_Enter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = Z5_Enter.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.z5_enter);
        getSupportActionBar().hide();

        // Put in a static field so the background task, which gets no arguments, can reach the
        // greeting view.
        Y_SystemInfo.textView1 = (TextView) findViewById(R.id.txtWelcome);
        TextView txtMatter = (TextView) findViewById(R.id.txtMatter);
        txtMatter.setText(Html.fromHtml(Y_SystemInfo.constant_data_file.GetInfoMatter("ENTER_MATTER")));

        Y_SystemInfo.v_text_1 = "fromLoginScreen";
        Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
        Y_SystemInfo.progressDialog.setMessage("Please wait...");
        new Async_Z1_Home();

        Button btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here keeps Back on the home grid from returning to this screen.
                startActivity(new Intent(Z5_Enter.this, X_Home.class));
                finish();
            }
        });
    }
}
