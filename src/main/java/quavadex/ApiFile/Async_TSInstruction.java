/*
 * Runs one of two per-test service calls for the current user and the test in v_test_id. The
 * method name is captured when the task is created and is used as the SOAP method, as the SOAP
 * action and as the key of the JSON reply. The call runs off the UI thread under a 20 s watchdog.
 * On the UI thread, a refused reply is toasted, and an accepted one either renders and saves the
 * instructions and moves on to the attempt count, or stores that count.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.S2_TestInstr;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.content.SharedPreferences;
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
 * v_text_1 picks the method for the test in v_test_id. "GetTestInst" shows the test's
 * instructions in Y_SystemInfo.webView, keeps them as preference TSINSTRUCTION, then asks for the
 * attempt count through S2_TestInstr.log_cnt. "CheckTestData" puts that count in test_attempted.
 * Same 20 s watchdog as the other calls.
 */
public class Async_TSInstruction {

    public Async_TSInstruction() {

        // The Handler belongs to the constructing thread's Looper, so this must be built on a
        // thread that has one.
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the call is still pending or running after 20000 ms it is cancelled.
                // onPostExecute then will not run, so the dialog is closed here.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        /**
         * This is read once, when the constructor creates AsyncCallWS, so a later change to
         * v_text_1 does not affect this call. The value must be both the service method name and
         * the reply's array key.
         */
        String title = Y_SystemInfo.v_text_1;

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Only cid, mid and exId are sent, and they are the same three for either method.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME(title));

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
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION(title), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Log.d("Result", "" + response);
                return response.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // Null tells onPostExecute that the call failed, and it then shows the no-fresh
                // toast.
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

                // Only the first element of the array named after the method is read. A missing
                // key or an empty array throws and is only printed.
                JSONObject post = new JSONObject(result).getJSONArray(title).getJSONObject(0);
                // An MSG other than "true" means the service refused. Its text is toasted, and
                // LOGERR is kept in v_log_err unless LOGERR is itself "true".
                if (!post.getString("MSG").equalsIgnoreCase("true")) {
                    Toast.makeText(Y_SystemInfo.context, post.getString("MSG"), Toast.LENGTH_LONG).show();
                    if (!post.getString("LOGERR").equalsIgnoreCase("true")) {
                        Y_SystemInfo.v_log_err = post.getString("LOGERR");
                    }
                } else if (title.equalsIgnoreCase("GetTestInst")) {
                    // The HTML is rendered with an empty base URL and saved as TSINSTRUCTION.
                    // log_cnt then starts the next step, so the context must be S2_TestInstr here.
                    Y_SystemInfo.test_Instruction = post.getString("INSTRUCTION");
                    Y_SystemInfo.webView.loadDataWithBaseURL("", Y_SystemInfo.test_Instruction, "text/html", "UTF-8", "");
                    SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
                    editor.putString("TSINSTRUCTION", Y_SystemInfo.test_Instruction);
                    editor.commit();

                    ((S2_TestInstr) Y_SystemInfo.context).log_cnt();
                } else {
                    // Any method name other than GetTestInst lands here, so the reply must carry
                    // TESTCNT. It is stored as the string received.
                    Y_SystemInfo.test_attempted = post.getString("TESTCNT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
