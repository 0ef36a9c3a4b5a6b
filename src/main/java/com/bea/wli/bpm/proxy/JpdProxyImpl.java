/*
 * Backs dynamic JPD proxies: createProxy makes a proxy that implements the caller's contract plus
 * JpdProxySession, with one instance of this class as its handler. Calls to methods this class
 * implements itself run locally. Any other call creates a ProxyDispatcher from a home found
 * through JNDI, sends it a ProxyRequest with the URI, conversation ID, method name and arguments,
 * and maps the ProxyResponse to a return value or an exception. The conversation ID is kept across
 * calls until reset clears it.
 */
package com.bea.wli.bpm.proxy;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Implementation of a generic proxy for a JPD.<p>
 *
 */
public final class JpdProxyImpl extends JpdProxy implements JpdProxySession,
    Serializable, InvocationHandler {
    static final long serialVersionUID = 1L;

    /**
     * This methods creates a proxy for a JPD. The proxy implements the public
     * contract as well as {@link JpdProxySession}.<p>
     *
     */
    public static Object createProxy(Class publicContract,
        String serviceURI, JpdProxy.ContextHandler contextHandler)
        throws JpdProxyException {
        if (publicContract == null) {
            throw new IllegalArgumentException(
                "publicContract must be not null");
        }
        JpdProxyImpl handler = new JpdProxyImpl(serviceURI, contextHandler);
        try {
            // The proxy is defined in the thread's context class loader. An
            // IllegalArgumentException from Proxy, for example when the contract is not an
            // interface, becomes a JpdProxyException.
            return Proxy.newProxyInstance(Thread.currentThread()
                                              .getContextClassLoader(),
                    new Class[] {
                        publicContract, JpdProxySession.class
                    }, handler);
        } catch (IllegalArgumentException e) {
            throw new JpdProxyException("Unable to create proxy", e);
        }
    }

    private JpdProxyImpl(String serviceURI, JpdProxy.ContextHandler contextHandler) {
        // This is checked only when assertions are enabled; otherwise a null or blank URI is
        // stored as is.
        assert (serviceURI != null && serviceURI.trim().length() > 0);
        _uri = serviceURI;
        _contextHandler = contextHandler;
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args)
        throws JpdProxyException {
        // Methods whose declaring type this class extends or implements, such as those of Object
        // and JpdProxySession, run on this handler itself, so toString, equals, hashCode and the
        // conversation methods never reach the server.
        if (method.getDeclaringClass().isAssignableFrom(getClass())) {
            try {
                return method.invoke(this, args);
            } catch (IllegalAccessException e) {
                throw new JpdProxyException(e);
            } catch (InvocationTargetException e) {
                throw new JpdProxyException(e.getCause());
            }
        } else {
            Context context = null;
            ProxyDispatcher dispatcher = null;

            try {
                // A fresh context is obtained on every remote call and closed in the finally
                // block.
                if (_contextHandler != null) {
                    context = _contextHandler.getContext();
                } else {
                    context = new InitialContext();
                }

                // Look up the proxy dispatcher home once and cache it.
                if (_home == null) {
                    _home = (ProxyDispatcherHome) context.lookup(PROXY_DISPATCHER_JNDI_NAME);
                }

                if (_home == null) {
                    throw new JpdProxyException(
                        "Could not find ProxyDispatcherBean");
                }

                try {
                    dispatcher = _home.create();
                } catch (Exception e) {
                    throw new JpdProxyException("failed to invoke jpd method " +
                        method.getName(), e);
                }

                // The first remote call after creation or reset starts a conversation with a new
                // ID, which later calls reuse until reset or setConversationID changes it.
                if (_conversationId == null) {
                    _conversationId = Guid.generateGuid();
                }

                ProxyRequest request = new ProxyRequest(_uri, _conversationId,
                        method.getName(), args);

                try {
                    ProxyResponse proxyResponse = dispatcher.invoke(request);

                    if (proxyResponse.hasException()) {
                        // A server-side exception is thrown here so that the catch blocks below
                        // sort it by type.
                        throw proxyResponse.getException();
                    } else {
                        return proxyResponse.getReturnValue();
                    }
                } catch (RemoteException e) {
                    throw new JpdProxyException(e);
                } catch (Exception e) {
                    if (e instanceof JpdProxyException) {
                        throw (JpdProxyException) e;
                    } else if (e instanceof RuntimeException) {
                        throw (RuntimeException) e;
                    } else {
                        // A checked exception declared by the contract method is thrown unwrapped;
                        // for example, a MyJpdException declared on doSomething reaches the caller
                        // as is, while an undeclared one is wrapped.
                        for (Class declared : method.getExceptionTypes()) {
                            if (declared.isInstance(e)) {
                                throw rethrow(e);
                            }
                        }

                        throw new JpdProxyException(e);
                    }
                }
            } catch (NamingException e) {
                throw new JpdProxyException(e);
            } finally {
                // Each call creates its own dispatcher and removes it afterwards; failures while
                // removing it or closing the context are ignored so they do not replace the call's
                // result or exception.
                if (dispatcher != null) {
                    try {
                        dispatcher.remove();
                    } catch (RemoteException e1) {
                        //no-op
                    } catch (RemoveException e2) {
                        //no-op
                    }
                }

                if (context != null) {
                    try {
                        context.close();
                    } catch (NamingException e3) {
                        // no-op
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.bea.wli.bpm.proxy.JpdProxySession#setConversationID(java.lang.String)
     */
    public void setConversationID(String conversationID) {
        _conversationId = conversationID;
    }

    /* (non-Javadoc)
     * @see com.bea.wli.bpm.proxy.JpdProxySession#getConversationID()
     */
    public String getConversationID() {
        return _conversationId;
    }

    /* (non-Javadoc)
     * @see com.bea.wli.bpm.proxy.JpdProxySession#reset()
     */
    public void reset() {
        _conversationId = null;
    }

    /**
     * Throws any Throwable without wrapping it: the cast to T is erased, so the compiler treats it
     * as unchecked. Callers write throw rethrow(e) so that the statement counts as a throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(
        Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String _uri;
    private JpdProxy.ContextHandler _contextHandler;
    private String _conversationId;
    /**
     * Transient, so a deserialized proxy repeats the JNDI lookup on its next remote call.
     */
    private transient ProxyDispatcherHome _home;
    private static final String PROXY_DISPATCHER_JNDI_NAME = "wli.bpm.proxy.ProxyDispatcher";
}
