package example;

/**
 * The order JPD's own exception, declared by its public contract.
 */
public class OrderException extends Exception {
    /**
     * Kept fixed because the exception is serialized when it travels back to the caller.
     */
    static final long serialVersionUID = 1L;

    public OrderException(String message) {
        super(message);
    }
}
