/*
 * Shows the cached subject list for the current course and lets the user pick a subject to open in
 * U1_Course. onCreate opens the SQLite table subjectcourse and calls show_data, which loads the
 * stored JSON response into Y_SystemInfo.v_responseSubjectCourse. display_data then parses it into
 * the shared id and name lists, and populate_listview binds them to CustomAdapter. Swiping down
 * calls call_api, which starts Async_SubjectCourse when a network is available and otherwise falls
 * back to the cached rows. All state is kept in static Y_SystemInfo fields shared across
 * activities.
 */
package quavadex.ProgramFiles;

import quavadex.ApiFile.Async_SubjectCourse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class U0_SubjectCourse extends AppCompatActivity
{
    TextView txtSubNM;
    Spinner ddlMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.v_sname = Y_SystemInfo.sharedPreferences.getString("username", "");
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType",""));
        setContentView(R.layout.u0_layout_subjectcourse);

        Y_SystemInfo.context = U0_SubjectCourse.this;
        Y_SystemInfo.v_ActiveCourseBtn = null;

        Y_SystemInfo.actionBar = getSupportActionBar();
        // The stored course name is compared with the literal text "null", so a course saved as
        // that string gets the plain "Course" title instead of "Course: null".
        if(!Y_SystemInfo.v_SCOURSENM.equalsIgnoreCase("null")){
            Y_SystemInfo.constant_data_file.set_ActionBar("Course: "+Y_SystemInfo.v_SCOURSENM, "");
        }else{
            Y_SystemInfo.constant_data_file.set_ActionBar("Course", "");
        }

        Y_SystemInfo.U0SubjectCourseLstView = (ListView) findViewById(R.id.U0SubjectCourseListView);

        // The member identifiers are reloaded from preferences on every create, so later static
        // reads see the values of the logged-in user.
        Y_SystemInfo.v_cid= Y_SystemInfo.sharedPreferences.getInt("cid", 0);
        Y_SystemInfo.v_mid = Y_SystemInfo.sharedPreferences.getString("mid","");
        Y_SystemInfo.v_pin= Y_SystemInfo.sharedPreferences.getString("pin","");

        txtSubNM = (TextView) findViewById(R.id.txtSubNM);

        // The table is created before show_data runs, so the first query on a fresh install finds
        // an empty table and does not throw.
        Y_SystemInfo.sqLiteDatabase = Y_SystemInfo.context.openOrCreateDatabase("eduapp_database",Y_SystemInfo.context.MODE_PRIVATE, null);
        //create subjectcourse table
        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS subjectcourse(subid VARCHAR, subnm VARCHAR, response_data VARCHAR);");
        Y_SystemInfo.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // Set blue and green colors on the progress indicator.
        Y_SystemInfo.mSwipeRefreshLayout.setColorSchemeResources(R.color.SWIPE1_BLUE, R.color.SWIPE1_GREEN);

        Y_SystemInfo.mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh() {
                        call_api();
                    }
                }
        );

        // The cached list is shown immediately on create; a network refresh happens only when the
        // user swipes.
        show_data();

        TextView txtMemberInfo = (TextView) findViewById(R.id.txtMemberInfo);
        Y_SystemInfo g = new Y_SystemInfo();
        g.MemberInfo(txtMemberInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =getMenuInflater();

        inflater.inflate(R.menu.menu_help_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Y_Constant_Data_File f = new Y_Constant_Data_File();
        // The home button and every other item fall through to open_help_dialog, which gets the
        // item id and decides for itself what to show.
        if (item.getItemId()==android.R.id.home)
        {
            f.getCount(Y_SystemInfo.v_HOMESECTION);
        }

        Y_SystemInfo.constant_data_file.open_help_dialog(item.getItemId(),"CourseSubject");

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the list on swipe. When offline it re-renders the cached data, stops the spinner
     * that the swipe started, and shows a toast. The progress dialog is created here but not
     * shown.
     */
    void call_api()
    {
        try
        {
            //check network connection
            if(Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context))
            {
                //create object to display loading progress
                Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                Y_SystemInfo.progressDialog.setMessage("Please Wait...");

                // This flag is set before Async_SubjectCourse is constructed, so it is already in
                // place when that constructor runs.
                Y_SystemInfo.v_CallSubjectApiSwip = "CallSubjectApiSwip";

                //call api for subject course list
                new Async_SubjectCourse();
            }
            else
            {
                show_data();
                Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cached response and passes it to display_data. When the table is empty it clears
     * the list and tells the user to swipe to refresh.
     */
    void show_data()
    {
        try
        {
            //query to view data ordered by subject name
            Cursor sqliteCursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select * from subjectcourse order by subnm", null);
            //check Subject table count to check data
            if (sqliteCursor.getCount() > 0)
            {
                // Only the last row survives the loop. With rows for subjects "Art" and "Math",
                // the response of "Math" is the one kept, because rows are ordered by subnm.
                while(sqliteCursor.moveToNext())
                {
                    //keep the stored response
                    Y_SystemInfo.v_responseSubjectCourse = sqliteCursor.getString(sqliteCursor.getColumnIndex("response_data"));
                }

                display_data();
                sqliteCursor.close();
            }
            else
            {
                sqliteCursor.close();
                Y_SystemInfo.U0SubjectCourseLstView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses v_responseSubjectCourse into the shared id and name lists. Parse errors, including an
     * empty GETSUBJECTS_2054 array where index 0 does not exist, end in the catch, which stops the
     * spinner and shows the no-record toast.
     */
    public void display_data()
    {
        try
        {
            //clear all arraylist
            Y_SystemInfo.v_arr_SUBCOURSEID.clear();
            Y_SystemInfo.v_arr_SUBCOURSENM.clear();

            //check response value
            if (!Y_SystemInfo.v_responseSubjectCourse.equalsIgnoreCase(""))
            {
                JSONObject parantObject = new JSONObject(Y_SystemInfo.v_responseSubjectCourse);

                JSONArray jsonArray = parantObject.getJSONArray("GETSUBJECTS_2054");

                //check response status
                JSONObject childjsonobject = jsonArray.getJSONObject(0);
                // The status is read only from the first element, but the loop below starts at
                // index 0, so that element's SUBID and SUBNM are also listed.
                if (childjsonobject.getString("MSG").equalsIgnoreCase("true"))
                {
                    //for loop for json data
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        //get object for every loop
                        JSONObject subjectObject = jsonArray.getJSONObject(i);

                        Y_SystemInfo.v_arr_SUBCOURSEID.add(subjectObject.getString("SUBID"));
                        Y_SystemInfo.v_arr_SUBCOURSENM.add(subjectObject.getString("SUBNM"));
                    }

                    populate_listview();
                }
                else
                {
                    Toast.makeText(Y_SystemInfo.context, childjsonobject.getString("MSG"), Toast.LENGTH_LONG ).show();
                    // LOGERR is stored only when its value is not "true".
                    if(!childjsonobject.getString("LOGERR").equalsIgnoreCase("true")){
                        Y_SystemInfo.v_log_err = childjsonobject.getString("LOGERR");
                    }
                }
            }
            else
            {
                Y_SystemInfo.U0SubjectCourseLstView.setAdapter(null);
                Toast.makeText(Y_SystemInfo.context, "No Local Data. Swipe down to Refresh.", Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e)
        {
            Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
            Y_SystemInfo.constant_data_file.no_record_toast(Y_SystemInfo.context);
            e.printStackTrace();
        }
    }

    /**
     * Copies the shared lists into fresh lists for the adapter, so a later clear in display_data
     * does not empty the rows being shown. When there are no subjects the adapter that was already
     * set stays in place.
     */
    void populate_listview()
    {
        try
        {
            //create arraylist and assign result value to a string array
            ArrayList<String> SubjectItems = new ArrayList<>();
            ArrayList<String> SubID = new ArrayList<>();

            for (int i = 0; i < Y_SystemInfo.v_arr_SUBCOURSEID.size(); i++)
            {
                SubjectItems.add(Y_SystemInfo.v_arr_SUBCOURSENM.get(i));
                SubID.add(Y_SystemInfo.v_arr_SUBCOURSEID.get(i));
            }

            if (SubjectItems.size() > 0)
            {
                //set arraylist item to listview
                CustomAdapter customadapter = new CustomAdapter(SubjectItems, SubID);
                Y_SystemInfo.U0SubjectCourseLstView.setAdapter(customadapter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * result holds names and subIds holds ids at the same positions. The constructor also dismisses
     * the progress dialog; if there is none, the exception is caught.
     */
    public class CustomAdapter extends BaseAdapter
    {
        /**
         * Holds the subject names shown as rows, indexed by list position.
         */
        ArrayList<String> result;
        /**
         * Holds subject ids at the same positions as result.
         */
        ArrayList<String> subIds;
        private LayoutInflater inflater = null;

        public CustomAdapter(ArrayList<String> topics, ArrayList<String> SubID)
        {
            result = topics;
            subIds = SubID;
            inflater = (LayoutInflater) Y_SystemInfo.context.getSystemService(Y_SystemInfo.context.LAYOUT_INFLATER_SERVICE);

            //close progress indicator
            try
            {
                Y_SystemInfo.progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row for each position and does not reuse convertView. It shows the name
         * and attaches the click handler that opens the chosen subject.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup)
        {
            Holder holder = new Holder();
            View rowView = inflater.inflate(R.layout.u0_row_subjectcourse, null);
            try
            {
                holder.title = (TextView) rowView.findViewById(R.id.title);

                // set the title
                String myLine = result.get(i);
                String subId = subIds.get(i);
                // Only the text before the first colon is shown, so "Physics:Part 1" displays as
                // "Physics".
                String strtitle[] = myLine.split(":");
                String strextitle[] = subId.split(":");

                holder.title.setText(strtitle[0]);

                try
                {
                    // The position is stored as the view id so that the click handler can recover
                    // it from v.getId().
                    rowView.setId(i);

                    //call event on selecting any one row from listview
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int i = v.getId();

                            String subjectName = result.get(i);


                            //set selected subject course to global variables
                            if (!Y_SystemInfo.v_arr_SUBCOURSEID.isEmpty()) {
                                // The id is checked at the clicked position, but the id actually
                                // taken is the one at the first index of this name. With names [A,
                                // B, A], a click on the third row selects the id of the first row.
                                Y_SystemInfo.v_SelSubCourseID = (!Y_SystemInfo.v_arr_SUBCOURSEID.get(i).equalsIgnoreCase("") ? Y_SystemInfo.v_arr_SUBCOURSEID.get(Y_SystemInfo.v_arr_SUBCOURSENM.indexOf(subjectName)) : "");
                                Y_SystemInfo.v_SelSubCourseNM = subjectName;

                                // The selection is written to preferences so it remains available
                                // after this activity finishes.
                                SharedPreferences.Editor edit = Y_SystemInfo.sharedPreferences.edit();
                                edit.putString("selsubcourseid", Y_SystemInfo.v_SelSubCourseID);
                                edit.putString("selsubcoursenm", Y_SystemInfo.v_SelSubCourseNM);
                                edit.commit();

                                // The next screen opens only when an id was found. An empty id
                                // leaves the user on this list, with the empty selection already
                                // saved.
                                if(!Y_SystemInfo.v_SelSubCourseID.equalsIgnoreCase("")){
                                    Intent intent = new Intent(Y_SystemInfo.context, U1_Course.class);
                                    Y_SystemInfo.context.startActivity(intent);

                                    U0_SubjectCourse.this.finish();
                                }
                            }
                            else{
                                Y_SystemInfo.v_SelSubCourseID = "";
                                Toast.makeText(Y_SystemInfo.context, "Subject not found!", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return rowView;
        }

        public class Holder
        {
            TextView title;

        }
    }

    @Override
    public void onBackPressed()
    {
        // Calls getCount with the home section value before the normal back handling and go_back
        // run.
        Y_Constant_Data_File f = new Y_Constant_Data_File();
        f.getCount(Y_SystemInfo.v_HOMESECTION);

        super.onBackPressed();
        Y_SystemInfo.constant_data_file.go_back();
    }

}
