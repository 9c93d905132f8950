/*
 * The app's host on this machine: under Robolectric it does what Android does for the app. It
 * starts the web-service stand-in (stubs/server) and points the JVM's http.proxyHost and
 * http.proxyPort at it, launches activities, brings up the activities and services the app starts,
 * runs the app's background work and main-thread messages until it is quiet, and reads the screen
 * back as text. The start command (Start) and the tests drive the app through it.
 */
package quavadex.start;

import quavadex.ProgramFiles.Y_SystemInfo;
import standin.WebServiceStandIn;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    /** Null when the host was started without the stand-in. */
    public final WebServiceStandIn standIn;
    /** The activities on the back stack, top last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    int toastsSeen;

    /**
     * Starts the stand-in, or with withStandIn false points the app at a closed port, and resets
     * the app's static state as a new process would have it.
     */
    public AppHost(boolean withStandIn) throws Exception {
        standIn = withStandIn ? new WebServiceStandIn(0) : null;
        int port;
        if (standIn != null) {
            port = standIn.port();
        } else {
            ServerSocket closed = new ServerSocket(0);
            port = closed.getLocalPort();
            closed.close();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        newProcess();
    }

    /** Ends every activity and resets the app's static state, as when Android starts the app anew. */
    public void newProcess() {
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        settle();
        new Y_SystemInfo().ClearAllGlobalVariables();
        Y_SystemInfo.context = null;
        Y_SystemInfo.sqLiteDatabase = null;
        Y_SystemInfo.sharedPreferences = null;
    }

    /** Ends the app's process, as Android does with an app in the background, and taps notification n that it posted. */
    public void tapNotification(int n) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(n - 1).contentIntent).getSavedIntent();
        newProcess();
        stack.add(Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup());
        settle();
    }

    public void stop() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** Launches an activity as the launcher does, then lets the app settle. */
    public Activity launch(Class<? extends Activity> screen) {
        stack.add(Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup());
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs background work and main-thread messages, starts the activities and services the app
     * asked for and drops finished activities, until nothing is left to do.
     */
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        long giveUp = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 3; ) {
            if (System.currentTimeMillis() > giveUp) {
                throw new IllegalStateException("The app is still busy after a minute");
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = !backgroundIdle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                if (intent.getComponent() == null) {
                    continue;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> c : stack) {
                        c.get().finish();
                    }
                }
                stack.add(Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup());
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
                if (c.get().isFinishing()) {
                    busy = true;
                    stack.remove(c);
                    if (!c.get().isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                }
            }
            // Quiet counts only across pauses, so a task handed to a thread that has not begun it yet is waited for.
            quiet = busy ? 0 : quiet + 1;
            sleep(15);
        }
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when no AsyncTask and no plain thread of the app is running. */
    static boolean backgroundIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return false;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-") && t.isAlive()) {
                return false;
            }
        }
        return true;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets the device clock run on, for timers and countdowns. */
    public void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    // ---- input

    /** A view of the dialog on screen, else of the top activity, by resource id name or text. */
    public View view(String idOrText) {
        Dialog dialog = dialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), idOrText);
        return found != null ? found : find(top().getWindow().getDecorView(), idOrText);
    }

    View find(View root, String idOrText) {
        // A number is a view id that the app set in code, such as a feedback question's comment field.
        int id = idOrText.matches("[0-9]+") ? Integer.parseInt(idOrText) : top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(idOrText) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), idOrText);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps a field by its id, or with "dialog" the field of the dialog on screen, and types text into it. */
    public void type(String id, String text) {
        EditText field = (EditText) (id.equals("dialog") ? field(dialog().getWindow().getDecorView()) : view(id));
        field.requestFocus();
        field.setText(text);
        settle();
    }

    static EditText field(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText e = field(((ViewGroup) root).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    public void click(String idOrText) {
        View v = view(idOrText);
        if (v == null) {
            throw new IllegalArgumentException("Nothing on screen is called " + idOrText);
        }
        v.performClick();
        settle();
    }

    /** Taps row n, counted from 1, of the list or grid on screen. */
    public void item(int n) {
        AdapterView<?> list = adapterView(top().getWindow().getDecorView());
        View row = list.getAdapter().getView(n - 1, null, list);
        if (!list.performItemClick(row, n - 1, list.getAdapter().getItemId(n - 1))) {
            row.performClick();
        }
        settle();
    }

    AdapterView<?> adapterView(View root) {
        if (root instanceof AbsListView && root.isShown()) {
            return (AdapterView<?>) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdapterView<?> v = adapterView(((ViewGroup) root).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Chooses entry n, counted from 1, of a spinner. */
    public void select(String id, int n) {
        ((Spinner) view(id)).setSelection(n - 1);
        settle();
    }

    /** The action bar's "help" item or its "home" (up) arrow. */
    public void menu(String item) {
        int id = item.equals("home") ? android.R.id.home : top().getResources().getIdentifier(item, "id", top().getPackageName());
        top().onOptionsItemSelected(new RoboMenuItem(id));
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Pulls the list on screen down, as a swipe does. */
    public void swipe() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view("activity_main_swipe_refresh_layout");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    /** The newest dialog showing over the top activity, other than a progress dialog, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top() && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses a dialog button by its text. */
    public void dialogButton(String text) {
        Dialog dialog = dialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button b = dialog instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                    : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which) : null;
            if (b != null && b.getText().toString().equalsIgnoreCase(text)) {
                b.performClick();
                settle();
                return;
            }
        }
        click(text);
    }

    // ---- output

    /** What the screen shows: the title, each visible text, image, field and list row, a dialog and a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName());
        if (top() instanceof AppCompatActivity && ((AppCompatActivity) top()).getSupportActionBar() != null
                && ((AppCompatActivity) top()).getSupportActionBar().isShowing()) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) top()).getSupportActionBar();
            out.append("  [").append(bar.getTitle()).append(bar.getSubtitle() != null ? " | " + bar.getSubtitle() : "").append("]");
        }
        out.append('\n');
        describe(top().findViewById(android.R.id.content), out, "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("  -- dialog\n");
            describe(dialog.getWindow().getDecorView(), out, "    ");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("  -- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    void describe(View v, StringBuilder out, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = (v.getId() >>> 24) == 0x7f ? nameOf(v) : "";
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            // A field in a TextInputLayout shows the layout's hint.
            CharSequence hint = e.getParent().getParent() instanceof TextInputLayout ? ((TextInputLayout) e.getParent().getParent()).getHint() : e.getHint();
            out.append(indent).append("field ").append(id.isEmpty() && v.getId() > 0 ? "" + v.getId() : id).append(": ").append(e.getText().length() > 0 ? e.getText() : "(" + hint + ")")
                    .append(e.getError() != null ? "  ! " + e.getError() : "").append('\n');
        } else if (v instanceof Button) {
            out.append(indent).append("button ").append(id).append(": ").append(((Button) v).getText())
                    .append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " (checked)" : "").append('\n');
        } else if (v instanceof TextView) {
            if (((TextView) v).getText().length() > 0 || ((TextView) v).getError() != null) {
                out.append(indent).append(((TextView) v).getText().toString().replace("\n", "\n" + indent + "  "))
                        .append(((TextView) v).getError() != null ? "  ! " + ((TextView) v).getError() : "").append('\n');
            }
        } else if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            out.append(indent).append("web page ").append(id).append(": ").append(web.getLastLoadDataWithBaseURL() != null
                    ? web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()
                    : String.valueOf(web.getLastLoadedUrl())).append('\n');
        } else if (v instanceof ImageView && !id.isEmpty()) {
            out.append(indent).append("image ").append(id).append(shows((ImageView) v) ? ": shown" : ": empty").append('\n');
        } else if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.append(indent).append("list ").append(id).append(": ").append(list.getAdapter().getCount()).append(" rows\n");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows on screen are read as they are; the others are made by the adapter.
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                StringBuilder row = new StringBuilder();
                describe(shown != null ? shown : list.getAdapter().getView(i, null, (ViewGroup) list), row, "");
                out.append(indent).append(i + 1).append(". ").append(row.toString().trim().replaceAll("\\s*\n\\s*", " | ")).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }
    }

    /** An image view shows something unless it holds no drawable or a bitmap drawable without a bitmap. */
    public static boolean shows(ImageView v) {
        return v.getDrawable() != null && !(v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() == null);
    }

    String nameOf(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
