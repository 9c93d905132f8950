/*
 * Fetches the package details for v_package_name with the SOAP method getPkgDetails2054, then on
 * the UI thread parses the JSON reply into static fields of Y_SystemInfo. It also updates the logo
 * image and the without-pin button, saves the values to the "user_data" preferences, and moves on
 * to the PIN call or the register screen. The constructor starts the task at once and arms a
 * 20-second timeout beside it. All input and output goes through Y_SystemInfo, so context,
 * progressDialog, api_file, imgvw_logo, btn_wthot_pin, txtDntPinMsg and v_text_1 must be set
 * before construction, on a thread with a Looper.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.Y_Constant_Data_File;
import quavadex.ProgramFiles.Y_SystemInfo;
import quavadex.ProgramFiles.Z0_UserPin;
import quavadex.ProgramFiles.Z1A_Register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Async_Get_PCKGDTL {


    public Async_Get_PCKGDTL() {

        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The status becomes FINISHED only after onPostExecute has returned, so a task
                // still PENDING or RUNNING after 20000 ms counts as timed out. Once cancel(true)
                // runs, AsyncTask skips onPostExecute, so the dismiss here is the only one for
                // that run.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);


    }

    /**
     * The String parameters are never read; every input comes from Y_SystemInfo fields.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        /**
         * Stays null when the call or the cast throws; onPostExecute then dismisses the dialog and
         * shows the no-fresh-data toast.
         */
        SoapPrimitive response;

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        /**
         * Runs off the UI thread; it only builds and sends the request and touches no views.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {

                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("getPkgDetails2054"));

                PropertyInfo pkgName = new PropertyInfo();
                pkgName.setName("pkgNM");
                pkgName.setValue(Y_SystemInfo.v_package_name);
                pkgName.setType(double.class);
                request.addProperty(pkgName);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // With dotNet set, ksoap2 writes the request in the form expected by .NET-style
                // SOAP services.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("getPkgDetails2054"), envelope);
                 response = (SoapPrimitive) envelope.getResponse();

                Log.d("aaa",""+response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result always travels through the response field, not this return value.
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                // The dialog is dismissed before any branch, so it closes on success, a server
                // refusal and a parse error alike.
                Y_SystemInfo.progressDialog.dismiss();

                if (response != null) {
                    Y_SystemInfo.v_responsePkgDetail = response.toString();

                    // The reply must look like {"getPkgDetails2054":[{...}]}, and only the first
                    // array element is read. A missing key or an empty array throws JSONException,
                    // which lands in the handler at the end that toasts the raw reply.
                    JSONObject jsonObject = new JSONObject(Y_SystemInfo.v_responsePkgDetail);
                    JSONArray jsonArray = jsonObject.getJSONArray("getPkgDetails2054");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    Y_SystemInfo.v_msg = jsonObject1.getString("MSG");
                    Y_SystemInfo.v_loger = jsonObject1.getString("LOGERR");
                    // Both MSG and LOGERR must equal "true", ignoring case. Otherwise the MSG text
                    // itself is shown as the toast.
                    if (Y_SystemInfo.v_msg.equalsIgnoreCase("true") && Y_SystemInfo.v_loger.equalsIgnoreCase("true")) {

                        Y_SystemInfo.v_cid = Integer.parseInt(jsonObject1.getString("CID"));
                        Y_SystemInfo.v_label_cap = jsonObject1.getString("LBLCAP");
                        Y_SystemInfo.v_logo = jsonObject1.getString("LOGO");
                        Y_SystemInfo.v_txtAccept = jsonObject1.getString("TXTACCPT");
                        Y_SystemInfo.v_USRFLD = jsonObject1.getString("USRFLD");
                        Y_SystemInfo.v_SERVERIP = jsonObject1.getString("SERVERIP");
                        Y_SystemInfo.v_ISADDMENHOST = jsonObject1.getString("ISADDMENHOST");
                        Y_SystemInfo.v_CNAME = jsonObject1.getString("ORGNM");
                        Y_SystemInfo.v_ENQUIRY = jsonObject1.getString("ENQUIRY");

                        Y_SystemInfo.imgvw_logo.setImageBitmap(Y_SystemInfo.constant_data_file.get_bitmap(Y_SystemInfo.v_logo));

                        // An empty ENQUIRY leaves both views as they are. "FALSE" in any case,
                        // such as "false", hides them, and any other text such as "TRUE" shows
                        // them.
                        if(Y_SystemInfo.v_ENQUIRY!=null&&!Y_SystemInfo.v_ENQUIRY.isEmpty()&&!Y_SystemInfo.v_ENQUIRY.equalsIgnoreCase(""))
                        {
                            if(Y_SystemInfo.v_ENQUIRY.equalsIgnoreCase("FALSE"))
                            {
                                Y_SystemInfo.btn_wthot_pin.setVisibility(View.GONE);
                                Y_SystemInfo.txtDntPinMsg.setVisibility(View.GONE);
                            }
                            else
                            {
                                Y_SystemInfo.btn_wthot_pin.setVisibility(View.VISIBLE);
                                Y_SystemInfo.txtDntPinMsg.setVisibility(View.VISIBLE);
                            }
                        }

                        // Kept in its own try so a failure while saving preferences does not stop
                        // the navigation below.
                        try {
                            Y_Constant_Data_File y_constant_data_file = new Y_Constant_Data_File();
                            Y_SystemInfo.v_appName = y_constant_data_file.get_AppName(Y_SystemInfo.context);

                            Y_SystemInfo.sharedPreferences = Y_SystemInfo.context.getSharedPreferences("user_data", Y_SystemInfo.context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();

                            editor.putString("label", Y_SystemInfo.v_label_cap);
                            editor.putString("logo", Y_SystemInfo.v_logo);
                            editor.putString("packageName", Y_SystemInfo.v_package_name);
                            editor.putString("appNM", Y_SystemInfo.v_appName);
                            editor.putInt("cid", Y_SystemInfo.v_cid);
                            editor.putString("txtaccept", Y_SystemInfo.v_txtAccept);
                            editor.putString("usrfld", Y_SystemInfo.v_USRFLD);
                            editor.putString("serverip", Y_SystemInfo.v_SERVERIP);
                            editor.putString("isaddmenhost", Y_SystemInfo.v_ISADDMENHOST);
                            editor.putString("enquiry", Y_SystemInfo.v_ENQUIRY);
                            // THEME is read only here. If it is missing, the JSONException is
                            // caught by the inner handler before commit runs, so none of these
                            // values are saved.
                            editor.putString("ThemeType", jsonObject1.getString("THEME"));
                            editor.putString("cname",jsonObject1.getString("ORGNM"));

                            // commit writes synchronously; its boolean result is not checked.
                            editor.commit();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // v_text_1 picks the next step: "CLD_PCKG" calls the PIN API, "BTN2_PRSD"
                        // opens registration, and any other value leaves the user on the current
                        // screen.
                        if (Y_SystemInfo.v_text_1.equalsIgnoreCase("CLD_PCKG")) {

                            Z0_UserPin z0_userPin = new Z0_UserPin();
                            z0_userPin.callPINAPI();

                        }
                        else if(Y_SystemInfo.v_text_1.equalsIgnoreCase("BTN2_PRSD"))
                        {
                            Intent i = new Intent(Y_SystemInfo.context, Z1A_Register.class);
                            Y_SystemInfo.context.startActivity(i);
                        }

                    } else {
                        Toast.makeText(Y_SystemInfo.context, Y_SystemInfo.v_msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                }


            } catch (JSONException e) {
                // The toast shows the raw reply text, which can be long when the server returns an
                // error page or unexpected JSON.
                Toast.makeText(Y_SystemInfo.context,Y_SystemInfo.v_responsePkgDetail, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    }

}
