package com.bea.wli.bpm.proxy;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * JpdProxyImpl creates one instance per proxied call and removes it afterwards.
 */
public interface ProxyDispatcher extends EJBObject {
    /**
     * Dispatches a proxy request to the target JPD.
     */
    public ProxyResponse invoke(ProxyRequest request)
        throws JpdProxyException, RemoteException;
}
