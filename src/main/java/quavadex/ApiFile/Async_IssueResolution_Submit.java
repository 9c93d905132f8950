/*
 * Sends a resolution text for an issue to IssueResolutionSubmit, passing mid, cid, issueID and
 * resolution from Y_SystemInfo. doInBackground stores the raw reply in v_response_str and returns
 * "true" or "false" as a status string. onPostExecute then parses RESOLUTION[0] and shows either
 * RESULT or MSG as a toast. The constructor starts the task and arms a 20-second timeout that
 * dismisses the dialog, cancels the task and shows the no-network message.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.A0_Notification;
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

public class Async_IssueResolution_Submit {

    public  Async_IssueResolution_Submit()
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


    /**
     * The String result is only a flag; the reply itself travels through
     * Y_SystemInfo.v_response_str.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("IssueResolutionSubmit"));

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

                PropertyInfo p3 = new PropertyInfo();
                p3.setName("issueID");
                p3.setValue(Y_SystemInfo.issueID);
                p3.setType(double.class);
                request.addProperty(p3);

                PropertyInfo p4 = new PropertyInfo();
                p4.setName("response");
                p4.setValue(Y_SystemInfo.resolution);
                p4.setType(double.class);
                request.addProperty(p4);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("IssueResolutionSubmit"), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_response_str = response.toString();

                Log.d("Result", Y_SystemInfo.v_response_str);

                return "true";

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the call, the cast or toString ends here, so a failed request
                // never reaches the JSON parsing.
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                Y_SystemInfo.progressDialog.dismiss();
                // On "false", v_response_str is not read, so whatever an earlier call left there
                // stays in place.
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);

                } else {

                    // v_response_str is a shared static that Async_MyIssue and
                    // Async_MyIssue_Submit also write, so it holds this reply only if neither ran
                    // in between.
                    JSONObject jsonObject = new JSONObject(Y_SystemInfo.v_response_str);
                    JSONArray jsonArray = jsonObject.getJSONArray("RESOLUTION");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                     // On success, the RESULT text is shown and a new A0_Notification is told to
                     // reset its stored value to "0".
                     if (jsonObject1.getString("MSG").equalsIgnoreCase("true")) {

                        Toast.makeText(Y_SystemInfo.context, ""+jsonObject1.getString("RESULT"), Toast.LENGTH_LONG).show();
                        A0_Notification a0_Notification = new A0_Notification();
                        a0_Notification.reset_sh_value("0");


                    } else {
                        Toast.makeText(Y_SystemInfo.context, jsonObject1.getString("MSG"), Toast.LENGTH_LONG).show();
                        // LOGERR is copied into v_log_err only when it is not "true". A "true"
                        // value leaves the previous v_log_err untouched.
                        if (!jsonObject1.getString("LOGERR").equalsIgnoreCase("true")) {
                            Y_SystemInfo.v_log_err = jsonObject1.getString("LOGERR");
                        }
                    }

                }

            } catch (Exception e) {
                // Any parse error, including a missing key, shows the no-fresh-data toast.
                Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                e.printStackTrace();
            }


        }

    }
}
