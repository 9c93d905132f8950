/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves. It holds only the
 * members this app calls, written from those calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Kept for the callers; the body is always written the way .NET services read it. */
    public boolean dotNet;

    /** Only SOAP 1.1, VER11, is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The method's result as read by the transport, or null when the reply held none. */
    public Object getResponse() {
        return bodyIn;
    }
}
