/*
 * Carries one proxied JPD call: the target URI, conversation ID, method name and arguments. The
 * arguments are held in a transient field and are written only as the byte array that writeObject
 * produces.
 */
package com.bea.wli.bpm.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ProxyRequest implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Creates a proxy request.
     */
    public ProxyRequest(String uri, String conversationID, String methodName,
        Object[] args) {
        // This is checked only when assertions are enabled; the conversation ID and args may be
        // null.
        assert (uri != null && methodName != null);
        _uri = uri;
        _conversationID = conversationID;
        _methodName = methodName;
        _args = args;
    }

    public String getURI() {
        return _uri;
    }

    public String getConversationID() {
        return _conversationID;
    }

    public String getMethodName() {
        return _methodName;
    }

    public byte[] getArgBytes() {
        return _argBytes;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Serialize the arguments into a byte array once; later
        // serializations reuse the stored bytes.
        if ((_argBytes == null) && (_args != null)) {
            // The arguments go through their own stream so the request carries them as opaque
            // bytes. Once _argBytes is set, later serializations reuse it even if the array
            // contents changed.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(_args);
                _argBytes = baos.toByteArray();
                oos.reset();
                oos.close();
            } catch (Exception e) {
                // Any failure, such as a non-serializable argument, is reported as an IOException
                // with the original as its cause.
                IOException ioe = new IOException(
                        "Unable to write arguments");
                ioe.initCause(e);
                throw ioe;
            }
        }

        stream.defaultWriteObject();
    }

    private String _uri;
    private String _conversationID;
    private String _methodName;
    private transient Object[] _args;
    private byte[] _argBytes;
}
