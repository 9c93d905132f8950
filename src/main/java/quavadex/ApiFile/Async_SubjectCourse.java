/*
 * Loads the subject list for the current home section. The constructor runs the SOAP call off the
 * UI thread and arms a 20 s watchdog that also stops the swipe-refresh spinner. onPostExecute
 * parses the reply, rewrites the section's SQLite table when the service accepts, keeps the raw
 * reply in a per-section static, and calls display_data on the screen held in
 * Y_SystemInfo.context. The session values, the section and the screen are all read from
 * Y_SystemInfo statics, so they must be in place before the task runs.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.S0_SubjectTest;
import quavadex.ProgramFiles.U0_SubjectCourse;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fetches the subjects of v_HOMESECTION with GETSUBJECTS_2054, stores them in subjecttest for TEST
 * and in subjectcourse otherwise, one row per subject each holding the whole reply, and redraws the
 * subject list on the screen that asked. Same 20 s watchdog as the other calls.
 */
public class Async_SubjectCourse {

    public Async_SubjectCourse() {

        // The task is started first, then the watchdog is posted on the constructing thread's
        // Looper.
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A task that is not FINISHED after 20000 ms is cancelled. Cancelling skips
                // onPostExecute, so both the dialog and the refresh spinner are cleared here.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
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
                // Besides the session values, HOMESECTION is sent. onPostExecute reads it again to
                // pick the local table, so changing it while the call runs would send under one
                // section and store under another.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("GETSUBJECTS_2054"));

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("cid");
                propertyInfo.setValue(Y_SystemInfo.v_cid);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("mid");
                propertyInfo.setValue(Y_SystemInfo.v_mid);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("pin");
                propertyInfo.setValue(Y_SystemInfo.v_pin);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("psw");
                propertyInfo.setValue(Y_SystemInfo.v_pass);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("HOMESECTION");
                propertyInfo.setValue(Y_SystemInfo.v_HOMESECTION);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("GETSUBJECTS_2054"), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // Any exception, including a reply that is not a primitive, gives null.
                Log.d("Result", "" + response);
                return response.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Y_SystemInfo.progressDialog.dismiss();
                // The swipe spinner is cleared only when it is showing. The dialog is dismissed on
                // every path.
                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing()) {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                }

                if (result == null) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                    return;
                }

                // The comparison ignores case: "TEST" or "test" selects subjecttest, and any other
                // value selects subjectcourse. A null section throws and is only printed.
                boolean isTest = Y_SystemInfo.v_HOMESECTION.equalsIgnoreCase("TEST");
                String table = isTest ? "subjecttest" : "subjectcourse";
                JSONArray jsonArray = new JSONObject(result).getJSONArray("GETSUBJECTS_2054");

                // A refused reply replaces nothing; the screen shows its MSG.
                if (jsonArray.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
                    // The table is created on first use and then emptied, so each accepted reply
                    // replaces the previous list instead of adding to it.
                    Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(subid VARCHAR, subnm VARCHAR, response_data VARCHAR);");
                    Y_SystemInfo.sqLiteDatabase.execSQL("delete from " + table);
                    // Element 0 is a subject too, not only the holder of MSG. For example, a reply
                    // with three subjects gives three rows, each with its own SUBID and SUBNM and
                    // the same whole reply in response_data. Values go through bind arguments, so
                    // quotes in names need no escaping.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject subject = jsonArray.getJSONObject(i);
                        Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO " + table + "(subid, subnm, response_data) VALUES(?,?,?);",
                                new Object[]{subject.getString("SUBID"), subject.getString("SUBNM"), result});
                    }
                }

                // The raw reply is kept and the screen redrawn whether or not the table was
                // rewritten. Y_SystemInfo.context must be S0_SubjectTest for TEST and
                // U0_SubjectCourse otherwise, or the cast throws and is only printed.
                if (isTest) {
                    Y_SystemInfo.v_responseSubjectTest = result;
                    ((S0_SubjectTest) Y_SystemInfo.context).display_data();
                } else {
                    Y_SystemInfo.v_responseSubjectCourse = result;
                    ((U0_SubjectCourse) Y_SystemInfo.context).display_data();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
