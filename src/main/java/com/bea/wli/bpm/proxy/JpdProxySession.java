package com.bea.wli.bpm.proxy;

/**
 * This interface enables conversational JPD proxies.
 */
public interface JpdProxySession {
    public void setConversationID(String conversationID);
    /**
     * This is null until the first remote call or until setConversationID is called.
     */
    public String getConversationID();
    public void reset();
}
