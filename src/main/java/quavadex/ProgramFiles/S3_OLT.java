/*
 * Runs an online test over the questions stored in testquestion for the test id kept in the
 * preferences. onCreate loads the qnos and the JSON texts in qno order, derives each question's
 * subject, and marks the test attempted in testparam. It then opens either the first section or
 * question 0, and starts the overall countdown. show moves between questions after keep_time has
 * credited the seconds spent, while option taps and Review write ans_txt and qstatus to the row
 * keyed by testid and qno. The overall timer writes the remaining milliseconds back on each tick,
 * so a reopened test resumes with the time it had left.
 */
package quavadex.ProgramFiles;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * The online test: the downloaded questions of testquestion one at a time. Each answer, its status
 * and the seconds spent on it are kept in testquestion, and the time left in testparam. Submit, or
 * the time running out, sends the answers with Y_Save_OLT_OMR_FDBK. When HmpSectionTimeTemp holds
 * a time for each subject of the questions, each subject's questions form a section, open alone
 * for its minutes.
 */
public class S3_OLT extends AppCompatActivity {

    /**
     * These are parallel lists indexed by position: qnos holds the qno of each question's JSON
     * text in questions, and subjects holds its QFULSUB, while sections holds the distinct
     * subjects in the order they first appear.
     */
    ArrayList<String> qnos = new ArrayList<String>();
    ArrayList<String> questions = new ArrayList<String>();
    ArrayList<String> subjects = new ArrayList<String>();
    ArrayList<String> sections = new ArrayList<String>();
    /**
     * current is the position shown and section is the open section; both stay -1 until something
     * is shown, and section stays -1 in a test without sections, which lets show move freely.
     */
    int current = -1, section = -1;
    /**
     * elapsedRealtime is used, so changes to the wall clock do not alter the seconds credited by
     * keep_time.
     */
    long shownAt;
    /**
     * Set while show rebuilds the options, so that its own setChecked calls are not saved as
     * answers by the listener.
     */
    boolean showing;
    CountDownTimer timer, sectionTimer;
    TextView txtTimer, txtQSub, txtQuestion;
    RadioGroup rgOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = S3_OLT.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.s3_olt);

        Y_SystemInfo.v_test_id = Y_SystemInfo.sharedPreferences.getString("test_id", "");
        Y_SystemInfo.v_test_name = Y_SystemInfo.sharedPreferences.getString("test_name", "");
        Y_SystemInfo.v_test_type = Y_SystemInfo.sharedPreferences.getString("test_type", "");
        Y_SystemInfo.actionBar = getSupportActionBar();
        Y_SystemInfo.constant_data_file.set_ActionBar("Online Test", Y_SystemInfo.v_test_name);

        txtTimer = (TextView) findViewById(R.id.txtTimer);
        txtQSub = (TextView) findViewById(R.id.txtQSub);
        txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        rgOptions = (RadioGroup) findViewById(R.id.rgOptions);

        Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select qno, response_data from testquestion where testid=? order by qno",
                new String[]{Y_SystemInfo.v_test_id});
        while (cursor.moveToNext()) {
            qnos.add(cursor.getString(0));
            questions.add(cursor.getString(1));
        }
        cursor.close();
        try {
            for (String question : questions) {
                // Each question text is expected as {"ONLINE TEST QUESTIONS":[{...}]}; only the
                // first element is read.
                String subject = new JSONObject(question).getJSONArray("ONLINE TEST QUESTIONS").getJSONObject(0).getString("QFULSUB");
                subjects.add(subject);
                if (!sections.contains(subject)) {
                    sections.add(subject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The test counts as attempted from here on; its start time is kept for the upload.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        // ifnull keeps the first start time, so reopening the test does not reset ExStTime, while
        // test_attempt is set to '1' on every open.
        Y_SystemInfo.sqLiteDatabase.execSQL("Update testparam set test_attempt='1', ExStTime=ifnull(ExStTime,?) where testid=?",
                new Object[]{now, Y_SystemInfo.v_test_id});
        cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select timeleft, ExStTime from testparam where testid=?", new String[]{Y_SystemInfo.v_test_id});
        long timeLeft = 0;
        if (cursor.moveToFirst()) {
            // timeleft holds milliseconds as text. If there is no row, timeLeft stays 0, and a
            // CountDownTimer of 0 calls onFinish at once, which submits.
            timeLeft = Long.parseLong(cursor.getString(0));
            Y_SystemInfo.v_ExStTime = cursor.getString(1);
        }
        cursor.close();

        rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck in show reports checkedId -1, so that case is skipped along with any
                // programmatic check.
                if (!showing && checkedId != -1) {
                    // A question marked for review keeps that mark once it is answered:
                    // REVIEWBLANK or REVIEWANS becomes REVIEWANS, and any other status becomes
                    // ANSWERED.
                    String status = get_answer("qstatus").startsWith("REVIEW") ? "REVIEWANS" : "ANSWERED";
                    // The saved answer is the option's tag letter, so the second option is saved
                    // as "B".
                    save_answer(((RadioButton) group.findViewById(checkedId)).getTag().toString(), status);
                }
            }
        });
        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // show ignores positions out of range and, in a sectioned test, positions of other
                // sections, so Prev on the first question does nothing.
                show(current - 1);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                show(current + 1);
            }
        });
        findViewById(R.id.btnReview).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (current < 0) {
                    return;
                }
                String answer = get_answer("ans_txt");
                // Review keeps the current answer and marks it REVIEWANS, or REVIEWBLANK when
                // ans_txt is empty, before moving on.
                save_answer(answer, answer.length() > 0 ? "REVIEWANS" : "REVIEWBLANK");
                show(current + 1);
            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submit();
            }
        });

        // Sections apply only when the keys of the time map equal the set of subjects. Subjects
        // {Physics, Maths} with times for both give two timed sections, while a map that lacks
        // Maths gives one unsectioned test.
        if (!Y_SystemInfo.HmpSectionTimeTemp.isEmpty() && Y_SystemInfo.HmpSectionTimeTemp.keySet().equals(new HashSet<String>(sections))) {
            open_section(0);
        } else {
            show(0);
        }
        // The overall timer runs alongside any section timer, and its end submits even while a
        // section is open.
        timer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // a sectioned test shows its section's time instead
                if (sectionTimer == null) {
                    show_time_left(millisUntilFinished);
                }
                // The write on each tick (one second) is what lets a reopened test resume with the
                // time it had left.
                Y_SystemInfo.sqLiteDatabase.execSQL("Update testparam set timeleft=? where testid=?",
                        new Object[]{"" + millisUntilFinished, Y_SystemInfo.v_test_id});
            }

            @Override
            public void onFinish() {
                txtTimer.setText("Time Over");
                submit();
            }
        }.start();
    }

    /**
     * column is placed directly into the SQL text, so it must be a column name of testquestion;
     * current must be at least 0.
     */
    String get_answer(String column) {
        Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select " + column + " from testquestion where testid=? and qno=?",
                new String[]{Y_SystemInfo.v_test_id, qnos.get(current)});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    void save_answer(String answer, String status) {
        Y_SystemInfo.sqLiteDatabase.execSQL("Update testquestion set ans_txt=?, qstatus=? where testid=? and qno=?",
                new Object[]{answer, status, Y_SystemInfo.v_test_id, qnos.get(current)});
    }

    /** Adds the seconds since the current question was shown to its qtime. */
    void keep_time() {
        if (current >= 0) {
            // Integer division drops the fraction, so 12.7 seconds on a question adds 12.
            long seconds = (SystemClock.elapsedRealtime() - shownAt) / 1000;
            Y_SystemInfo.sqLiteDatabase.execSQL("Update testquestion set qtime=qtime+? where testid=? and qno=?",
                    new Object[]{seconds, Y_SystemInfo.v_test_id, qnos.get(current)});
        }
    }

    void show_time_left(long millis) {
        // For example, 754000 ms shows as "Time Left 12:34".
        txtTimer.setText(String.format("Time Left %02d:%02d", millis / 60000, millis / 1000 % 60));
    }

    /** Opens section s at its first question for its minutes; the last section's end submits the test. */
    void open_section(int s) {
        if (s >= sections.size()) {
            txtTimer.setText("Time Over");
            submit();
            return;
        }
        section = s;
        // indexOf finds the first question of the section's subject in qno order, so if Maths
        // starts at position 10, open_section on Maths shows question 11.
        show(subjects.indexOf(sections.get(s)));
        // The map holds minutes as text, so "20" gives 20 × 60000 = 1,200,000 ms.
        sectionTimer = new CountDownTimer(Long.parseLong(Y_SystemInfo.HmpSectionTimeTemp.get(sections.get(s)).trim()) * 60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show_time_left(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Each section's end opens the next one; past the last, open_section submits.
                open_section(section + 1);
            }
        }.start();
    }

    /** Shows question i, its subject and its options, with the kept answer checked; in a sectioned test, of the open section only. */
    void show(int i) {
        // && binds tighter than ||, so the section test applies only once a section is open.
        if (i < 0 || i >= qnos.size() || section >= 0 && !subjects.get(i).equals(sections.get(section))) {
            return;
        }
        // keep_time credits the outgoing question before current changes.
        keep_time();
        current = i;
        shownAt = SystemClock.elapsedRealtime();
        try {
            JSONObject question = new JSONObject(questions.get(i)).getJSONArray("ONLINE TEST QUESTIONS").getJSONObject(0);
            txtQSub.setText("Question " + (i + 1) + " of " + qnos.size() + "  |  " + question.getString("QFULSUB"));
            txtQuestion.setText(question.getString("QUESTION"));
            String answer = get_answer("ans_txt");
            showing = true;
            // The group is cleared before the buttons are rebuilt, because the ids 1, 2, … are
            // reused for every question.
            rgOptions.clearCheck();
            rgOptions.removeAllViews();
            // Options are read as OP1, OP2, … until the first missing key, and tagged A, B, … so
            // the letters match the saved answers.
            for (int n = 1; question.has("OP" + n); n++) {
                RadioButton rb = new RadioButton(this);
                rb.setId(n);
                rb.setTag("" + (char) ('A' + n - 1));
                rb.setText(rb.getTag() + ". " + question.getString("OP" + n));
                rgOptions.addView(rb);
                // The button is checked after it is added, so the group tracks it; showing keeps
                // this from being saved.
                rb.setChecked(rb.getTag().equals(answer));
            }
            showing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends every answer with its status and time; on MSG "true" the test is SUBMITTED. */
    void submit() {
        keep_time();
        // Resetting shownAt stops the same seconds from being credited again if submit runs again,
        // as it can after a failed upload.
        shownAt = SystemClock.elapsedRealtime();
        // These four parallel lists are refilled with one entry per question in qno order before
        // the upload call.
        Y_SystemInfo.arr_saved_qid.clear();
        Y_SystemInfo.arr_saved_ans.clear();
        Y_SystemInfo.qstatus.clear();
        Y_SystemInfo.qtime.clear();
        Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select qno, ans_txt, qstatus, qtime from testquestion where testid=? order by qno",
                new String[]{Y_SystemInfo.v_test_id});
        while (cursor.moveToNext()) {
            Y_SystemInfo.arr_saved_qid.add(cursor.getString(0));
            Y_SystemInfo.arr_saved_ans.add(cursor.getString(1));
            Y_SystemInfo.qstatus.add(cursor.getString(2));
            Y_SystemInfo.qtime.add(cursor.getString(3));
        }
        cursor.close();
        Y_SystemInfo.v_start_data = Y_SystemInfo.v_ExStTime;
        Y_SystemInfo.v_ExEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
        Y_SystemInfo.progressDialog.setMessage("Submitting...");
        String reply = new Y_Save_OLT_OMR_FDBK().call_api();
        Y_SystemInfo.progressDialog.dismiss();
        try {
            // The reply is expected as {"UploadAns2057":[{"MSG":...,"RESULT":...,"LOGERR":...}]}.
            JSONObject post = new JSONObject(reply).getJSONArray("UploadAns2057").getJSONObject(0);
            if (post.getString("MSG").equalsIgnoreCase("true")) {
                // The timers are cancelled only on success, so after a failed submit the countdown
                // keeps running and its end tries again.
                if (timer != null) {
                    timer.cancel();
                }
                if (sectionTimer != null) {
                    sectionTimer.cancel();
                }
                Y_SystemInfo.constant_data_file.SaveFinalTest("1");
                // S1_Test reads lockedexid from the preferences, so it is cleared there too.
                Y_SystemInfo.LockedEXID = "";
                Y_SystemInfo.sharedPreferences.edit().putString("lockedexid", "").commit();
                Y_SystemInfo.constant_data_file.SHOWALERTONFINALSUBMIT("Test Submitted", post.getString("RESULT"));
            } else {
                new Y_SystemInfo().SHOWALERT("Submit", post.getString("MSG"));
                if (!post.getString("LOGERR").equalsIgnoreCase("true")) {
                    Y_SystemInfo.v_log_err = post.getString("LOGERR");
                }
            }
        } catch (Exception e) {
            // A reply that is not the expected JSON shows the no-fresh toast and leaves the test
            // open.
            Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than help, including the up arrow, goes to showAlertTest; returning true
        // keeps the default up navigation from running.
        if (item.getItemId() == R.id.help) {
            Y_SystemInfo.constant_data_file.ts_instruction();
        } else {
            Y_SystemInfo.constant_data_file.showAlertTest();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back alone never closes the test.
        Y_SystemInfo.constant_data_file.showAlertTest();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timers stops their callbacks from writing to the database or the views
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (sectionTimer != null) {
            sectionTimer.cancel();
        }
        super.onDestroy();
    }
}
