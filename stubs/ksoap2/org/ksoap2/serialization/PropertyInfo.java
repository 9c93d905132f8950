/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves. It holds only the
 * members this app calls, written from those calls.
 */
package org.ksoap2.serialization;

/** One named parameter of a SOAP request. */
public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
