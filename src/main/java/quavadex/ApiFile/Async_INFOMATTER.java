/*
 * Downloads the info texts from GETINFOMATTER_2054 and, when MSG is "true", replaces the single
 * row of the local matter table with the returned fields plus the raw reply. The constructor
 * starts the task and arms the same 20-second timeout used by the other task classes here. Unlike
 * them, a failed call or a refusal ends silently after the dialog is dismissed.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.Y_SystemInfo;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Async_INFOMATTER {

    public  Async_INFOMATTER()
    {

        final AsyncCallWS task = new AsyncCallWS();
        task.execute();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                    Y_SystemInfo.progressDialog.dismiss();
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }



    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        /**
         * Stays null if the call or the cast throws; onPostExecute then only dismisses the dialog.
         */
        SoapPrimitive response;

        @Override
        protected void onPreExecute() {
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("GETINFOMATTER_2054"));

                PropertyInfo pkgName = new PropertyInfo();
                pkgName.setName("CID");
                // The package name is sent under the parameter name CID.
                pkgName.setValue(Y_SystemInfo.v_package_name);
                pkgName.setType(double.class);
                request.addProperty(pkgName);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("GETINFOMATTER_2054"), envelope);
                response = (SoapPrimitive) envelope.getResponse();

                Log.d("aaa",""+response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            try {


                Y_SystemInfo.progressDialog.dismiss();

                if (response != null) {

                    Y_SystemInfo.v_responseInofMatter = response.toString();

                    JSONObject jsonObject = new JSONObject(Y_SystemInfo.v_responseInofMatter);
                    JSONArray jsonArray = jsonObject.getJSONArray("GETINFOMATTER_2054");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);


                    // The table is created before the MSG check, so it exists even when the server
                    // refuses. Its 14 columns are the 13 text fields plus response_data.
                    Y_SystemInfo.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS matter(HOME_MATTER VARCHAR, OTP_MATTER VARCHAR, ENTER_MATTER VARCHAR, NOTIFICATION_MATTER VARCHAR, COURSE_MATTER VARCHAR, TESTS_MATTER VARCHAR, " +
                            "ACCOUNTS_MATTER VARCHAR, TESTGUIDE_MATTER VARCHAR, RESULT_MATTER VARCHAR, ATTENDANCE_MATTER VARCHAR, PROFILE_MATTER VARCHAR, HELPDESK_MATTER VARCHAR, FEEDBACK_MATTER VARCHAR, response_data VARCHAR);");

                    // Only MSG is checked here; LOGERR is not read.
                    if(jsonObject1.getString("MSG").equalsIgnoreCase("true")) {

                        // The delete runs before the insert arguments are built. A missing key
                        // such as FEEDBACK_MATTER therefore throws after the delete and leaves the
                        // table empty rather than holding the old row.
                        Y_SystemInfo.sqLiteDatabase.execSQL("delete from matter");
                        // values are bound as arguments so quotes in the server text cannot break the statement
                        Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO matter(HOME_MATTER, OTP_MATTER, ENTER_MATTER, NOTIFICATION_MATTER,COURSE_MATTER, TESTS_MATTER, ACCOUNTS_MATTER, TESTGUIDE_MATTER," +
                                " RESULT_MATTER, ATTENDANCE_MATTER, PROFILE_MATTER, HELPDESK_MATTER, FEEDBACK_MATTER, response_data) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                new Object[]{jsonObject1.getString("HOME_MATTER"), jsonObject1.getString("OTP_MATTER"), jsonObject1.getString("ENTER_MATTER"), jsonObject1.getString("NOTIFICATION_MATTER"), jsonObject1.getString("COURSE_MATTER"),
                                jsonObject1.getString("TESTS_MATTER"), jsonObject1.getString("ACCOUNTS_MATTER"), jsonObject1.getString("TESTGUIDE_MATTER"), jsonObject1.getString("RESULT_MATTER"), jsonObject1.getString("ATTENDANCE_MATTER"),
                                jsonObject1.getString("PROFILE_MATTER"), jsonObject1.getString("HELPDESK_MATTER"), jsonObject1.getString("FEEDBACK_MATTER"), Y_SystemInfo.v_responseInofMatter});

                    }

                }

            }catch(JSONException e){
                // Parse failures are only logged, and the user sees no message.
                e.printStackTrace();
            }



        }
    }
}
