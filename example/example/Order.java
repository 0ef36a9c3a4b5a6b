package example;

import java.util.Map;

import com.bea.wli.bpm.proxy.JpdProxyException;

/**
 * Public contract of the example order JPD.
 */
public interface Order {
    /**
     * Adds the quantity of the item to the order and returns how many of it are ordered.
     * Throws the JPD's OrderException for a quantity under 1.
     */
    int addItem(String item, int quantity) throws OrderException, JpdProxyException;

    /**
     * Returns the ordered quantity of each item.
     */
    Map<String, Integer> getItems() throws JpdProxyException;
}
