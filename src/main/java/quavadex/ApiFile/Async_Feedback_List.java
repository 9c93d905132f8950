/*
 * Loads either the feedback list or the questions of one feedback form from a SOAP service, chosen
 * by the shared v_text_1 flag. The constructor starts the background call with a 20-second timeout
 * that stops the progress UI, cancels the call and reports no network. doInBackground keeps the
 * reply in Y_SystemInfo.v_response_str and returns only true or false, so onPostExecute reads the
 * shared field: list replies replace the cached feedback table row before I0_FeedbackList redraws,
 * while question replies go straight to I1_FeedbackQuestions. v_text_1 is read in both phases, so
 * it has to keep its value until the task completes.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.I0_FeedbackList;
import quavadex.ProgramFiles.I1_FeedbackQuestions;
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

/*
Feedback List & its data
*/

public class Async_Feedback_List {

    /**
     * The shared fields are read only once the background work runs, not at construction time.
     */
    public Async_Feedback_List()
    {
        final AsyncCallWS task=new AsyncCallWS();
        task.execute();

        // cancel the call if it has not finished within 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a task still PENDING or RUNNING after 20000 ms is cancelled; a finished one
                // is left alone.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED"))
                {
                    Y_SystemInfo.progressDialog.dismiss();
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        protected void onPreExecute()
        {
            Y_SystemInfo.progressDialog.show();
        }

        protected String doInBackground(String... params)
        {
            String title="";

            try
            {
                // Only the text FeedBack_List, ignoring case, selects the list method; any other
                // value, including FeedBack_Data, selects the question method.
                if (Y_SystemInfo.v_text_1.equalsIgnoreCase("FeedBack_List"))
                    title="GetFdBckList2054";
                else
                    title="GetFdBckQuestion2054";

                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(),Y_SystemInfo.api_file.getMETHOD_NAME(title));

                PropertyInfo param1 = new PropertyInfo();
                param1.setName("cid");
                param1.setValue(Y_SystemInfo.v_cid);
                param1.setType(double.class);
                request.addProperty(param1);

                PropertyInfo param2 = new PropertyInfo();
                param2.setName("mid");
                param2.setValue(Y_SystemInfo.v_mid);
                param2.setType(double.class);
                request.addProperty(param2);

                // The feedback id and question number are added only for FeedBack_Data, so a list
                // request carries just cid and mid.
                if (Y_SystemInfo.v_text_1.equalsIgnoreCase("FeedBack_Data"))
                {
                    PropertyInfo param4 = new PropertyInfo();
                    param4.setName("fdid");
                    param4.setValue(Y_SystemInfo.v_feedback_id);
                    param4.setType(double.class);
                    request.addProperty(param4);

                    PropertyInfo param5 = new PropertyInfo();
                    param5.setName("qno");
                    param5.setValue("");
                    param5.setType(double.class);
                    request.addProperty(param5);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION(title),envelope);
                SoapPrimitive  response = (SoapPrimitive) envelope.getResponse();

                // The reply reaches onPostExecute only through this shared field; the returned
                // value is just a success marker.
                Y_SystemInfo.v_response_str=response.toString();
                Log.d("Result", Y_SystemInfo.v_response_str);
                return "true";

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // false marks failure; because the body itself is never returned, a server reply
                // cannot be mistaken for this marker.
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                Y_SystemInfo.progressDialog.dismiss();
                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing())
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);

                if (result.equalsIgnoreCase("false"))
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                else
                {
                    // v_text_1 is tested again here, so changing it while the request runs would
                    // route the reply to the other screen.
                    if (Y_SystemInfo.v_text_1.equalsIgnoreCase("FeedBack_Data"))
                        new I1_FeedbackQuestions().display_data();
                    else
                    {
                        // Clearing the table before inserting means this code keeps one cached
                        // list, e.g. after two refreshes only the second reply remains stored.
                        Y_SystemInfo.sqLiteDatabase.execSQL("delete from feedback");
                        Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO feedback(responseData) VALUES(?);", new Object[]{Y_SystemInfo.v_response_str});
                        new I0_FeedbackList().display_data();
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception, including a failed dialog dismiss, is only logged, and the
                // remaining steps of the try block are skipped.
                ex.printStackTrace();
            }
        }
    }
}
