/*
 * Shows a web player for the chosen video above a chat list that the user can refresh or post to.
 * onCreate puts the player, list, text box and swipe layout into static fields of Y_SystemInfo.
 * fetch_chat then starts the fetch task. display_data reads the stored reply row and draws it into
 * that shared list. Sending puts the trimmed text in VdoChatResp before Async_VideoChatResp is
 * created, then fetches again. The views sit in static fields, so whichever screen ran onCreate
 * last owns them.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_VideoChatResp;
import quavadex.ApiFile.Async_VidoChatFatch;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Plays the chosen video (G_PLAYERURL) and shows its chat. Async_VidoChatFatch keeps the chat in
 * VideoChatResponse and calls display_data on a new instance, so that works only on the static
 * state in Y_SystemInfo.
 */
public class C0_Video extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is stored first because the dialogs, toasts and adapters in this file are
        // built from Y_SystemInfo.context rather than from this.
        Y_SystemInfo.context = C0_Video.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.c0_video);

        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar(Y_SystemInfo.v_VideoNm, "");

        Y_SystemInfo.webView = (WebView) findViewById(R.id.videoView);
        // The player page is given JavaScript before loadUrl, so the first load already runs with
        // it.
        Y_SystemInfo.webView.getSettings().setJavaScriptEnabled(true);
        Y_SystemInfo.webView.loadUrl(Y_SystemInfo.G_PLAYERURL);

        Y_SystemInfo.messages_view = (ListView) findViewById(R.id.messages_view);
        Y_SystemInfo.editText1 = (EditText) findViewById(R.id.edtChat);
        // Created if absent, so display_data's query finds the table even before any chat has been
        // stored.
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS VideoChatResponse(response_data VARCHAR);");

        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);
        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetch_chat();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a message of only spaces counts as empty and is refused with an
                // error on the box instead of being sent.
                String text = Y_SystemInfo.editText1.getText().toString().trim();
                if (text.length() == 0) {
                    Y_SystemInfo.editText1.setError("Field cannot be empty");
                    return;
                }
                // The message reaches Async_VideoChatResp only through this static field, so the
                // field is set before the task is created.
                Y_SystemInfo.VdoChatResp = text;
                Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                Y_SystemInfo.progressDialog.setMessage("Please Wait...");
                new Async_VideoChatResp();
                // The box and any earlier error are cleared right after the send starts, leaving
                // the box ready for the next message.
                Y_SystemInfo.editText1.setText("");
                Y_SystemInfo.editText1.setError(null);
                // Tasks run one after another, so this fetch already sees the message sent above.
                fetch_chat();
            }
        });

        fetch_chat();
        new Y_SystemInfo().MemberInfo((TextView) findViewById(R.id.txtMemberInfo));
    }

    void fetch_chat() {
        Y_SystemInfo.v_vdochatFatchCall = "C0_Video";
        // The caller tag "C0_Video" and a new dialog on the current context are set before the
        // task is created. The dialog is not shown here.
        Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
        new Async_VidoChatFatch();
    }

    /** Lists the messages of the stored GetAllVideosChat reply as "name: message". */
    public void display_data() {
        try {
            Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select response_data from VideoChatResponse", null);
            ArrayList<String> messages = new ArrayList<String>();
            // Only the first stored row is read. With no row, messages stays empty and the list
            // below is still replaced with an empty adapter, which clears the old chat.
            if (cursor.moveToFirst()) {
                JSONArray array = new JSONObject(cursor.getString(0)).getJSONArray("GetAllVideosChat");
                // When element 0's MSG is "true" in any case, every element, element 0 included,
                // is a message. Any other MSG is shown as a toast and the list ends up empty. An
                // empty array throws here; the exception is only logged and the list stays as it
                // was.
                if (array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each line is SNM, a colon and CHAT, so SNM "A1" with CHAT "hi" gives
                        // "A1: hi".
                        messages.add(array.getJSONObject(i).getString("SNM") + ": " + array.getJSONObject(i).getString("CHAT"));
                    }
                } else {
                    Toast.makeText(Y_SystemInfo.context, array.getJSONObject(0).getString("MSG"), Toast.LENGTH_LONG).show();
                }
            }
            cursor.close();
            Y_SystemInfo.messages_view.setAdapter(new ArrayAdapter<String>(Y_SystemInfo.context, android.R.layout.simple_list_item_1, messages));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
