/*
 * Sends a video chat response to a SOAP service in the background and keeps the server's reply in
 * shared static state. The constructor starts the task at once and sets a 20-second watchdog that
 * cancels a task not yet FINISHED and shows the no-network notice. The background step reads the
 * ids, message and name from Y_SystemInfo statics, so these must be set before construction. It
 * stores the reply in Y_SystemInfo.v_VdoChatStsResponse, and onPostExecute then dismisses the
 * shared dialog, stops any swipe refresh and shows a toast on failure.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.Y_SystemInfo;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Async_VideoChatResp {

    /**
     * Construct this on a thread with a Looper, since new Handler() binds the watchdog to the
     * current thread's Looper.
     */
    public Async_VideoChatResp() {
        AsyncCallWS task = new AsyncCallWS();

        task.execute();
        // Give up after 20 seconds if the call hasn't finished
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Status is compared by its enum name, so both PENDING and RUNNING at the 20000 ms
                // mark count as timed out.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    // A cancelled AsyncTask skips onPostExecute, so the watchdog has to dismiss
                    // the dialog itself before cancelling.
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }

    /**
     * The String params are not read, and the result is either the reply text or the sentinel
     * "false".
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 2000);
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                String SOAP_ACTION = Y_SystemInfo.api_file.getSOAP_ACTION("GetVideoChatRespSubmit");
                String METHOD_NAME = Y_SystemInfo.api_file.getMETHOD_NAME("GetVideoChatRespSubmit");
                String NAMESPACE = Y_SystemInfo.api_file.getNAMESPACE();

                // Properties are serialized in the order they are added, each under the parameter
                // name the service method expects.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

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
                p3.setName("vid");
                p3.setValue(Y_SystemInfo.v_selContentID);
                p3.setType(double.class);
                request.addProperty(p3);

                PropertyInfo p4 = new PropertyInfo();
                p4.setName("msg");
                p4.setValue(Y_SystemInfo.VdoChatResp);
                p4.setType(double.class);
                request.addProperty(p4);

                PropertyInfo p5 = new PropertyInfo();
                p5.setName("snm");
                p5.setValue(Y_SystemInfo.v_sname);
                p5.setType(double.class);
                request.addProperty(p5);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // This makes ksoap2 write the envelope in the form .NET web services expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());

                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A reply that is not a primitive makes this cast throw, which the catch turns
                // into the "false" result.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_VdoChatStsResponse = response.toString();

                Log.d("Result", Y_SystemInfo.v_VdoChatStsResponse);
                return Y_SystemInfo.v_VdoChatStsResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure (network, SOAP fault, cast) falls through to this sentinel, so a reply
            // whose text is literally false is treated as a failure too.
            return "false";

        }

        @Override
        protected void onPostExecute(String result) {
            // The dismiss has its own try so that a missing or detached dialog does not stop the
            // refresh reset below.
            try {

                Y_SystemInfo.progressDialog.dismiss();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }

            try {
                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing()) {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                }
                // The check ignores case, so a reply of "FALSE" also shows the toast.
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
