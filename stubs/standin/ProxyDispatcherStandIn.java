/*
 * Stand-in for the integration server: it plays the server's proxy dispatcher EJB, its
 * naming service (the JDK's own RMI registry, reached through the JDK's JNDI provider)
 * and its JPD runtime, so that the library can be run and tested without the server.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import com.bea.wli.bpm.proxy.JpdProxyException;
import com.bea.wli.bpm.proxy.ProxyDispatcher;
import com.bea.wli.bpm.proxy.ProxyDispatcherHome;
import com.bea.wli.bpm.proxy.ProxyRequest;
import com.bea.wli.bpm.proxy.ProxyResponse;

/**
 * Runs the JPD classes deployed at their URIs, one instance per URI and conversation ID.
 */
public class ProxyDispatcherStandIn implements ProxyDispatcherHome, ProxyDispatcher {
    /**
     * Starts a registry on the given port, deploys each <code>uri=jpdClassName</code> and
     * binds the dispatcher home under <code>wli.bpm.proxy.ProxyDispatcher</code>.
     */
    public static ProxyDispatcherStandIn start(int port, String... deployments)
        throws Exception {
        ProxyDispatcherStandIn standIn = new ProxyDispatcherStandIn();

        for (String deployment : deployments) {
            String[] uriAndClass = deployment.split("=", 2);
            standIn._jpds.put(uriAndClass[0], Class.forName(uriAndClass[1]));
        }

        System.setProperty("java.rmi.server.hostname", "localhost");
        LocateRegistry.createRegistry(port).bind("wli.bpm.proxy.ProxyDispatcher",
            UnicastRemoteObject.exportObject(standIn, 0));
        return standIn;
    }

    /**
     * Usage: <code>port uri=jpdClassName...</code>, e.g.
     * <code>1099 /OrderApp/Order.jpd=example.OrderJpd</code>.
     */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("ProxyDispatcher stand-in ready on rmi://localhost:" + args[0]);
        Thread.currentThread().join();
    }

    public synchronized ProxyResponse invoke(ProxyRequest request)
        throws JpdProxyException {
        Class jpd = _jpds.get(request.getURI());

        if (jpd == null) {
            throw new JpdProxyException("No JPD deployed at " + request.getURI());
        }

        String conversationID = request.getConversationID();

        try {
            Object[] args = new Object[0];

            if (request.getArgBytes() != null) {
                args = (Object[]) new ObjectInputStream(new ByteArrayInputStream(
                            request.getArgBytes())).readObject();
            }

            for (Method method : jpd.getMethods()) {
                if (method.getName().equals(request.getMethodName()) &&
                        (method.getParameterCount() == args.length)) {
                    String key = request.getURI() + " " + conversationID;

                    if (!_instances.containsKey(key)) {
                        _instances.put(key, jpd.getConstructor().newInstance());
                    }

                    return new ProxyResponse(method.invoke(_instances.get(key), args),
                        null, conversationID);
                }
            }
        } catch (InvocationTargetException e) {
            return new ProxyResponse(null, (Exception) e.getCause(), conversationID);
        } catch (Exception e) {
            throw new JpdProxyException("Unable to run " + request.getURI(), e);
        }

        throw new JpdProxyException("No method " + request.getMethodName() +
            " in the JPD at " + request.getURI());
    }

    /**
     * The number of dispatchers created and not yet removed.
     */
    public synchronized int activeDispatchers() {
        return _active;
    }

    /**
     * Returns this same object on every call and only counts it, whereas a real EJB home creates a
     * session object for each call.
     */
    public synchronized ProxyDispatcher create() {
        _active++;
        return this;
    }

    /**
     * Only lowers the count, and the object stays usable, whereas remove on a real EJB object ends
     * that object.
     */
    public synchronized void remove() {
        _active--;
    }

    /**
     * Refuses every handle, whereas a real EJB home removes the object that the handle identifies.
     */
    public void remove(Handle handle) throws RemoveException {
        throw new RemoveException("Not supported");
    }

    public void remove(Object primaryKey) throws RemoveException {
        throw new RemoveException("Not supported");
    }

    /**
     * Returns null here, whereas a real EJB home returns its metadata.
     */
    public EJBMetaData getEJBMetaData() {
        return null;
    }

    public HomeHandle getHomeHandle() {
        return null;
    }

    public EJBHome getEJBHome() {
        return this;
    }

    public Object getPrimaryKey() {
        return null;
    }

    /**
     * Returns null here, whereas a real EJB object returns a handle to itself.
     */
    public Handle getHandle() {
        return null;
    }

    public boolean isIdentical(EJBObject other) throws RemoteException {
        return UnicastRemoteObject.toStub(this).equals(other);
    }

    private final Map<String, Class> _jpds = new HashMap<String, Class>();
    private final Map<String, Object> _instances = new HashMap<String, Object>();
    private int _active;
}
