/*
 * Checked exception raised when a JPD proxy cannot be built or a call through it fails, wrapping
 * the underlying cause when there is one.
 */
package com.bea.wli.bpm.proxy;

/**
 *
 *  A JPD Proxy exception.
 *
 */
public class JpdProxyException extends Exception {
    static final long serialVersionUID = 1L;

    public JpdProxyException() {
        super();
    }

    public JpdProxyException(String message) {
        super(message);
    }

    public JpdProxyException(String message, Throwable cause) {
        super(message, cause);
    }

    public JpdProxyException(Throwable cause) {
        super(cause);
    }
}
