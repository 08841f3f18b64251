/*
 * Small replacement for ksoap2's SoapPrimitive, written for this project: a simple-typed reply
 * value whose toString() is its text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
