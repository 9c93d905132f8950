/*
 * Fetches the course or test list for the signed-in member from a SOAP service, caches it in
 * SQLite and redraws the matching screen. Constructing the class starts a background call and arms
 * a 20-second watchdog that cancels the call if it has not finished. The background step builds
 * the request from shared Y_SystemInfo fields and keeps the raw reply in v_responseAllData.
 * onPostExecute then runs on the UI thread: it checks the error and server-time fields of the
 * first array element, writes every element as a row of testlist or courselist depending on
 * v_HOMESECTION, sets the callallapi preference and redraws.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.S1_Test;
import quavadex.ProgramFiles.U1_Course;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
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

public class Async_GetServerCourse {

    /**
     * Needs a thread with a Looper, normally the main thread, because new Handler() binds to the
     * calling thread's looper and AsyncTask.execute is meant to be called there. The constructor
     * returns at once, before any reply arrives.
     */
    public Async_GetServerCourse() {

        // start async task
        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        // give up after 20 seconds if the call has not finished
        new Handler().postDelayed(new Runnable() {

            // Fires once, 20000 ms after construction, on the constructing thread; if the task
            // finished earlier nothing happens here, because onPostExecute has already closed the
            // dialog and spinner.
            public void run() {

                // AsyncTask.Status names are PENDING, RUNNING and FINISHED, so this matches only a
                // completed task. A task cancelled here never reaches onPostExecute, which is why
                // the dialog is dismissed and the spinner stopped in this branch.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                    task.cancel(true);
                    // no_network tells the user that the call was given up; since onPostExecute is
                    // skipped, neither table nor the callallapi flag is touched.
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000L);
    }

    /**
     * The String result is either the raw reply text or the literal "false" used as a failure
     * marker, and onPostExecute tells them apart only by that text.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the network call starts; onPostExecute dismisses it as
            // its first step, and the watchdog dismisses it when it cancels.
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The method name and the SOAP action both come from api_file under the same
                // operation key, so the two must change together. Each parameter below is a named
                // PropertyInfo added in order, with its value read from the shared session fields
                // when the background thread runs.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("GetServerCourse_2054"));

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

                // HOMESECTION selects which list is requested. onPostExecute reads it again to
                // pick the target table and the screen to redraw, so if it changes while the call
                // is in flight, the rows go to the table of the new value.
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("HOMESECTION");
                propertyInfo.setValue(Y_SystemInfo.v_HOMESECTION);
                propertyInfo.setType(double.class);
                request.addProperty(propertyInfo);

                // SECTION is optional and is sent only when a sub-section is selected, taken from
                // v_SelSubTestID in TEST mode and from v_SelSubCourseID otherwise. With an empty
                // id the server gets no SECTION property at all.
                if (Y_SystemInfo.v_HOMESECTION.equalsIgnoreCase("TEST")) {
                    if (!Y_SystemInfo.v_SelSubTestID.equalsIgnoreCase("") && !Y_SystemInfo.v_SelSubTestID.isEmpty() && Y_SystemInfo.v_SelSubTestID != null) {
                        propertyInfo = new PropertyInfo();
                        propertyInfo.setName("SECTION");
                        propertyInfo.setValue(Y_SystemInfo.v_SelSubTestID);
                        propertyInfo.setType(double.class);
                        request.addProperty(propertyInfo);
                    }

                } else {
                    if (!Y_SystemInfo.v_SelSubCourseID.equalsIgnoreCase("") && !Y_SystemInfo.v_SelSubCourseID.isEmpty() && Y_SystemInfo.v_SelSubCourseID != null) {
                        propertyInfo = new PropertyInfo();
                        propertyInfo.setName("SECTION");
                        propertyInfo.setValue(Y_SystemInfo.v_SelSubCourseID);
                        propertyInfo.setType(double.class);
                        request.addProperty(propertyInfo);
                    }
                }

                // A SOAP 1.1 envelope with dotNet set, which makes ksoap2 encode the body in the
                // style that .NET services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                httpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("GetServerCourse_2054"), envelope);

                // The service must return a single primitive string holding JSON. Any other
                // response type fails this cast and, like a network error, reaches the catch and
                // yields "false". The reply is also kept in v_responseAllData because
                // onPostExecute reads it from there and stores it in every row.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_responseAllData = response.toString();
                Log.d("Result", Y_SystemInfo.v_responseAllData);
                return Y_SystemInfo.v_responseAllData;

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dialog and spinner are cleared before any parsing, so they close even when the
                // reply turns out unusable.
                Y_SystemInfo.progressDialog.dismiss();

                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing()) {
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                }

                // A "false" result means the call failed; the user gets the no-fresh-data toast
                // and neither the cache nor the screen changes.
                if (result.equalsIgnoreCase("false")) {
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                } else {
                    // An empty reply skips parsing and storing but still falls through to setting
                    // callallapi and redrawing the screen.
                    if (!Y_SystemInfo.v_responseAllData.equalsIgnoreCase("")) {

                        // Expected shape: an object whose GetServerCourse_2054 array carries the
                        // status fields ERRNUM, SERVERDATE and MSG in element 0. The insert loop
                        // below starts at index 0, so element 0 is also stored as a data row and
                        // must carry every row key as well.
                        JSONObject rootobj = new JSONObject(Y_SystemInfo.v_responseAllData);
                        JSONArray array = rootobj.getJSONArray("GetServerCourse_2054");
                        JSONObject err_obj = array.getJSONObject(0);

                        if (err_obj.has("ERRNUM")) {
                            // v_ERRNUM is overwritten only by a non-empty ERRNUM, so an empty
                            // value leaves the earlier code in force for the check below. Any code
                            // other than NOERROR calls CallLogOut with it, yet processing still
                            // goes on to the date check and to storing.
                            if (!err_obj.getString("ERRNUM").equalsIgnoreCase("") && !err_obj.getString("ERRNUM").isEmpty() && err_obj.getString("ERRNUM") != null) {
                                Y_SystemInfo.v_ERRNUM = err_obj.getString("ERRNUM");
                            }

                            if (!Y_SystemInfo.v_ERRNUM.equalsIgnoreCase("NOERROR")) {
                                new Y_SystemInfo().CallLogOut(Y_SystemInfo.v_ERRNUM);
                            }
                        }

                        // v_ApiSERVERDATE is stored in every case. When the result of VALIDATETIME
                        // does not contain "false", it is shown as the device time beside
                        // SERVERDATE, and the method returns before the tables, the callallapi
                        // flag or the redraw are touched.
                        if (err_obj.has("SERVERDATE")) {
                            Y_SystemInfo.v_ApiSERVERDATE = err_obj.getString("SERVERDATE");
                            String DEVICESERVERTIME = new Y_SystemInfo().VALIDATETIME(err_obj.getString("SERVERDATE"));
                            if (!DEVICESERVERTIME.contains("false")) {

                                U1_Course u1_course = new U1_Course();
                                u1_course.ShowInvalidTimeMsg("Device Time is far from Server Time.\nDevice Time " + DEVICESERVERTIME + "\nServer Time " + Y_SystemInfo.v_ApiSERVERDATE + ".");
                                return;
                            }

                        }

                        // Both tables share one 23-column schema in which every column is text; IF
                        // NOT EXISTS leaves an existing table unchanged.
                        if (Y_SystemInfo.v_HOMESECTION.equalsIgnoreCase("TEST")) {
                            Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS testlist" + "(" + "exid VARCHAR, exnm VARCHAR, exstdt VARCHAR, exendt VARCHAR, pgtype VARCHAR, category VARCHAR, sdt VARCHAR, edt VARCHAR, section VARCHAR, sectionid VARCHAR, ord VARCHAR, qtime VARCHAR, edetails VARCHAR, url VARCHAR,qcnt VARCHAR, sts VARCHAR, exsettings VARCHAR, flnm VARCHAR, setno VARCHAR, finishbeforetime VARCHAR, uploadbeforetime VARCHAR, exdur VARCHAR, response_data VARCHAR" + ");");
                        } else {
                            Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS courselist" + "(" + "exid VARCHAR, exnm VARCHAR, exstdt VARCHAR, exendt VARCHAR, pgtype VARCHAR, category VARCHAR, sdt VARCHAR, edt VARCHAR, section VARCHAR, sectionid VARCHAR, ord VARCHAR, qtime VARCHAR, edetails VARCHAR, url VARCHAR,qcnt VARCHAR, sts VARCHAR, exsettings VARCHAR, flnm VARCHAR, setno VARCHAR, finishbeforetime VARCHAR, uploadbeforetime VARCHAR, exdur VARCHAR, response_data VARCHAR" + ");");
                        }

                        // Rows are stored only when MSG is true. Otherwise the tables stay as they
                        // were, while the flag and the redraw below still run. A missing MSG key
                        // throws and goes to the catch.
                        if (err_obj.getString("MSG").equalsIgnoreCase("true")) {

                            int LEN = array.length();

                            String isqlite = "";

                            // The INSERT names no columns, so bind positions 1 to 23 must follow
                            // the column order of the CREATE TABLE above; reordering either side
                            // shifts values into the wrong columns.
                            if (Y_SystemInfo.v_HOMESECTION.equalsIgnoreCase("TEST")) {
                                isqlite = "INSERT INTO testlist VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                            } else {
                                isqlite = "INSERT INTO courselist VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                            }


                            // One compiled statement is reused for all rows, with its bindings
                            // cleared on each pass, and all inserts run in one transaction so the
                            // reply is stored all or nothing. Rows are only appended here; nothing
                            // in this method removes earlier rows.
                            SQLiteStatement statement = Y_SystemInfo.sqLiteDatabase.compileStatement(isqlite);

                            Y_SystemInfo.sqLiteDatabase.beginTransaction();

                            for (int i = 0; i < LEN; i++) {

                                JSONObject obj = array.getJSONObject(i);

                                statement.clearBindings();

                                // For example, a SECTIONID of "4,7" is stored as "0" while "4" is
                                // stored unchanged; the course branch stores SECTIONID exactly as
                                // received. In both branches column 23 holds the whole reply text,
                                // repeated on every row.
                                if (Y_SystemInfo.v_HOMESECTION.equalsIgnoreCase("TEST")) {
                                    // tests spanning several sections are stored under section 0
                                    String SECTIONID = obj.getString("SECTIONID");
                                    if (obj.getString("SECTIONID").contains(",")) {
                                        SECTIONID = "0";
                                    }

                                    statement.bindString(1, obj.getString("EXID"));
                                    statement.bindString(2, obj.getString("EXNM"));
                                    statement.bindString(3, obj.getString("EXSTDT"));
                                    statement.bindString(4, obj.getString("EXENDT"));
                                    statement.bindString(5, obj.getString("PGTYPE"));
                                    statement.bindString(6, obj.getString("CATEGORY"));
                                    statement.bindString(7, obj.getString("SDT"));
                                    statement.bindString(8, obj.getString("EDT"));
                                    statement.bindString(9, obj.getString("SECTIONS"));
                                    statement.bindString(10, SECTIONID);
                                    statement.bindString(11, obj.getString("ORD"));
                                    statement.bindString(12, obj.getString("QTIME"));
                                    statement.bindString(13, obj.getString("EDETAILS"));
                                    statement.bindString(14, obj.getString("URL"));
                                    statement.bindString(15, obj.getString("QCNT"));
                                    statement.bindString(16, obj.getString("STS"));
                                    statement.bindString(17, obj.getString("EXSETTINGS"));
                                    statement.bindString(18, obj.getString("FLNM"));
                                    statement.bindString(19, obj.getString("SETNO"));
                                    statement.bindString(20, obj.getString("FINBEFORETIME"));
                                    statement.bindString(21, obj.getString("UPLDBEFORETIME"));
                                    statement.bindString(22, obj.getString("EXDUR"));
                                    statement.bindString(23, Y_SystemInfo.v_responseAllData);
                                } else {
                                    statement.bindString(1, obj.getString("EXID"));
                                    statement.bindString(2, obj.getString("EXNM"));
                                    statement.bindString(3, obj.getString("EXSTDT"));
                                    statement.bindString(4, obj.getString("EXENDT"));
                                    statement.bindString(5, obj.getString("PGTYPE"));
                                    statement.bindString(6, obj.getString("CATEGORY"));
                                    statement.bindString(7, obj.getString("SDT"));
                                    statement.bindString(8, obj.getString("EDT"));
                                    statement.bindString(9, obj.getString("SECTIONS"));
                                    statement.bindString(10, obj.getString("SECTIONID"));
                                    statement.bindString(11, obj.getString("ORD"));
                                    statement.bindString(12, obj.getString("QTIME"));
                                    statement.bindString(13, obj.getString("EDETAILS"));
                                    statement.bindString(14, obj.getString("URL"));
                                    statement.bindString(15, obj.getString("QCNT"));
                                    statement.bindString(16, obj.getString("STS"));
                                    statement.bindString(17, obj.getString("EXSETTINGS"));
                                    statement.bindString(18, obj.getString("FLNM"));
                                    statement.bindString(19, obj.getString("SETNO"));
                                    statement.bindString(20, obj.getString("FINBEFORETIME"));
                                    statement.bindString(21, obj.getString("UPLDBEFORETIME"));
                                    statement.bindString(22, obj.getString("EXDUR"));
                                    statement.bindString(23, Y_SystemInfo.v_responseAllData);
                                }

                                // A missing key in any row makes getString throw before execute.
                                // The catch below then ends the transaction unsuccessful, so no
                                // row of this reply is kept, and skips the callallapi flag and
                                // the redraw.
                                statement.execute();
                            }

                            // Marking success before endTransaction commits every inserted row. An
                            // endTransaction without that mark, as in the catch below, rolls them
                            // back.
                            Y_SystemInfo.sqLiteDatabase.setTransactionSuccessful();
                            Y_SystemInfo.sqLiteDatabase.endTransaction();
                            statement.close();

                        }
                    }

                    // callallapi becomes "1" after any reply that did not fail and did not stop at
                    // the time check, including replies that stored no rows; commit writes it
                    // synchronously.
                    SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
                    editor.putString("callallapi", "1");
                    editor.commit();

                    // Redraws the screen of the current section: in TEST mode it re-clicks the
                    // active test button, otherwise it first refills the category dropdown and
                    // then re-clicks the active course button.
                    if (Y_SystemInfo.v_HOMESECTION.equalsIgnoreCase("TEST")) {
                        S1_Test s1_test = new S1_Test();
                        s1_test.BTNCLICK(Y_SystemInfo.v_ActiveTestBtn);
                    } else {
                        U1_Course u1_course = new U1_Course();
                        u1_course.fillCategoryDDL();
                        u1_course.BTNCLICK(Y_SystemInfo.v_ActiveCourseBtn);
                    }

                }
            } catch (Exception ex) {
                // On any parse or database error an open transaction is rolled back, the user
                // gets the no-fresh-data toast and the list is not refreshed.
                if (Y_SystemInfo.sqLiteDatabase.inTransaction()) {
                    Y_SystemInfo.sqLiteDatabase.endTransaction();
                }
                Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                ex.printStackTrace();
            }
        }
    }

}
