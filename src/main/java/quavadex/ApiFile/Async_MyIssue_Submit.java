/*
 * Submits a new complaint to GetCandComplntSubmit with mid, cid, a subject and an issue text taken
 * from Y_SystemInfo. As in Async_IssueResolution_Submit, doInBackground stores the raw reply in
 * v_response_str and returns "true" or "false". onPostExecute then parses COMPLAINTS[0] and
 * reports RESULT or MSG in a toast. A 20-second timeout armed by the constructor cancels a stalled
 * call. Unlike the resolution submit, a parse error here is only logged, with no toast.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.K0_HelpDesk;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Async_MyIssue_Submit {

    public Async_MyIssue_Submit()
    {
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }


    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("GetCandComplntSubmit"));

                PropertyInfo p1 = new PropertyInfo();
                p1.setName("mid");
                p1.setValue(Y_SystemInfo.v_mid);
                p1.setType(double.class);
                request.addProperty(p1);

                PropertyInfo p2 = new PropertyInfo();
                p2.setName("cid");
                p2.setValue(Y_SystemInfo.v_cid);
                p2.setType(double.class);
                request.addProperty(p2);

                PropertyInfo p4 = new PropertyInfo();
                p4.setName("sub");
                // v_text_2 is sent as the subject and v_text_3 as the issue text, so both must
                // hold the form input before construction.
                p4.setValue(Y_SystemInfo.v_text_2);
                p4.setType(double.class);
                request.addProperty(p4);

                PropertyInfo p5 = new PropertyInfo();
                p5.setName("issue");
                p5.setValue(Y_SystemInfo.v_text_3);
                p5.setType(double.class);
                request.addProperty(p5);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("GetCandComplntSubmit"), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_response_str = response.toString();

                Log.d("Result", Y_SystemInfo.v_response_str);

                // A literal status string, so onPostExecute never receives null.
                return "true";

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                Y_SystemInfo.progressDialog.dismiss();
                // On "false", v_response_str is not parsed, because it may still hold a reply from
                // an earlier call.
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);

                } else {

                    // Reads the shared v_response_str, which the other task classes in this
                    // package also overwrite.
                    JSONObject jsonObject = new JSONObject(Y_SystemInfo.v_response_str);
                    JSONArray jsonArray = jsonObject.getJSONArray("COMPLAINTS");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                     if (jsonObject1.getString("MSG").equalsIgnoreCase("true")) {

                        // On success, the RESULT text is shown and a new K0_HelpDesk resets its
                        // stored value to "0".
                        Toast.makeText(Y_SystemInfo.context, ""+jsonObject1.getString("RESULT"), Toast.LENGTH_LONG).show();
                        K0_HelpDesk k0_helpDesk = new K0_HelpDesk();
                        k0_helpDesk.reset_sh_value("0");
                    } else {
                        Toast.makeText(Y_SystemInfo.context, jsonObject1.getString("MSG"), Toast.LENGTH_LONG).show();
                        // LOGERR is copied into v_log_err only when it differs from "true".
                        if (!jsonObject1.getString("LOGERR").equalsIgnoreCase("true")) {
                            Y_SystemInfo.v_log_err = jsonObject1.getString("LOGERR");
                        }
                    }

                }

            } catch (Exception e) {
                // The dialog was dismissed at the top of the try, so an error here leaves no
                // dialog open but shows nothing to the user.
                e.printStackTrace();
            }


        }

    }
}
