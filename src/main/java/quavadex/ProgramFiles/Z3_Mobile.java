/*
 * Finishes a registration with the mobile number. onCreate reads the name and three registration
 * values from the intent extras into Y_SystemInfo. The button checks the number and the network,
 * then AsyncCallWS sends those four values, the number and the stored cid to MobSaveRegister6Para
 * on a background thread. The reply is parsed on the main thread: MSG "true" shows RESULT and
 * moves to Z0_UserPin, anything else shows MSG and stays here. Back also goes to Z0_UserPin.
 */
package quavadex.ProgramFiles;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Last registration step: takes the mobile number and sends the registration from Z1A_Register
 * with MobSaveRegister6Para. The service's RESULT is shown and the login screen follows.
 */
public class Z3_Mobile extends AppCompatActivity {

    EditText edt_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y_SystemInfo.context = Z3_Mobile.this;
        Y_SystemInfo.sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        Y_SystemInfo.constant_data_file.setTheme(Y_SystemInfo.sharedPreferences.getString("ThemeType", ""));
        setContentView(R.layout.z3_mobile);
        getSupportActionBar().hide();

        // The starting intent must carry extras with name, s1NM, s2NM and s3C1N; they go into
        // static fields because AsyncCallWS reads them from there.
        Bundle bundle = getIntent().getExtras();
        Y_SystemInfo.v_st_name = bundle.getString("name");
        Y_SystemInfo.v_s1NM = bundle.getString("s1NM");
        Y_SystemInfo.v_s2NM = bundle.getString("s2NM");
        Y_SystemInfo.v_s3C1N = bundle.getString("s3C1N");

        ((ImageView) findViewById(R.id.logo)).setImageBitmap(Y_SystemInfo.constant_data_file.get_bitmap(Y_SystemInfo.v_logo));
        edt_mobile = (EditText) findViewById(R.id.edt_mobile);
        Button btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the shared field before the check, so v_mob_no holds even an entry
                // that is then refused.
                Y_SystemInfo.v_mob_no = edt_mobile.getText().toString().trim();
                // Only short input is refused: "98765" shows the error on the field, while 10 or
                // more characters pass unchanged.
                if (Y_SystemInfo.v_mob_no.length() < 10) {
                    edt_mobile.setError("Enter a 10 digit Mobile Number");
                    return;
                }
                if (Y_SystemInfo.isNetworkAvailable(Y_SystemInfo.context)) {
                    // A new dialog on each tap, bound to this screen's context; onPreExecute shows
                    // it and onPostExecute dismisses it.
                    Y_SystemInfo.progressDialog = new ProgressDialog(Y_SystemInfo.context);
                    Y_SystemInfo.progressDialog.setMessage("Please wait...");
                    new AsyncCallWS().execute();
                } else {
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        });
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("MobSaveRegister6Para"));
                // Six name/value pairs, added to the request in this order; cid comes from the
                // preferences, 0 when never saved, and is turned to text, e.g. "0".
                String[][] values = {{"cid", "" + Y_SystemInfo.sharedPreferences.getInt("cid", 0)}, {"name", Y_SystemInfo.v_st_name},
                        {"s1NM", Y_SystemInfo.v_s1NM}, {"s2NM", Y_SystemInfo.v_s2NM}, {"s3C1N", Y_SystemInfo.v_s3C1N}, {"mob", Y_SystemInfo.v_mob_no}};
                for (String[] value : values) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    propertyInfo.setName(value[0]);
                    propertyInfo.setValue(value[1]);
                    propertyInfo.setType(double.class);
                    request.addProperty(propertyInfo);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet and VER11 shape the envelope as a SOAP 1.1 call to a .NET-style service;
                // the reply is read as one primitive string.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("MobSaveRegister6Para"), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Log.d("Result", "" + response);
                // The service's text is returned as it is and parsed as JSON in onPostExecute; any
                // failure in building, sending or casting returns null instead.
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissed first, so the dialog goes away on every outcome, including a reply
                // that fails to parse below.
                Y_SystemInfo.progressDialog.dismiss();
                if (result == null) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                    return;
                }
                // Expects {"MobSaveRegister6Para":[{...}]} and reads only the first entry; a
                // missing key or a non-JSON reply throws and is caught below, leaving the user on
                // this screen.
                JSONObject post = new JSONObject(result).getJSONArray("MobSaveRegister6Para").getJSONObject(0);
                if (post.getString("MSG").equalsIgnoreCase("true")) {
                    Toast.makeText(Y_SystemInfo.context, post.getString("RESULT"), Toast.LENGTH_LONG).show();
                    // finish removes this screen, so Back from the PIN screen does not return
                    // here.
                    startActivity(new Intent(Z3_Mobile.this, Z0_UserPin.class));
                    finish();
                } else {
                    Toast.makeText(Y_SystemInfo.context, post.getString("MSG"), Toast.LENGTH_LONG).show();
                    // LOGERR is kept in v_log_err only when it is not "true".
                    if (!post.getString("LOGERR").equalsIgnoreCase("true")) {
                        Y_SystemInfo.v_log_err = post.getString("LOGERR");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling the PIN screen is opened and this one finished, so Back
        // leads to Z0_UserPin rather than the screen before.
        super.onBackPressed();
        startActivity(new Intent(this, Z0_UserPin.class));
        finish();
    }
}
