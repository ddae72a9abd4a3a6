// Stand-in for kSOAP2 (not served): the envelope that carries a SoapObject request and its result.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        ((SoapObject) bodyOut).write(out, dotNet);
    }

    /** The result's text; throws when no result element was read. */
    public Object getResponse() throws IOException {
        if (result == null) {
            throw new IOException("no result in the SOAP response");
        }
        return result;
    }
}
