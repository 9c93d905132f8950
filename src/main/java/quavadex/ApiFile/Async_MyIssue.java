/*
 * Loads the candidate's complaint list from GetCandComplnt using mid and cid, and caches the raw
 * reply as the only row of the MyIssue table. A new K0_HelpDesk then draws the list through
 * display_data. The constructor starts the task and arms a 20-second timeout. That timeout also
 * stops the swipe-refresh spinner, so mSwipeRefreshLayout must be set before construction.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.K0_HelpDesk;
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

public class Async_MyIssue {

    public Async_MyIssue() {

        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    // Stops the pull-to-refresh spinner, which onPostExecute would otherwise stop
                    // but never runs after cancel.
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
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

                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("GetCandComplnt"));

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

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("GetCandComplnt"), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_response_str = response.toString();
                Log.d("Result", Y_SystemInfo.v_response_str);

                // The raw reply is returned so onPostExecute receives it as s; null is the failure
                // signal.
                return Y_SystemInfo.v_response_str;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Y_SystemInfo.progressDialog.dismiss();
                if(Y_SystemInfo.mSwipeRefreshLayout.isRefreshing())
                {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                }
                // On failure, the table is not touched, so display keeps whatever earlier reply
                // was cached.
                if (s == null) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                } else {

                    // This class does not create the MyIssue table, so it must exist already.
                    // Delete-then-insert keeps at most one row, and the reply is bound as an
                    // argument so its quotes cannot break the statement.
                    Y_SystemInfo.sqLiteDatabase.execSQL("delete from MyIssue");
                    Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO MyIssue(responseData) VALUES(?);", new Object[]{s});
                    K0_HelpDesk k0_helpDesk = new K0_HelpDesk();
                    k0_helpDesk.display_data();

                }

            } catch (Exception e) {
                // Database or display errors are only logged; the dialog and spinner were already
                // cleared above.
                e.printStackTrace();
            }
        }

    }

}
