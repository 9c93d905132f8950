/*
 * Asks the service to record the start of the current test for the user in cid and mid. The
 * constructor starts the SOAP call off the UI thread and arms a 20 s watchdog. The raw reply is
 * kept in v_responseTestStatus and parsed on the UI thread. An accepted reply hands control back
 * to the S2_TestInstr screen, and a refused one is shown as a toast. The test, user and screen are
 * all read from Y_SystemInfo statics, so they must be set before the call starts.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.S2_TestInstr;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Marks the test in v_test_id as started with CheckUpdateTestStatus. When MSG is "true",
 * S2_TestInstr.CheckApiResponse locks it locally and opens the test. Same 20 s watchdog as the
 * other calls.
 */
public class Async_UpdateTestStatus {

    public Async_UpdateTestStatus() {

        // The Handler belongs to the constructing thread's Looper, so this should be constructed
        // on the UI thread.
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A call still pending or running after 20000 ms is cancelled. Cancelled tasks
                // skip onPostExecute, so the dialog is dismissed here.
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
                // The request carries cid, mid and exId, all read from Y_SystemInfo when the
                // worker runs.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("CheckUpdateTestStatus"));

                PropertyInfo p1 = new PropertyInfo();
                p1.setName("cid");
                p1.setValue(Y_SystemInfo.v_cid);
                p1.setType(double.class);
                request.addProperty(p1);

                PropertyInfo p2 = new PropertyInfo();
                p2.setName("mid");
                p2.setValue(Y_SystemInfo.v_mid);
                p2.setType(double.class);
                request.addProperty(p2);

                PropertyInfo p3 = new PropertyInfo();
                p3.setName("exId");
                p3.setValue(Y_SystemInfo.v_test_id);
                p3.setType(double.class);
                request.addProperty(p3);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("CheckUpdateTestStatus"), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The reply is stored in the shared v_responseTestStatus as well as returned, so
                // it is set even if parsing fails later.
                Y_SystemInfo.v_responseTestStatus = response.toString();
                Log.d("Result", Y_SystemInfo.v_responseTestStatus);
                return Y_SystemInfo.v_responseTestStatus;

            } catch (Exception e) {
                e.printStackTrace();
                // Null is the failure signal, and in that case the shared reply string keeps its
                // previous value.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Y_SystemInfo.progressDialog.dismiss();
                if (result == null) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                    return;
                }

                // Only the first element of the CheckUpdateTestStatus array matters. A malformed
                // reply throws and is only printed.
                JSONObject post = new JSONObject(result).getJSONArray("CheckUpdateTestStatus").getJSONObject(0);
                // MSG "true", compared ignoring case, is the only accepted answer.
                // Y_SystemInfo.context must then be S2_TestInstr, or the cast throws and is only
                // printed.
                if (post.getString("MSG").equalsIgnoreCase("true")) {
                    ((S2_TestInstr) Y_SystemInfo.context).CheckApiResponse();
                } else {
                    // On refusal the MSG text is toasted, and a LOGERR other than "true" is kept
                    // in v_log_err. Nothing else changes.
                    Toast.makeText(Y_SystemInfo.context, post.getString("MSG"), Toast.LENGTH_LONG).show();
                    if (!post.getString("LOGERR").equalsIgnoreCase("true")) {
                        Y_SystemInfo.v_log_err = post.getString("LOGERR");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
