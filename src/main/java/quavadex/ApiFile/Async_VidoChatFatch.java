/*
 * Fetches every chat entry for the selected video from a SOAP service and caches the reply in a
 * local SQLite table. The constructor starts the task and sets a 20-second watchdog that cancels a
 * task not yet FINISHED, clears the dialog and swipe refresh, and shows the no-network notice. The
 * background step sends cid, mid and the selected content id from Y_SystemInfo statics and stores
 * the reply in Y_SystemInfo.v_VdoChatResponses. On success, onPostExecute replaces the cached row
 * and may ask C0_Video to redraw from it.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.C0_Video;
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

public class Async_VidoChatFatch {
    /**
     * Must run on a thread with a Looper, because the watchdog's Handler binds to the current
     * thread.
     */
    public Async_VidoChatFatch() {

       AsyncCallWS task = new AsyncCallWS();

        task.execute();
        // Give up after 20 seconds if the call hasn't finished
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    // onPostExecute does not run once the task is cancelled, so the refresh
                    // spinner is stopped here as well.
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 2000);
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                String SOAP_ACTION = Y_SystemInfo.api_file.getSOAP_ACTION("GetAllVideosChat");
                String METHOD_NAME = Y_SystemInfo.api_file.getMETHOD_NAME("GetAllVideosChat");
                String NAMESPACE = Y_SystemInfo.api_file.getNAMESPACE();

                // Only three parameters are sent here; the service returns the whole chat as one
                // primitive string.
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



                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());

                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The reply is kept in the static field because onPostExecute reads it from there
                // for the database insert rather than from its result argument.
                Y_SystemInfo.v_VdoChatResponses = response.toString();

                Log.d("Result", Y_SystemInfo.v_VdoChatResponses);
                return Y_SystemInfo.v_VdoChatResponses;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception in the call or the cast ends here, and onPostExecute treats this value
            // as failure.
            return "false";

        }

        @Override
        protected void onPostExecute(String result) {
            // Kept in its own try so that a dialog failure still lets the refresh and cache steps
            // run.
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
                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing()){
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                }
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                } else {
                    // Deleting first keeps the table to one row: after two successful fetches it
                    // holds only the second reply.
                    Y_SystemInfo.sqLiteDatabase.execSQL("delete from VideoChatResponse");
                    // The reply is bound through the ? placeholder, so quotes inside the chat text
                    // cannot break the statement.
                    Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO VideoChatResponse(response_data) VALUES(?);", new Object[]{Y_SystemInfo.v_VdoChatResponses});
                    // An empty flag skips the redraw; the cached row is written either way.
                    if (!Y_SystemInfo.v_vdochatFatchCall.equalsIgnoreCase("")) {
                        new C0_Video().display_data();
                    }
                }
            } catch (Exception e) {
                // An error here leaves done any steps that already ran, such as the delete,
                // without undoing them.
                e.printStackTrace();
            }

        }
    }
}
