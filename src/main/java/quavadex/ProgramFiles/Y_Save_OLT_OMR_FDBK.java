/*
 * Sends a finished OLT or OMR test, or a feedback form, to the server and returns the server's
 * reply text. call_api runs the Save_API task and waits for its result, so the caller gets the
 * reply as a plain string, and the same string is stored in Y_SystemInfo.v_response_str. The task
 * reads all its input from shared Y_SystemInfo fields (test type, ids, saved question ids,
 * answers, statuses and times), which must be filled before the call. It builds an ordered
 * parameter map, posts it form-encoded through getPostDataString, and reduces the XML reply to its
 * text.
 */
package quavadex.ProgramFiles;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/* FOR SAVE DATA IN THE FORM OF OLT OR OMR TEST AND FOR SAVE THE DATA REGARDING THE FEEDBACK */

public class Y_Save_OLT_OMR_FDBK {

    public String call_api()
    {
        try {
            // get() blocks the calling thread until doInBackground returns. If it throws,
            // v_response_str keeps the value it held before, and that old value is returned.
            Y_SystemInfo.v_response_str = new Save_API(). execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Y_SystemInfo.v_response_str;
    }


    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order, which for the
     * LinkedHashMap used by Save_API is insertion order; an empty map gives an empty string.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();  // Create String Builder and do appending on the every element
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first) { first = false; } else { result.append("&"); }    // If the first is false than not appended at the first, after that it will be appended "&"
            String key = entry.getKey();
            // Indexed keys lose everything from the first '-', so several entries share one field
            // name and reach the server in index order; for example QNo-0=12 and QNo-1=15 become
            // QNo=12&QNo=15.
            if (key.indexOf("-")>=0)
            {
                result.append(URLEncoder.encode(key.split("-")[0], "UTF-8"));  // Append key by separating '-'
            }
            else
            {
                result.append(URLEncoder.encode(key, "UTF-8"));  // Normal way to append encoding of Key
            }
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));  // Appended encoded value of Key - Value Pair
        }
        return result.toString();  // Send result in the form of String
    }



    private class Save_API extends AsyncTask<String, Void, String> {
        /**
         * Collects the raw reply lines and is later overwritten with the parsed text; because it
         * starts empty, a failed request returns an empty string.
         */
        String response_str = "";
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the shared progress dialog must
            // already be created.
            Y_SystemInfo.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String v_ExStTime = "", v_ExEndTime = "";
            try{
                 // Stored start and end times are used only when v_start_data is non-empty and an
                 // end time is set; otherwise both times are the current moment, so the attempt is
                 // sent with zero duration. If reading the stored fields throws, both times stay
                 // empty strings.
                 if (Y_SystemInfo.v_start_data.length()>0) { if (Y_SystemInfo.v_ExEndTime != null) { v_ExStTime = Y_SystemInfo.v_ExStTime; v_ExEndTime = Y_SystemInfo.v_ExEndTime; } else {
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        v_ExStTime = df.format(c.getTime()); v_ExEndTime = df.format(c.getTime()); } } else
                 {
                     Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                   v_ExStTime = df.format(c.getTime()); v_ExEndTime = df.format(c.getTime()); }
                }catch (Exception ee){
                    ee.printStackTrace();
            }

            try {
                 // Insertion order here is the order of the fields in the posted body.
                 HashMap<String, String> params = new LinkedHashMap<>();
                 params.put("SaveType", Y_SystemInfo.v_test_type);
                 params.put("cid", "" + Y_SystemInfo.v_cid); params.put("mid", "" + Y_SystemInfo.v_mid);
                 params.put("exId", "" + Y_SystemInfo.v_test_id); params.put("loginCnt", "" + Y_SystemInfo.v_test_attempted);
                 params.put("exStatus", "0"); params.put("exStartTime", "" + v_ExStTime); params.put("exFinTime", "" + v_ExEndTime);

                 // Each test type still sends the other type's field names, filled with
                 // placeholder 0 values: feedback sends QNo, OpTxt, Qstatus and QTime as 0, and
                 // OLT or OMR sends fdqid and fdOpID as 0.
                 if (Y_SystemInfo.v_test_type.equalsIgnoreCase("FEEDBACK")) {
                     for (int i = 0; i < Y_SystemInfo.arr_saved_qid.size(); i++) { params.put("fdqid-" + i, Y_SystemInfo.arr_saved_qid.get(i)); }   // PARAM SENDING METHOD OF FEEDBACK
                     for (int i = 0; i < Y_SystemInfo.arr_saved_ans.size(); i++) { params.put("fdOpID-" + i, Y_SystemInfo.arr_saved_ans.get(i)); }
                     params.put("QNo", "0"); params.put("OpTxt", "0"); params.put("Qstatus", "0"); params.put("QTime", "0");  // SENDING 0 REGARDING THE PARAMETER SO THAT IT WILL RECEIVE BY THE API
                 } else {
                     params.put("fdqid", "0"); params.put("fdOpID", "0");   // IN CASE OF OLT AND OMR , IT WILL SEND 0 TO THE API
                     for (int i = 0; i < Y_SystemInfo.arr_saved_qid.size(); i++) {
                         if (Y_SystemInfo.v_test_type.equalsIgnoreCase("OLT")) {
                             // For OLT, question ids that are empty or equal to "0" are left out,
                             // so the QNo indexes can have gaps, which the key trimming hides; any
                             // other type sends every id.
                             if ((Y_SystemInfo.arr_saved_qid.get(i).length() > 0) && (!Y_SystemInfo.arr_saved_qid.get(i).equalsIgnoreCase("0"))) {         // IN CASE OF OLT , IT IS CHECKING THE QUESTION ID
                                 params.put("QNo-" + i, Y_SystemInfo.arr_saved_qid.get(i)); // IN CASE OF OLT , SENDING QUESTION ID FROM THESE VARIABLES
                             } } else { params.put("QNo-" + i, Y_SystemInfo.arr_saved_qid.get(i)); }
                     }
                     for (int i = 0; i < Y_SystemInfo.arr_saved_ans.size(); i++)
                     {
                         if (Y_SystemInfo.v_test_type.equalsIgnoreCase("OLT"))
                         {
                             // OLT skips null answers.
                             if (Y_SystemInfo.arr_saved_ans.get(i) != null) { params.put("OpTxt-" + i, Y_SystemInfo.arr_saved_ans.get(i)); }
                         }
                         else 
                         {
                        // SENDING ANSWER FOR OMR OPTIONS, WITH THE R AND X MARKERS REMOVED
                        String answer = Y_SystemInfo.arr_saved_ans.get(i);
                        // replace removes every occurrence, so an OMR answer such as "AR" is sent
                        // as "A" and "BX" as "B".
                        if (answer.indexOf("R")>=0){ answer=answer.replace("R",""); }
                        if (answer.indexOf("X")>=0){ answer=answer.replace("X",""); }
                        params.put("OpTxt-" + i, answer);
                     }
                     }
                     for (int i = 0; i < Y_SystemInfo.qstatus.size(); i++){  // SENDING QUESTION STATUS
                         // Status words map to codes 0, 1, 4, 5 and 6; any other status adds no
                         // Qstatus entry for that index.
                         if (Y_SystemInfo.qstatus.get(i).equalsIgnoreCase("UNANSWER")) { params.put("Qstatus-" + i, "0"); }
                         else if (Y_SystemInfo.qstatus.get(i).equalsIgnoreCase("ANSWERED")) { params.put("Qstatus-" + i, "1"); }
                         else if (Y_SystemInfo.qstatus.get(i).equalsIgnoreCase("REVIEWANS")) { params.put("Qstatus-" + i, "4"); }
                         else if (Y_SystemInfo.qstatus.get(i).equalsIgnoreCase("REVIEWBLANK")) { params.put("Qstatus-" + i, "5"); }
                         else if (Y_SystemInfo.qstatus.get(i).equalsIgnoreCase("DUMP")) { params.put("Qstatus-" + i, "6"); }
                     }

                     for (int i=0; i < Y_SystemInfo.qtime.size(); i++) { params.put("QTime-"+i, ""+Y_SystemInfo.qtime.get(i)); }
                     
                     //DIGITALTEST
                     params.put("DTStatus", ""+ Y_SystemInfo.v_DTStatus);
                 }

                 try {
                     URL url = new URL(Y_SystemInfo.api_file.saveOLT_OMR_Feedback());
                     HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                     // A stalled connection or reply fails after 20 seconds, as the service
                     // calls do, instead of blocking the caller.
                     conn.setReadTimeout(20000);
                     conn.setConnectTimeout(20000);
                     conn.setRequestMethod("POST");
                     conn.setDoInput(true);
                     conn.setDoOutput(true);

                     // The body has to be written before getResponseCode, which completes the
                     // request.
                     OutputStream os = conn.getOutputStream();
                     BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                     writer.write(getPostDataString(params));
                     writer.flush();
                     writer.close();
                     os.close();
                     int responseCode=conn.getResponseCode();

                     // Only a 200 reply is read. Any other status leaves response_str empty, and
                     // the parser below then sees an empty document.
                     if (responseCode == HttpURLConnection.HTTP_OK) {
                         String line;
                         BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                         while ((line=br.readLine()) != null) { response_str+=line; }
                         br.close();
                     }
                     conn.disconnect();
                     XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                     factory.setNamespaceAware(true); XmlPullParser xpp = factory.newPullParser();
                     xpp.setInput(new StringReader(response_str));
                     int eventType = xpp.getEventType();
                     // Every TEXT event overwrites response_str, so the result is the last text
                     // node in the reply; for example, <r><s>1</s></r> yields 1. If parsing
                     // throws, the exception is caught and the raw or partly replaced string is
                     // returned.
                     while (eventType != XmlPullParser.END_DOCUMENT) {
                         if(eventType == XmlPullParser.TEXT) {
                             response_str = xpp.getText();
                         }
                         eventType = xpp.next();
                     }
                     Log.d("fff1213",response_str+"  "+responseCode);
                 }
                 catch (Exception e) { e.printStackTrace(); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response_str;
        }
    }
}
