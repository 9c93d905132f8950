/*
 * Fetches the test list from the SOAP service, caches it in the testlist SQLite table and redraws
 * the test screen. Construction starts a background call and arms a 20-second watchdog that
 * cancels the call if it is still unfinished. doInBackground sends the shared session fields from
 * Y_SystemInfo and keeps the raw reply in v_responseAllTest. onPostExecute handles ERRNUM and the
 * server-time check from the first array element, inserts each element when MSG is true, sets the
 * callallapi preference and re-clicks the active test button.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.S1_Test;
import quavadex.ProgramFiles.Y_SystemInfo;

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

public class Async_GetServerTest {

    /**
     * Needs a thread with a Looper, normally the main thread, since new Handler() binds to it; the
     * constructor returns at once.
     */
    public Async_GetServerTest() {

        // start async task
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        // give up after 20 seconds if the call has not finished
        new Handler().postDelayed(new Runnable() {

            // Fires once, 20000 ms after construction, on the constructing thread; no_network then
            // tells the user that the call was given up.
            public void run() {

                // Matches only AsyncTask.Status.FINISHED. A task cancelled here skips
                // onPostExecute, so the dialog is closed and the spinner stopped in this branch.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000L);
    }

    /**
     * The result is either the reply text or the literal "false" used as a failure marker.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Sends the same parameters as the course request except HOMESECTION; SECTION is
                // added only when a test sub-section is selected.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("GetServerTest_2054"));

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("CID");
                propertyInfo.setValue(Y_SystemInfo.v_cid);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("MID");
                propertyInfo.setValue(Y_SystemInfo.v_mid);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("PIN");
                propertyInfo.setValue(Y_SystemInfo.v_pin);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("PSW");
                propertyInfo.setValue(Y_SystemInfo.v_pass);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("DEVID");
                propertyInfo.setValue(Y_SystemInfo.v_devID);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("VERSION");
                propertyInfo.setValue(Y_SystemInfo.v_appVersion);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("DTMODE");
                propertyInfo.setValue(Y_SystemInfo.v_selDate);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("MAXEXID");
                propertyInfo.setValue(Y_SystemInfo.v_MAXEXID);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                if (!Y_SystemInfo.v_SelSubTestID.equalsIgnoreCase("") && !Y_SystemInfo.v_SelSubTestID.isEmpty() && Y_SystemInfo.v_SelSubTestID != null) {
                    propertyInfo = new PropertyInfo();
                    propertyInfo.setName("SECTION");
                    propertyInfo.setValue(Y_SystemInfo.v_SelSubTestID);
                    propertyInfo.setType(double.class);
                    request.addProperty(propertyInfo);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                httpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("GetServerTest_2054"), envelope);

                // A reply that is not a primitive fails this cast and, like a network error,
                // returns "false". The reply is also kept in v_responseAllTest, which
                // onPostExecute parses and writes into every row.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_responseAllTest = response.toString();
                Log.d("Result", Y_SystemInfo.v_responseAllTest);
                return Y_SystemInfo.v_responseAllTest;

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Y_SystemInfo.progressDialog.dismiss();

                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing()) {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                }

                // On "false" the no-fresh-data toast is shown and nothing else changes.
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                } else {
                    if (!Y_SystemInfo.v_responseAllTest.equalsIgnoreCase("")) {
                        JSONObject rootobj = new JSONObject(Y_SystemInfo.v_responseAllTest);
                        JSONArray array = rootobj.getJSONArray("GetServerTest_2054");
                        JSONObject err_obj = array.getJSONObject(0);

                        // An empty ERRNUM keeps the earlier v_ERRNUM. Anything other than NOERROR
                        // calls CallLogOut, and processing continues.
                        if (err_obj.has("ERRNUM")) {
                            if (!err_obj.getString("ERRNUM").equalsIgnoreCase("") && !err_obj.getString("ERRNUM").isEmpty() && err_obj.getString("ERRNUM") != null) {
                                Y_SystemInfo.v_ERRNUM = err_obj.getString("ERRNUM");
                            }

                            if (!Y_SystemInfo.v_ERRNUM.equalsIgnoreCase("NOERROR")) {
                                new Y_SystemInfo().CallLogOut(Y_SystemInfo.v_ERRNUM);
                            }

                        }

                        // When the result of VALIDATETIME does not contain "false", it is shown as
                        // the device time beside SERVERDATE, and the method ends before any
                        // insert, flag or redraw.
                        if (err_obj.has("SERVERDATE")) {
                            Y_SystemInfo.v_ApiSERVERDATE = err_obj.getString("SERVERDATE");
                            String DEVICESERVERTIME = new Y_SystemInfo().VALIDATETIME(err_obj.getString("SERVERDATE"));
                            if (!DEVICESERVERTIME.contains("false")) {

                                S1_Test s1_test = new S1_Test();
                                s1_test.ShowInvalidTimeMsg("Device Time is far from Server Time.\nDevice Time " + DEVICESERVERTIME + "\nServer Time " + Y_SystemInfo.v_ApiSERVERDATE + ".");
                                return;
                            }
                        }

                        // Creates testlist with 19 columns only when it is missing. The INSERT
                        // below names its 19 columns, so it also fits a testlist with more columns
                        // and leaves the extra ones null.
                        Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS testlist" + "(" + "exid VARCHAR, exnm VARCHAR, exstdt VARCHAR, exendt VARCHAR, pgtype VARCHAR, category VARCHAR, sdt VARCHAR, edt VARCHAR, section VARCHAR, sectionid VARCHAR, ord VARCHAR, qtime VARCHAR, edetails VARCHAR, url VARCHAR,qcnt VARCHAR, sts VARCHAR, exsettings VARCHAR, flnm VARCHAR, response_data VARCHAR" + ");");
                        // Each element, including element 0 that carries the status fields,
                        // becomes one row through its own execSQL. This method opens no
                        // transaction, so a missing key in a later element throws after the
                        // earlier rows are already stored.
                        if (err_obj.getString("MSG").equalsIgnoreCase("true")) {
                            JSONArray json_array = rootobj.getJSONArray("GetServerTest_2054");

                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject obj = json_array.getJSONObject(i);
                                Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO testlist(exid, exnm, exstdt, exendt, pgtype, category, sdt, edt, section, sectionid, ord, qtime, edetails, url, qcnt,  sts, exsettings, flnm, response_data) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                        new Object[]{obj.getString("EXID"), obj.getString("EXNM"), obj.getString("EXSTDT"), obj.getString("EXENDT"), obj.getString("PGTYPE"), obj.getString("CATEGORY"), obj.getString("SDT"), obj.getString("EDT"), obj.getString("SECTIONS"), obj.getString("SECTIONID"), obj.getString("ORD"), obj.getString("QTIME"), obj.getString("EDETAILS"), obj.getString("URL"), obj.getString("QCNT"), obj.getString("STS"), obj.getString("EXSETTINGS"), obj.getString("FLNM"), Y_SystemInfo.v_responseAllTest});
                            }
                        }
                    }

                    // callallapi becomes "1" after any reply that did not fail and passed the time
                    // check, including an empty reply or one where MSG is not true.
                    SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
                    editor.putString("callallapi", "1");
                    editor.commit();

                    S1_Test s1_test = new S1_Test();
                    s1_test.BTNCLICK(Y_SystemInfo.v_ActiveTestBtn);
                }
            } catch (Exception ex) {
                // Any parse or database error is only logged here, with no toast, no flag and no
                // redraw.
                ex.printStackTrace();
            }
        }
    }
}
