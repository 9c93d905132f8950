/*
 * Logs the user in with the cid, PIN, password, device id and app version held in Y_SystemInfo.
 * The constructor starts the SOAP call on a worker thread and arms a 20 s check. The reply string
 * comes back to onPostExecute on the UI thread, which reads the first JSON element, copies the
 * session fields into Y_SystemInfo statics and the user_data preferences, and then hands control
 * to Z0_UserPin. A failed call, a timeout, a parse error or a code other than NOERROR ends that
 * path before anything is saved.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.Y_SystemInfo;
import quavadex.ProgramFiles.Z0_UserPin;

import android.content.SharedPreferences;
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
 * Checks the username and password with CheckLOGIN_2054. On NOERROR the session is kept in the
 * "user_data" preferences and in Y_SystemInfo, and the welcome screen follows; any other ERRNUM
 * goes to CallLogOut. Same 20 s watchdog as the other calls.
 */
public class Async_PIN {

    public Async_PIN() {

        // The task is started before the watchdog is posted. The Handler made here runs on the
        // constructing thread's Looper, so the constructor must be called from a thread that has
        // one, such as the UI thread.
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // AsyncTask.Status reads FINISHED only after onPostExecute or onCancelled has run,
                // so after 20000 ms a call still pending or running is cancelled. A cancelled task
                // skips onPostExecute, so the dialog is dismissed here instead.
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
            // This runs on the UI thread before doInBackground. The same shared dialog is later
            // closed by onPostExecute or by the watchdog.
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Every value below is read from the Y_SystemInfo statics when the worker runs,
                // not when the constructor ran.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("CheckLOGIN_2054"));

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("cid");
                propertyInfo.setValue(Y_SystemInfo.v_cid);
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
                propertyInfo.setName("devID");
                // devID and the app version are turned into strings with + "" before being sent.
                propertyInfo.setValue(Y_SystemInfo.v_devID + "");
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("UserAppVersn");
                propertyInfo.setValue(Y_SystemInfo.v_appVersion + "");
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 write the request in the style that .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("CheckLOGIN_2054"), envelope);
                // The service answers with a single primitive holding JSON text, which is also
                // left in the shared v_response_str. A network error, a SOAP fault or a reply that
                // is not a primitive all land in the catch.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_response_str = response.toString();
                Log.d("Result", Y_SystemInfo.v_response_str);
                return Y_SystemInfo.v_response_str;

            } catch (Exception e) {
                e.printStackTrace();
                // Null is the failure signal that onPostExecute tests for.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is dismissed first, so it closes on every path, including the parse
                // errors caught below.
                Y_SystemInfo.progressDialog.dismiss();

                if (result == null) {
                    // A failed call shows the no-fresh toast and leaves the session state
                    // untouched.
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                    return;
                }

                // Expects {"CheckLOGIN_2054":[{...}]}; only the first element is read.
                JSONArray jsonArray = new JSONObject(result).getJSONArray("CheckLOGIN_2054");
                // An empty array makes getJSONObject(0) throw. The catch only prints the error, so
                // the user sees no message.
                JSONObject post = jsonArray.getJSONObject(0);
                Y_SystemInfo.v_ERRNUM = post.getString("ERRNUM");

                // Any code other than NOERROR, compared ignoring case, goes to CallLogOut with
                // that code, and nothing further is read or saved. The code itself stays in
                // v_ERRNUM.
                if (!Y_SystemInfo.v_ERRNUM.equalsIgnoreCase("NOERROR")) {
                    new Y_SystemInfo().CallLogOut(Y_SystemInfo.v_ERRNUM);
                    return;
                }

                // getString throws if a key is missing. That skips the preferences write and the
                // next screen, while the fields already copied stay set.
                Y_SystemInfo.v_mid = post.getString("MID");
                Y_SystemInfo.v_sname = post.getString("SNAME");
                Y_SystemInfo.v_REFID = post.getString("REFID");
                Y_SystemInfo.v_mob_no = post.getString("MOB");
                Y_SystemInfo.v_SCOURSENM = post.getString("SCOURSENM");
                Y_SystemInfo.v_LABMODE = post.getString("LABMODE");

                // The names here are the ones X_Home and the other screens read back.
                SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
                editor.putString("loggedin", "true");
                editor.putString("username", Y_SystemInfo.v_sname);
                editor.putString("mid", Y_SystemInfo.v_mid);
                editor.putString("pin", Y_SystemInfo.v_pin);
                editor.putString("pass", Y_SystemInfo.v_pass);
                // cid is the only value stored as an int, so readers must use getInt for it.
                editor.putInt("cid", Y_SystemInfo.v_cid);
                editor.putString("refid", Y_SystemInfo.v_REFID);
                editor.putString("mob", Y_SystemInfo.v_mob_no);
                editor.putString("scoursenm", Y_SystemInfo.v_SCOURSENM);
                editor.putString("devID", Y_SystemInfo.v_devID);
                editor.putString("errnum", Y_SystemInfo.v_ERRNUM);
                editor.putString("apiLABMODE", Y_SystemInfo.v_LABMODE);
                // commit writes synchronously, so the values are on disk before the next screen
                // starts.
                editor.commit();

                // This is reached only after a NOERROR reply has been fully parsed and saved.
                new Z0_UserPin().callNextClass();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
