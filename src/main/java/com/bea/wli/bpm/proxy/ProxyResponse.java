/*
 * Holds the outcome of a dispatched JPD call: a return value or an exception, plus a conversation
 * ID. JpdProxyImpl checks hasException first, throwing the exception if one is present and
 * returning the value otherwise.
 */
package com.bea.wli.bpm.proxy;

import java.io.Serializable;

public final class ProxyResponse implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Creates a proxy response.
     */
    public ProxyResponse(Object retval, Exception exception,
        String conversationID) {
        _retval = retval;
        _exception = exception;
        _conversationID = conversationID;
    }

    public boolean hasException() {
        return _exception != null;
    }

    public Exception getException() {
        return _exception;
    }

    public Object getReturnValue() {
        return _retval;
    }

    public String getConversationID() {
        return _conversationID;
    }

    private Object _retval;
    private Exception _exception;
    private String _conversationID;
}
