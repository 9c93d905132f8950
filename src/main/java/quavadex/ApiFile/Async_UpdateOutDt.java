/*
 * Reports a logout to the service with the current cid and mid. Unlike the other calls, the
 * constructor passes those values as execute parameters and hands the current dialog to the task,
 * so the worker never reads the session statics. A 20 s watchdog cancels a call that is still
 * running. The reply is only logged, and the task result is the string "true" or "false", which
 * decides whether the failure toast appears.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.Y_SystemInfo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Tells the service that the user logged out (UpdateOutDt with cid and mid). X_About clears the
 * session right after constructing this, so cid, mid and the dialog are taken here, before the
 * task runs.
 */
public class Async_UpdateOutDt {

    public Async_UpdateOutDt() {

        // A final local is used so the watchdog dismisses this dialog, not whatever
        // Y_SystemInfo.progressDialog refers to 20 s later.
        final ProgressDialog progressDialog = Y_SystemInfo.progressDialog;
        final AsyncCallWS task = new AsyncCallWS(progressDialog);
        // cid becomes its decimal string here; for example, a cid of 12 is sent as "12". Both
        // values are fixed at this moment.
        task.execute("" + Y_SystemInfo.v_cid, Y_SystemInfo.v_mid);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A call that is not FINISHED after 20000 ms is cancelled, which skips
                // onPostExecute, so the dialog is closed here.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    progressDialog.dismiss();
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        /**
         * The same dialog instance is shown in onPreExecute and dismissed in onPostExecute.
         */
        final ProgressDialog progressDialog;

        AsyncCallWS(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /** params: cid, mid. */
        @Override
        protected String doInBackground(String... params) {
            try {
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("UpdateOutDt"));

                PropertyInfo p1 = new PropertyInfo();
                p1.setName("cid");
                // params[0] is cid and params[1] is mid, in the order that execute passed them.
                p1.setValue(params[0]);
                p1.setType(double.class);
                request.addProperty(p1);

                PropertyInfo p2 = new PropertyInfo();
                p2.setName("mid");
                p2.setValue(params[1]);
                p2.setType(double.class);
                request.addProperty(p2);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("UpdateOutDt"), envelope);
                // Only a thrown exception counts as failure. Any reply, whatever it says, returns
                // "true".
                Log.d("Result", "" + envelope.getResponse());
                return "true";

            } catch (Exception e) {
                e.printStackTrace();
                // The result is "false" rather than null, so onPostExecute can call
                // equalsIgnoreCase without a null check.
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
                // A successful call shows nothing; only a failure shows the toast.
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
