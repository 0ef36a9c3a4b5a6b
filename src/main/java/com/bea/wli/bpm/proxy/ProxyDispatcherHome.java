/*
 * EJB home, looked up through JNDI, that creates the ProxyDispatcher used for one remote JPD call.
 */
package com.bea.wli.bpm.proxy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Generic proxy dispatcher home interface.
 */
public interface ProxyDispatcherHome extends EJBHome {
    public ProxyDispatcher create() throws RemoteException, CreateException;
}
