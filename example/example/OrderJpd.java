package example;

import java.util.Map;
import java.util.TreeMap;

/**
 * The conversational order JPD that the stand-in runs for the Order contract.
 */
public class OrderJpd {
    public int addItem(String item, int quantity) throws OrderException {
        if (quantity < 1) {
            throw new OrderException("Quantity must be at least 1, not " + quantity);
        }

        // merge adds to any earlier quantity and returns the new total: apple 2, then 3, gives 5.
        return _items.merge(item, quantity, Integer::sum);
    }

    public Map<String, Integer> getItems() {
        return _items;
    }

    /**
     * TreeMap keeps items sorted by name, and a null item throws NullPointerException.
     */
    private final TreeMap<String, Integer> _items = new TreeMap<String, Integer>();
}
