/*
 * Downloads a test's questions one question number at a time from a SOAP web service and stores
 * each reply as rows in the local SQLite table testquestion. call_api starts the background task,
 * posts a 20-second watchdog on the main looper, then blocks on get() for the result. The task
 * resumes after the highest question number already stored, so a rerun continues an interrupted
 * download. Inputs and outputs pass through static fields of Y_SystemInfo: ids, question count,
 * set list, method key and progress dialog going in, and v_response_str, v_resErr, v_retMsg and
 * v_log_err coming out for the caller to read after call_api returns.
 */
package quavadex.ProgramFiles;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Y_Get_Save_Test_Data {
    /**
     * Kept as a field so the delayed watchdog Runnable can read its status and cancel it after
     * call_api has moved on to get().
     */
    AsyncCallWS asyncCallWS;

    /**
     * Returns the shared v_response_str. On success this is the last JSON reply. If the task ends
     * by a caught error, it is the reply that failed, or null. Every exception is printed and
     * swallowed, so callers must check v_resErr and v_retMsg, not catch anything.
     */
    public String call_api() {
        try {
            // Reset first so that a failure flag or message left over from an earlier download
            // does not make this run look failed.
            Y_SystemInfo.v_resErr = false;
            Y_SystemInfo.v_retMsg = "";
            if (Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context)) {
                try {
                    asyncCallWS = new AsyncCallWS();
                    asyncCallWS.execute();
                    // After 20000 ms this checks on the UI thread whether the task has reached
                    // FINISHED; if not, it dismisses the dialog, cancels the task and shows the
                    // no_fresh_toast message.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (!asyncCallWS.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                                    Y_SystemInfo.progressDialog.dismiss();
                                    asyncCallWS.cancel(true);
                                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 20000);
                    // get() blocks until doInBackground returns, or throws once the task is
                    // cancelled, so v_response_str ends up holding the task's final result.
                    Y_SystemInfo.v_response_str = asyncCallWS.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a network no task is started, and the return value is whatever
                // v_response_str already held.
                Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return Y_SystemInfo.v_response_str;
    }
    /**
     * Takes no parameters; execute() is called with none, and all inputs come from Y_SystemInfo.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        /**
         * Both hooks are empty. The progress dialog is dismissed and advanced directly from
         * doInBackground instead.
         */
        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            SoapObject request;
            int qno = 0;
            try {
                // Defaults to "" when the preference is absent. It is sent unchanged as the
                // GETLABMODE property.
                Y_SystemInfo.v_RECVD_API_LABMODE = Y_SystemInfo.sharedPreferences.getString("apiLABMODE", "");
                // continue after the last question already stored for this test
                Cursor cursor = Y_SystemInfo.sqLiteDatabase.rawQuery("Select * from testquestion where testid = " + Y_SystemInfo.v_test_id + " order by qno desc LIMIT 1", null);
                // Example: if the highest stored qno for this test is 7, qno becomes 8. If there
                // are no rows, or the stored qno is an empty string, it stays 1.
                if (cursor == null || cursor.getCount() <= 0) {
                    qno = 1;
                } else {
                    qno = 1;
                    while (cursor.moveToNext()) {
                        if (!cursor.getString(cursor.getColumnIndex("qno")).equalsIgnoreCase("")) {
                            qno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qno"))) + 1;
                        }
                    }
                }
                cursor.close();
                // Bounds are inclusive. With v_test_Qqnt = 30 and a resume point of 8, questions 8
                // through 30 are fetched, 23 iterations. If qno already exceeds the count, no
                // request is made.
                while (qno <= Y_SystemInfo.v_test_Qqnt) {
                    // Cleared for each question, so a failure before a reply arrives returns null
                    // instead of the previous question's reply.
                    Y_SystemInfo.v_response_str = null;
                    int set_size = Y_SystemInfo.arr_SetNo.size();
                    int i;
                    // With more than one set, each question number is requested once per entry in
                    // arr_SetNo. The request carries no per-set value; i only picks the arr_SetNo
                    // entry used in the local duplicate check.
                    if (set_size > 1) {
                        i = 0;
                        while (i < set_size) {
                            request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME(Y_SystemInfo.v_text_1));
                            PropertyInfo pi = new PropertyInfo();
                            pi.setName("cid");
                            pi.setValue(Y_SystemInfo.v_cid);
                            // Every property is declared as double.class, including the
                            // string-valued setNo and GETLABMODE.
                            pi.setType(double.class);
                            request.addProperty(pi);
                            pi = new PropertyInfo();
                            pi.setName("mid");
                            pi.setValue(Y_SystemInfo.v_mid);
                            pi.setType(double.class);
                            request.addProperty(pi);
                            pi = new PropertyInfo();
                            pi.setName("exId");
                            pi.setValue(Y_SystemInfo.v_test_id);
                            pi.setType(double.class);
                            request.addProperty(pi);
                            // The qno, setNo and GETLABMODE properties are added only for this
                            // method key. Other keys send only cid, mid and exId.
                            if (Y_SystemInfo.v_text_1.equalsIgnoreCase("GetOLTQNO20510")) {
                                pi = new PropertyInfo();
                                pi.setName("qno");
                                pi.setValue(qno);
                                pi.setType(double.class);
                                request.addProperty(pi);
                                pi = new PropertyInfo();
                                pi.setName("setNo");
                                pi.setValue("");
                                pi.setType(double.class);
                                request.addProperty(pi);
                                pi = new PropertyInfo();
                                pi.setName("GETLABMODE");
                                pi.setValue(Y_SystemInfo.v_RECVD_API_LABMODE);
                                pi.setType(double.class);
                                request.addProperty(pi);
                            }
                            // dotNet selects the encoding that .NET services expect.
                            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            soapEnvelope.dotNet = true;
                            soapEnvelope.setOutputSoapObject(request);
                            HttpTransportSE httpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                            try {
                                httpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION(Y_SystemInfo.v_text_1), soapEnvelope);
                                // The reply must be a SoapPrimitive whose text is JSON. Any other
                                // response type throws ClassCastException, which the outer catch
                                // below turns into a download failure.
                                Y_SystemInfo.v_response_str = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
                                Log.d("Result", Y_SystemInfo.v_response_str);
                                try {
                                    JSONObject jsonResponse = new JSONObject(Y_SystemInfo.v_response_str);
                                    JSONObject jsonObject1 = null;
                                    int jlen = 0;
                                    // For GetOLTVAL, jsonObject1 comes from the "ONLINE TEST
                                    // VALUES" array but jlen stays 0, so no rows are inserted. For
                                    // any key other than these two, jsonObject1 stays null and the
                                    // MSG read throws into the catch below.
                                    if (!Y_SystemInfo.v_text_1.equalsIgnoreCase("GetOLTVAL")) {
                                        if (Y_SystemInfo.v_text_1.equalsIgnoreCase("GetOLTQNO20510")) {
                                            JSONArray jsonArray = jsonResponse.getJSONArray("ONLINE TEST QUESTIONS");
                                            jsonObject1 = jsonArray.getJSONObject(0);
                                            jlen = jsonArray.length();
                                        }
                                    } else {
                                        jsonObject1 = jsonResponse.getJSONArray("ONLINE TEST VALUES").getJSONObject(0);
                                    }
                                    // Only the first array element's MSG is checked. The string
                                    // "true" means success, and any other value becomes the error
                                    // message in v_retMsg.
                                    if (jsonObject1.getString("MSG").equalsIgnoreCase("true")) {
                                        Cursor setCursor = Y_SystemInfo.sqLiteDatabase
                                                .rawQuery("Select * from testquestion where testid = " + Y_SystemInfo.v_test_id + " and qset=? and qno=" + qno,
                                                        new String[]{String.valueOf(Y_SystemInfo.arr_SetNo.get(i))});
                                        // Rows are written only when none exist yet for this test,
                                        // set and qno, so a resumed download does not duplicate
                                        // them. Every element of the array is inserted, so a reply
                                        // with 3 elements gives 3 rows, all with the same qno.
                                        if (setCursor != null && setCursor.getCount() == 0) {
                                            for (int jcount = 0; jcount < jlen; jcount++) {
                                                JSONObject jObject = jsonResponse.getJSONArray("ONLINE TEST QUESTIONS").getJSONObject(jcount);
                                                // qorder gets qno as a string, qid gets qno, and
                                                // timeleft is fixed at "0". The whole raw reply is
                                                // stored in response_data of each row. The answer
                                                // columns start as empty text, ans_id '0', qtime
                                                // '0', status UNANSWER and colour #ffffff.
                                                Y_SystemInfo.sqLiteDatabase
                                                        .execSQL(
                                                                "INSERT INTO testquestion(testid , qno, response_data, qorder,"
                                                                        + " qid, timeleft, qsub, qset, BLKTYP,ANSKEY, MATROW, MATCOL,ans_txt,ans_id, qtime, qstatus, qcolor) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,'','0','0','UNANSWER','#ffffff');",
                                                                new Object[]{String.valueOf(Y_SystemInfo.v_test_id), qno, Y_SystemInfo.v_response_str,
                                                                        String.valueOf(qno), qno, "0",
                                                                        jObject.getString("QFULSUB"),
                                                                        jObject.getString("QSET"), jObject.getString("BLKTYP"),
                                                                        jObject.getString("ANSKEY"),
                                                                        jObject.getString("MATROW"), jObject.getString("MATCOL")});
                                            }
                                        }
                                        setCursor.close();
                                    } else {
                                        Y_SystemInfo.progressDialog.dismiss();
                                        Y_SystemInfo.v_resErr = true;
                                        Y_SystemInfo.v_retMsg = jsonObject1.getString("MSG");
                                        // v_log_err is set only when LOGERR is anything other than
                                        // "true". Otherwise it keeps its earlier value.
                                        if (!jsonObject1.getString("LOGERR").equalsIgnoreCase("true")) {
                                            Y_SystemInfo.v_log_err = jsonObject1.getString("LOGERR");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Reached when the reply is not valid JSON, lacks the expected
                                    // array or keys, or when a database call fails. The message
                                    // names the question number the download stopped at.
                                    Y_SystemInfo.progressDialog.dismiss();
                                    Y_SystemInfo.v_resErr = true;
                                    Y_SystemInfo.v_retMsg = "Download failed at Question " + qno + ".\n\nDownload again.";
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Y_SystemInfo.v_resErr = true;
                                Y_SystemInfo.v_retMsg = "Download failed at Question " + qno + ".\n\nDownload again.";
                                e.printStackTrace();
                            } finally {
                                // any error stops the whole download
                                if (Y_SystemInfo.v_resErr) {
                                    Y_SystemInfo.progressDialog.dismiss();
                                    // Returning from finally ends the task at the first failed
                                    // set. Rows already inserted for earlier questions stay in the
                                    // table, so the next run resumes after them.
                                    return Y_SystemInfo.v_response_str;
                                }
                            }
                            i++;
                        }
                        // The progress bar moves by one per question number, and only after every
                        // set for it has succeeded.
                        Y_SystemInfo.progressDialog.incrementProgressBy(1);
                    } else {
                        request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME(Y_SystemInfo.v_text_1));
                        PropertyInfo pi = new PropertyInfo();
                        pi.setName("cid");
                        pi.setValue(Y_SystemInfo.v_cid);
                        pi.setType(double.class);
                        request.addProperty(pi);
                        pi = new PropertyInfo();
                        pi.setName("mid");
                        pi.setValue(Y_SystemInfo.v_mid);
                        pi.setType(double.class);
                        request.addProperty(pi);
                        pi = new PropertyInfo();
                        pi.setName("exId");
                        pi.setValue(Y_SystemInfo.v_test_id);
                        pi.setType(double.class);
                        request.addProperty(pi);
                        if (Y_SystemInfo.v_text_1.equalsIgnoreCase("GetOLTQNO20510")) {
                            pi = new PropertyInfo();
                            pi.setName("qno");
                            pi.setValue(qno);
                            pi.setType(double.class);
                            request.addProperty(pi);
                            // setNo is sent only when v_test_setNO is non-null. In the multi-set
                            // branch it is always sent as an empty string.
                            if (Y_SystemInfo.v_test_setNO != null) {
                                pi = new PropertyInfo();
                                pi.setName("setNo");
                                pi.setValue(Y_SystemInfo.v_test_setNO);
                                pi.setType(double.class);
                                request.addProperty(pi);
                            }
                            pi = new PropertyInfo();
                            pi.setName("GETLABMODE");
                            pi.setValue(Y_SystemInfo.v_RECVD_API_LABMODE);
                            pi.setType(double.class);
                            request.addProperty(pi);
                        }
                        // The envelope and transport are built fresh for each question, as in the
                        // multi-set branch.
                        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        soapEnvelope.dotNet = true;
                        soapEnvelope.setOutputSoapObject(request);
                        HttpTransportSE httpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                        try {
                            httpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION(Y_SystemInfo.v_text_1), soapEnvelope);
                            Y_SystemInfo.v_response_str = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
                            Log.d("Result", Y_SystemInfo.v_response_str);
                            JSONObject jsonResponse = new JSONObject(Y_SystemInfo.v_response_str);
                            JSONObject jsonObject1 = null;
                            if (Y_SystemInfo.v_text_1.equalsIgnoreCase("GetOLTQNO20510")) {
                                // Only the first element of the questions array is used in this
                                // branch, so at most one row is stored per question.
                                jsonObject1 = jsonResponse.getJSONArray("ONLINE TEST QUESTIONS").getJSONObject(0);
                            }
                            // jsonObject1 is only set for GetOLTQNO20510; for any other method this
                            // read throws and is handled as a download failure.
                            if (jsonObject1.getString("MSG").equalsIgnoreCase("true")) {
                                // The duplicate check here uses only testid and qno, not qset.
                                Cursor qCursor = Y_SystemInfo.sqLiteDatabase
                                        .rawQuery("Select * from testquestion where testid = " + Y_SystemInfo.v_test_id + " and qno=" + qno, null);
                                if (qCursor != null && qCursor.getCount() == 0) {
                                    // Unlike the multi-set branch, timeleft is filled from
                                    // v_test_duration instead of "0".
                                    Y_SystemInfo.sqLiteDatabase
                                            .execSQL(
                                                    "INSERT INTO testquestion(testid , qno, response_data, qorder, qid, timeleft,  qsub, qset, BLKTYP,ANSKEY,MATROW,MATCOL,ans_txt, ans_id, qtime, qstatus, qcolor) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,'','0','0','UNANSWER','#ffffff');",
                                                    new Object[]{String.valueOf(Y_SystemInfo.v_test_id), qno, Y_SystemInfo.v_response_str,
                                                            String.valueOf(qno), qno, String.valueOf(Y_SystemInfo.v_test_duration),
                                                            jsonObject1.getString("QFULSUB"),
                                                            jsonObject1.getString("QSET"), jsonObject1.getString("BLKTYP"),
                                                            jsonObject1.getString("ANSKEY"),
                                                            jsonObject1.getString("MATROW"), jsonObject1.getString("MATCOL")});
                                }
                                qCursor.close();
                            } else {
                                // The dismiss here is followed by a second dismiss in finally,
                                // since v_resErr is now true.
                                Y_SystemInfo.progressDialog.dismiss();
                                Y_SystemInfo.v_resErr = true;
                                Y_SystemInfo.v_retMsg = jsonObject1.getString("MSG");
                            }
                        } catch (Exception e) {
                            Y_SystemInfo.v_resErr = true;
                            Y_SystemInfo.v_retMsg = "Download failed at Question " + qno + ".\n\nDownload again.";
                            e.printStackTrace();
                        } finally {
                            // any error stops the whole download, otherwise this question counts as done
                            if (Y_SystemInfo.v_resErr) {
                                Y_SystemInfo.progressDialog.dismiss();
                                return Y_SystemInfo.v_response_str;
                            }
                            Y_SystemInfo.progressDialog.incrementProgressBy(1);
                        }
                    }
                    // Reached only when the question succeeded, because every failure path has
                    // already returned.
                    qno++;
                }
            } catch (Exception e) {
                // Outer failures such as the resume query or reading the preference return null,
                // without setting v_resErr or v_retMsg.
                Y_SystemInfo.v_response_str = null;
                e.printStackTrace();
                Y_SystemInfo.progressDialog.dismiss();
                return Y_SystemInfo.v_response_str;
            }
            // On full success the dialog is closed and the last question's raw JSON reply is
            // returned. If no question was fetched, v_response_str is returned unchanged.
            Y_SystemInfo.progressDialog.dismiss();
            return Y_SystemInfo.v_response_str;
        }

        protected void onPostExecute(String results) {
        }
    }
}
