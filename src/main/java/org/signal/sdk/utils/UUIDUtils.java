package org.signal.sdk.utils;

import java.util.UUID;

public class UUIDUtils {
    /**
     * A random id of 32 hex digits.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
