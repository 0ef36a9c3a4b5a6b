package com.bea.wli.bpm.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 *
 * This class implements the generation of proxies for JPDs. This is
 * done according to the pattern below, where an interface
 * is passed along.
 *
 * <pre>
 * public interface MyJpdInterface {
 *     void doSomething(String someString) throws MyJpdException;
 * }
 * </pre>
 *
 * The JpdProxy class generates an instance of an object which, when casted to
 * <code>MyJpdInterface</code>, will be magically turned into a proxy for the
 * JPD of interest, given the proper configuration.
 *
 */
public abstract class JpdProxy implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Creates a proxy implementing the given public contract for the JPD at the given service URI.
     */
    public final static Object create(Class publicContract, String serviceUri, ContextHandler contextHandler) throws JpdProxyException {
        try {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            // The implementation is loaded by name through the thread's context class loader, so
            // it is resolved in the caller's loader at call time.
            Class implClass = Class.forName(implClassName, true,
                contextClassLoader);
            Method method = implClass.getMethod("createProxy", new Class[] {
                        Class.class, String.class, ContextHandler.class
                    });
            return method.invoke(null, new Object[] {
                    publicContract, serviceUri, contextHandler
                });
        } catch (Throwable t) {
            // Method.invoke wraps anything thrown by createProxy in an InvocationTargetException,
            // so the cause is the real failure. A RuntimeException or JpdProxyException cause is
            // thrown unchanged, and anything else is wrapped.
            Throwable cause = t.getCause();

            if (cause != null) {
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof JpdProxyException) {
                    throw (JpdProxyException) cause;
                } else {
                    throw new JpdProxyException("Failed to construct proxy",
                        cause);
                }
            } else {
                if (t instanceof JpdProxyException) {
                    throw (JpdProxyException) t;
                } else {
                    throw new JpdProxyException("Failed to construct proxy", t);
                }
            }
        }
    }

    /**
     * Creates a proxy for the JPD at the given service URI, using the default naming context.
     */
    public final static Object create(Class publicContract, String serviceUri) throws JpdProxyException {
        // A null handler makes the proxy build a new InitialContext for each remote call.
        return create(publicContract, serviceUri, null);
    }

    static Class loadClass(String className) {
        try {
            try {
                // A missing class becomes a NoClassDefFoundError, so callers see an unchecked
                // error.
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                NoClassDefFoundError error = new NoClassDefFoundError();
                error.initCause(ex);
                throw error;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Because the cast is erased, this throws any Throwable unchanged without declaring it. It
     * never returns; the return type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(
        Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The JpdProxy implementation uses this interface to get to an
     * <code>javax.naming.Context</code> instance.<p/>
     *
     */
    public interface ContextHandler extends Serializable {
        static final long serialVersionUID = 1L;

        /**
         * Interface for returning the naming context used to resolve the ProxyDispatcherHome reference.<p/>
         *
         * @throws javax.naming.NamingException
         */
        public Context getContext() throws NamingException;
    }

    /**
     * This must match the implementation's class name, or create fails at runtime.
     */
    private static final String implClassName = "com.bea.wli.bpm.proxy.JpdProxyImpl";
}
