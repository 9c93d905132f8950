/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves. It holds only the
 * members this app calls, written from those calls.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a SOAP 1.1 envelope over HTTP and reads the method's result from the reply. */
public class HttpTransportSE {
    final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends envelope.bodyOut, a SoapObject, and puts the text of its "...Result" element into
     * envelope.bodyIn as a SoapPrimitive. An HTTP error or a SOAP Fault throws IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + ((SoapObject) envelope.bodyOut).toXml()
                + "</soap:Body></soap:Envelope>";
        // No connect or read timeout is set here, so a silent server can block the call without
        // limit, while ksoap2's HttpTransportSE applies a default timeout.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes("UTF-8"));
        os.close();
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String reply = in == null ? "" : read(in);
        conn.disconnect();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(reply));
            envelope.bodyIn = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Fault")) {
                    throw new IOException("SOAP Fault: " + reply);
                }
                if (name.endsWith("Result")) {
                    // Only the text of the first element whose name ends in Result is kept; a
                    // result with child elements fails here, whereas ksoap2 returns it as a
                    // SoapObject.
                    envelope.bodyIn = new SoapPrimitive(parser.nextText());
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Unreadable reply, HTTP " + code + ": " + reply, e);
        }
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + ": " + reply);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
