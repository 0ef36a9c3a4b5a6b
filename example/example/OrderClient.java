/*
 * Runs a short session with the order JPD through a proxy. It adds items and prints the totals and
 * the conversation ID, resets to a new empty conversation, and then shows a refused call.
 */
package example;

import com.bea.wli.bpm.proxy.JpdProxy;
import com.bea.wli.bpm.proxy.JpdProxyException;
import com.bea.wli.bpm.proxy.JpdProxySession;

/**
 * Calls the order JPD at /OrderApp/Order.jpd through a proxy, with the naming
 * settings of jndi.properties.
 */
public class OrderClient {
    public static void main(String[] args) throws JpdProxyException, OrderException {
        Order order = (Order) JpdProxy.create(Order.class, "/OrderApp/Order.jpd");
        JpdProxySession session = (JpdProxySession) order;

        System.out.println("addItem(apple, 2) = " + order.addItem("apple", 2));
        System.out.println("addItem(pear, 1) = " + order.addItem("pear", 1));
        // This call is in the same conversation as the first apple, so the JPD returns 2 + 3 = 5.
        System.out.println("addItem(apple, 3) = " + order.addItem("apple", 3));
        System.out.println("getItems() = " + order.getItems());
        System.out.println("conversation ID: " + session.getConversationID());

        session.reset();
        System.out.println("after reset, getItems() = " + order.getItems());
        System.out.println("new conversation ID: " + session.getConversationID());

        try {
            // Quantity 0 is under 1, so the JPD throws OrderException, which reaches this catch
            // unchanged because Order declares it.
            order.addItem("apple", 0);
        } catch (OrderException e) {
            System.out.println("addItem(apple, 0) refused: " + e);
        }
    }
}
