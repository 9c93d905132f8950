/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves. It holds only the
 * members this app calls, written from those calls.
 */
package org.ksoap2;

/** A SOAP envelope: the request object to send and the reply read back. */
public class SoapEnvelope {
    /** Version code of SOAP 1.1. */
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;
}
