/*
 * Fetches account data from a SOAP web service in the background and caches the raw reply in the
 * local account table. Constructing the class starts the call at once: onPreExecute shows the
 * shared progress dialog, doInBackground sends cid and mid and returns the reply text or null, and
 * onPostExecute replaces the cached row and redraws the account screen through Q0_Accounts. A
 * timer posted by the constructor cancels the call if it is still pending after 20 seconds. All
 * inputs and UI objects come from static fields of Y_SystemInfo, so those must be set before
 * construction.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.Q0_Accounts;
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
Fetches the account data and stores it in the account table
*/

public class Async_Account_Trx_Dtls {

    /**
     * Must run on a thread with a Looper, normally the UI thread, because the no-argument Handler
     * binds to the calling thread's looper and AsyncTask.execute is meant to be called from the UI
     * thread.
     */
    public Async_Account_Trx_Dtls()
    {
        final AsyncCallWS task=new AsyncCallWS();
        task.execute();

        // cancel the call if it has not finished within 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the name of the task's Status enum, so any state other than FINISHED,
                // that is PENDING or RUNNING, after 20000 ms leads to cancellation.
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED"))
                {
                    // A cancelled AsyncTask never reaches onPostExecute, so the dialog has to be
                    // dismissed and the spinner stopped here.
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
                title="GetAccount2054";
                // The title is the single key for both the method name here and the SOAP action
                // below, so the two lookups stay in step.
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

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Switches ksoap2's serializer to its .NET-compatible mode before the request is
                // attached.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION(title),envelope);
                // A reply that is not a SoapPrimitive throws ClassCastException, which the catch
                // below turns into a null result.
                SoapPrimitive  response = (SoapPrimitive) envelope.getResponse();

                // The body is also stored in the shared field, but onPostExecute writes its own
                // result argument to the table, which no other request can overwrite.
                Y_SystemInfo.v_response_str=response.toString();
                Log.d("Result", Y_SystemInfo.v_response_str);
                return Y_SystemInfo.v_response_str;

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // null is the failure signal that onPostExecute tests for; it then shows the
                // no_fresh_toast message and leaves the cached row untouched.
                return null;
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

                if (result == null)
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                else
                {
                    // Deleting every row first means this code leaves one row holding only the
                    // latest reply, e.g. after two refreshes just the second response is stored.
                    Y_SystemInfo.sqLiteDatabase.execSQL("delete from account");
                    Y_SystemInfo.sqLiteDatabase.execSQL("INSERT INTO account(responseData) VALUES(?);", new Object[]{result});
                    new Q0_Accounts().display_data();
                }
            }
            catch (Exception ex)
            {
                // A database or display error is only logged; the dialog has already been
                // dismissed by then.
                ex.printStackTrace();
            }
        }
    }
}
