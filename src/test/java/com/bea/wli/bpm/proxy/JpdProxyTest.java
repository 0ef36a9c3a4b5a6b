package com.bea.wli.bpm.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Order;
import example.OrderException;
import example.OrderJpd;
import standin.ProxyDispatcherStandIn;

/**
 * Calls the example order JPD through proxies, against the integration server's stand-in.
 */
class JpdProxyTest {
    private static final String URI = "/OrderApp/Order.jpd";
    private static final Hashtable<String, String> _env = new Hashtable<String, String>();
    /**
     * Builds a new InitialContext from _env on each call, so it sees the settings that
     * startStandIn adds after this field is set.
     */
    private static final JpdProxy.ContextHandler _handler = () -> new InitialContext(_env);
    private static ProxyDispatcherStandIn _standIn;

    @BeforeAll
    static void startStandIn() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        _standIn = ProxyDispatcherStandIn.start(port, URI + "=" + OrderJpd.class.getName());
        _env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
        _env.put(Context.PROVIDER_URL, "rmi://localhost:" + port);
    }

    @Test
    void createsAProxyForTheContractWithTheCallersContext() throws Exception {
        Object proxy = JpdProxy.create(Order.class, URI, _handler);

        assertInstanceOf(JpdProxySession.class, proxy);
        // Returns 1 even though other tests add apples, because a new proxy works in its own
        // conversation.
        assertEquals(1, ((Order) proxy).addItem("apple", 1));
        assertThrows(IllegalArgumentException.class, () -> JpdProxy.create(null, URI, _handler));
        assertThrows(JpdProxyException.class, () -> JpdProxy.create(OrderJpd.class, URI, _handler));
    }

    @Test
    void createsAProxyWithTheDefaultContextFromSystemProperties() throws Exception {
        // The two-argument create reads its naming settings from system properties, which the
        // finally block removes so that later tests do not inherit them.
        System.getProperties().putAll(_env);
        try {
            assertEquals(2, ((Order) JpdProxy.create(Order.class, URI)).addItem("pear", 2));
        } finally {
            System.getProperties().keySet().removeAll(_env.keySet());
        }
    }

    @Test
    void callsTheJpdWithTheArgumentsAndRemovesTheDispatcher() throws Exception {
        Order order = (Order) JpdProxy.create(Order.class, URI, _handler);

        assertEquals(2, order.addItem("apple", 2));
        // Same conversation as the previous call, so the JPD adds to the earlier 2: 2 + 3 = 5.
        assertEquals(5, order.addItem("apple", 3));
        assertEquals(Map.of("apple", 5), order.getItems());
        assertEquals(0, _standIn.activeDispatchers());
    }

    /**
     * The order contract without the JPD's OrderException.
     */
    interface UndeclaringOrder {
        int addItem(String item, int quantity) throws JpdProxyException;
    }

    @Test
    void callsEndInTheJpdsExceptionOrAJpdProxyException() throws Exception {
        Order order = (Order) JpdProxy.create(Order.class, URI, _handler);

        OrderException refused = assertThrows(OrderException.class, () -> order.addItem("apple", 0));
        assertEquals("Quantity must be at least 1, not 0", refused.getMessage());
        UndeclaringOrder undeclaring = (UndeclaringOrder) JpdProxy.create(UndeclaringOrder.class, URI, _handler);
        // Because UndeclaringOrder does not declare OrderException, the proxy delivers it as the
        // cause of a JpdProxyException.
        assertInstanceOf(OrderException.class,
            assertThrows(JpdProxyException.class, () -> undeclaring.addItem("apple", 0)).getCause());
        // The JPD's TreeMap.merge throws for a null key, and this unchecked exception reaches the
        // caller as it is.
        assertThrows(NullPointerException.class, () -> order.addItem(null, 1));
        Order unknown = (Order) JpdProxy.create(Order.class, "/Nowhere.jpd", _handler);
        // Creating a proxy for an unknown URI succeeds, and the failure comes on the first call,
        // with the URI in the message.
        assertTrue(assertThrows(JpdProxyException.class, unknown::getItems).getMessage().contains("/Nowhere.jpd"));
        JpdProxy.ContextHandler failing = () -> {
            throw new NamingException("naming is down");
        };
        // Creation succeeds with the failing handler, and its NamingException appears only when a
        // call needs the naming context.
        Order unnamed = (Order) JpdProxy.create(Order.class, URI, failing);
        assertInstanceOf(NamingException.class, assertThrows(JpdProxyException.class, unnamed::getItems).getCause());
        assertEquals(0, _standIn.activeDispatchers());
    }

    @Test
    void conversationsAreStartedJoinedAndReset() throws Exception {
        Order order = (Order) JpdProxy.create(Order.class, URI, _handler);
        JpdProxySession session = (JpdProxySession) order;
        order.addItem("apple", 2);
        String id = session.getConversationID();
        assertNotNull(id);

        Order other = (Order) JpdProxy.create(Order.class, URI, _handler);
        ((JpdProxySession) other).setConversationID(id);
        // Setting the ID joins the first proxy's conversation, so both proxies share one JPD
        // instance: 2 + 1 = 3.
        assertEquals(3, other.addItem("apple", 1));
        assertEquals(Map.of("apple", 3), order.getItems());

        session.reset();
        // After reset, the next call starts a new conversation, with an empty order and a
        // different ID.
        assertEquals(Map.of(), order.getItems());
        assertNotEquals(id, session.getConversationID());
    }

    @Test
    void aSerializedProxyGoesOnInTheSameConversation() throws Exception {
        Order order = (Order) JpdProxy.create(Order.class, URI, _handler);
        order.addItem("apple", 2);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(order);
        }
        // The copy keeps the conversation ID, so it adds to the original's apples: 2 + 1 = 3.
        Order copy = (Order) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(3, copy.addItem("apple", 1));
        assertEquals(((JpdProxySession) order).getConversationID(), ((JpdProxySession) copy).getConversationID());
    }
}
