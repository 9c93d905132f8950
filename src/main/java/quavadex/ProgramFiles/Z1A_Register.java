/*
 * Shows a registration form for users without a PIN and passes what they enter on to Z3_Mobile. It
 * fills a course spinner from the package-detail JSON kept in Y_SystemInfo.v_responsePkgDetail and
 * uses the comma-separated "label" preference to set a hint on, or hide, each of three text
 * fields. The spinner listener keeps the chosen course id in Y_SystemInfo.v_CourseID. The Next
 * button checks each visible field and requires a spinner selection past the first entry, then
 * sends the values in a Bundle.
 */
package quavadex.ProgramFiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Z1A_Register extends AppCompatActivity {
    /**
     * Last selected course id and text, set by the spinner listener.
     */
    String spinnerIDString ;
    String spinnerItemString ;
    String dateString ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = Z1A_Register.this ;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", Context.MODE_PRIVATE) ;
        // The stored theme is applied before the layout is inflated.
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType",""));
        setContentView(R.layout.z1a_register);
        Y_SystemInfo.linearLayout =(LinearLayout)findViewById(R.id.rootLayout);
        Y_SystemInfo.btn_1 =(Button)findViewById(R.id.next_btn);
        Y_SystemInfo.editText1 =(EditText) findViewById(R.id.edit_name);
        Y_SystemInfo.editText2 =(EditText)findViewById(R.id.edit_institute) ;
        Y_SystemInfo.editText3 =(EditText)findViewById(R.id.edit_city) ;
        Y_SystemInfo.spinner_class =(Spinner) findViewById(R.id.spinner_Class);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // The course lists are static and outlive this screen, so they are emptied first;
        // otherwise each visit would append the same courses again.
        Y_SystemInfo.v_arr_SpinnerCourseValue.clear();
        Y_SystemInfo.v_arr_SpinnerCourseText.clear();

        try
        {
            if(Y_SystemInfo.v_responsePkgDetail != null)
            {
                JSONObject jobj = new JSONObject(Y_SystemInfo.v_responsePkgDetail);
                // Expects an object whose "getPkgDetails2054" array has MSG equal to "true" in its
                // first element, which gates the whole parse. Each element with a non-empty CRSVAL
                // array adds its ID and VAL pairs at the same index. For example, CRSVAL
                // [{ID:"7",VAL:"Class 7"}] adds "7" to the values list and "Class 7" to the text
                // list.
                JSONArray   array = jobj.getJSONArray("getPkgDetails2054");
                JSONObject  object = array.getJSONObject(0);
                String MSG = object.getString("MSG");
                if(MSG.equalsIgnoreCase("true"))
                {
                    for(int i1=0;i1<array.length();i1++)
                    {
                        JSONObject PKGDTL = array.getJSONObject(i1) ;
                        // If CRSVAL holds something other than an array, getJSONArray throws; the
                        // catch below then leaves the lists with whatever was added before the
                        // failure.
                        if (PKGDTL.has("CRSVAL") && !PKGDTL.getString("CRSVAL").equalsIgnoreCase("") )
                        {
                            JSONArray cdtl = PKGDTL.getJSONArray("CRSVAL") ;
                            if(cdtl.length() > 0)
                            {
                                for(int i2=0;i2<cdtl.length();i2++)
                                {
                                    JSONObject objCdtl = cdtl.getJSONObject(i2) ;
                                    Y_SystemInfo.v_arr_SpinnerCourseValue.add(objCdtl.getString("ID")) ;
                                    Y_SystemInfo.v_arr_SpinnerCourseText.add(objCdtl.getString("VAL")) ;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // The adapter shows the text list, whose positions line up with the values list.
        ArrayAdapter a = new ArrayAdapter(Y_SystemInfo.context,
                android.R.layout.simple_spinner_dropdown_item,Y_SystemInfo.v_arr_SpinnerCourseText);
        Y_SystemInfo.spinner_class.setAdapter(a);
        Y_SystemInfo.spinner_class.setVisibility(View.VISIBLE);

        Y_SystemInfo.spinner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // One position indexes both lists, and Y_SystemInfo.v_CourseID changes on every
                // selection, including the automatic selection the Spinner makes when its adapter
                // is set.
                spinnerIDString = Y_SystemInfo.v_arr_SpinnerCourseValue.get(pos);
                spinnerItemString = Y_SystemInfo.v_arr_SpinnerCourseText.get(pos);
                Y_SystemInfo.v_CourseID = spinnerIDString ;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        try
        {
            // a label of " " hides the matching field
            String lbl = Y_SystemInfo.sharedPreferences.getString("label","") ;
            String [] arrLabel = lbl.split(",");
            if(arrLabel[0].equalsIgnoreCase(" "))
            {
                Y_SystemInfo.editText1.setVisibility(View.GONE);
            }else
            {
                TextInputLayout textInputLayout_1 =(TextInputLayout)findViewById(R.id.textInputLayout1);
                textInputLayout_1.setHint(arrLabel[0]);
            }

            if(arrLabel[1].equalsIgnoreCase(" "))
            {
                Y_SystemInfo.editText2.setVisibility(View.GONE);
            }else
            {
                TextInputLayout textInputLayout_2 =(TextInputLayout)findViewById(R.id.textInputLayout2);
                textInputLayout_2.setHint(arrLabel[1]);
            }

            if(arrLabel[2].equalsIgnoreCase(" "))
            {
                Y_SystemInfo.editText3.setVisibility(View.GONE);
            }else
            {
                TextInputLayout textInputLayout_3 =(TextInputLayout)findViewById(R.id.textInputLayout3);
                textInputLayout_3.setHint(arrLabel[2]);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        Y_SystemInfo.imgvw_logo = (ImageView)findViewById(R.id.logo);
        Y_SystemInfo.imgvw_logo.setScaleType(ImageView.ScaleType.FIT_START);
        Bitmap bitmap_logo = Y_SystemInfo.constant_data_file.get_bitmap(Y_SystemInfo.v_logo);

        Y_SystemInfo.imgvw_logo.setImageBitmap(bitmap_logo);
        Y_SystemInfo.editText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Y_SystemInfo.editText1.setError(null);
            }
        });
        Y_SystemInfo.editText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Y_SystemInfo.editText2.setError(null);
            }
        });
        Y_SystemInfo.editText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Y_SystemInfo.editText3.setError(null);
            }
        });

        Y_SystemInfo.btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try
                {

                    String name = Y_SystemInfo.editText1.getText().toString(); // student
                    String institute = Y_SystemInfo.editText2.getText().toString();
                    String city = Y_SystemInfo.editText3.getText().toString();

                    // The checks run in order and stop at the first blank visible field, so only
                    // one error shows at a time; hidden fields are never required.
                    if(Y_SystemInfo.editText1.getVisibility()==View.VISIBLE && name.length()==0)
                    {
                        Y_SystemInfo.editText1.setError("Field cannot be left blank");
                        return ;
                    }
                    if(Y_SystemInfo.editText2.getVisibility()==View.VISIBLE && institute.length()==0)
                    {
                        Y_SystemInfo.editText2.setError("Field cannot be left blank");
                        return ;
                    }
                    if(Y_SystemInfo.editText3.getVisibility()==View.VISIBLE && city.length()==0)
                    {
                        Y_SystemInfo.editText3.setError("Field cannot be left blank");
                        return ;
                    }


                    // Position 0, or -1 when the list is empty, is rejected as no selection.
                    if (Y_SystemInfo.spinner_class.getSelectedItemPosition() <= 0) {
                        setSpinnerError(Y_SystemInfo.spinner_class, "Class");
                        return;
                    }

                    Intent intent = new Intent(Z1A_Register.this, Z3_Mobile.class);
                    Bundle bundle = new Bundle();
                    // These keys are what the next screen receives, and the course id comes from
                    // the shared v_CourseID set by the spinner.
                    bundle.putString("name", name);//key & value
                    bundle.putString("s1NM", institute);//key & value
                    bundle.putString("s2NM", city);//key & value
                    bundle.putString("s3C1N", Y_SystemInfo.v_CourseID);//key & value
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Acts only when the selected row is a TextView. It shows an error icon, recolours the row,
     * replaces its displayed text with the given word and opens the dropdown; the adapter's data
     * is not changed.
     */
    private void setSpinnerError(Spinner spinner, String error){
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error");  // any name of the error will do
            selectedTextView.setTextColor(Y_SystemInfo.context.getResources().getColor(R.color.SYS_ERRTXT));  //text color in which you want your error message to be displayed
            selectedTextView.setText(error); // actual error message
            spinner.performClick(); // to open the spinner list if error is found.

        }
    }
    @Override
    public void onBackPressed() {
        // The default handling finishes this screen, and the login screen is opened in its place.
        super.onBackPressed() ;
        Intent intent =  new Intent(this, Z0_UserPin.class);
        startActivity(intent);
        finish();
    }
}
