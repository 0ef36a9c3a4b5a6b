package com.bea.wli.bpm.proxy;

import java.util.UUID;

/**
 * Generates globally unique identifiers, such as new conversation IDs.
 */
public final class Guid {
    /**
     * Returns a new unique id on every call.
     */
    public static String generateGuid() {
        // A random version 4 UUID, so two calls practically never clash.
        return UUID.randomUUID().toString();
    }
}
