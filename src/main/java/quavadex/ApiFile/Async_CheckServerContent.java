/*
 * Sends the selected content's identifiers to the CheckServerContent2054 service and, once a reply
 * arrives, hands control to the test or course screen. The constructor starts the background call
 * and posts a 20-second timeout that dismisses the progress dialog, cancels the call and reports
 * no network if it is still pending. doInBackground sends five Y_SystemInfo values and returns the
 * reply text, or the string false on any exception. onPostExecute treats false as failure and
 * otherwise calls ServerContentRecieved on S1_Test or U1_Course according to v_landHome.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.S1_Test;
import quavadex.ProgramFiles.U1_Course;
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

public class Async_CheckServerContent {

    /**
     * Each new instance issues a fresh request with its own 20000 ms timer; nothing here stops two
     * instances from running at once.
     */
    public Async_CheckServerContent()
    {
        final AsyncCallWS task=new AsyncCallWS();
        task.execute();

        // cancel the call if it has not finished within 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!task.getStatus().toString().equalsIgnoreCase("FINISHED"))
                {
                    Y_SystemInfo.progressDialog.dismiss();
                    // cancel(true) also interrupts the worker thread, and a cancelled task does
                    // not reach onPostExecute, so neither the failure toast nor the screen
                    // callback runs.
                    task.cancel(true);
                    Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                }
            }
        }, 20000);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {

        protected void onPreExecute()
        {
            // The show call is guarded so an error raised by the dialog does not escape from
            // execute() and the background request still starts.
            try
            {
                Y_SystemInfo.progressDialog.show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        protected String doInBackground(String... params)
        {
            try
            {
                String title="CheckServerContent2054";
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(),Y_SystemInfo.api_file.getMETHOD_NAME(title));

                PropertyInfo param1 = new PropertyInfo();
                param1.setName("CID");
                param1.setValue(Y_SystemInfo.v_cid);
                param1.setType(double.class);
                request.addProperty(param1);

                PropertyInfo param2 = new PropertyInfo();
                param2.setName("MID");
                param2.setValue(Y_SystemInfo.v_mid);
                param2.setType(double.class);
                request.addProperty(param2);

                PropertyInfo param3 = new PropertyInfo();
                param3.setName("CONTENTID");
                // CONTENTID, TYP and HOMESECTION come from the current selection fields, which are
                // read when the background work runs, so they must be set before the class is
                // constructed.
                param3.setValue(Y_SystemInfo.v_selContentID);
                param3.setType(double.class);
                request.addProperty(param3);

                PropertyInfo param4 = new PropertyInfo();
                param4.setName("TYP");
                param4.setValue(Y_SystemInfo.v_selTyp);
                param4.setType(double.class);
                request.addProperty(param4);

                PropertyInfo param5 = new PropertyInfo();
                param5.setName("HOMESECTION");
                param5.setValue(Y_SystemInfo.v_HOMESECTION);
                param5.setType(double.class);
                request.addProperty(param5);


                // Like the other parameters, the envelope is SOAP 1.1 with ksoap2's .NET mode
                // enabled, matching the account and feedback loaders.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION(title),envelope);
                SoapPrimitive  response = (SoapPrimitive) envelope.getResponse();

                Y_SystemInfo.v_responseValidContent=response.toString();
                Log.d("Result",Y_SystemInfo.v_responseValidContent);
                // The raw reply is passed through unchanged; onPostExecute only distinguishes it
                // from the literal false.
                return Y_SystemInfo.v_responseValidContent;

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // The text false doubles as the error marker, so a server reply whose body is
                // false in any letter case, e.g. FALSE, is handled exactly like a network error.
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Dismissing in its own try block lets the refresh reset and routing below run
                // even if the dialog cannot be dismissed.
                Y_SystemInfo.progressDialog.dismiss();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            try
            {
                if (Y_SystemInfo.mSwipeRefreshLayout.isRefreshing())
                    Y_SystemInfo.mSwipeRefreshLayout.setRefreshing(false);

                if (result.equalsIgnoreCase("false"))
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                else
                {
                    // Any v_landHome other than TESTS, ignoring case, routes to U1_Course; a null
                    // v_landHome throws and is only logged, so no screen is notified.
                    if (Y_SystemInfo.v_landHome.equalsIgnoreCase("TESTS"))
                        new S1_Test().ServerContentRecieved();
                    else
                        new U1_Course().ServerContentRecieved();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
