package com.calnelor.local.base.util;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random ids.
 */
public final class XUuidUtils {

    private XUuidUtils() {
    }

    /**
     * 19 decimal digits, zero padded.
     */
    public static String uuid19() {
        return String.format("%019d", ThreadLocalRandom.current().nextLong(Long.MAX_VALUE));
    }

    /**
     * A random UUID without dashes, 32 hex characters.
     */
    public static String uuid32() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
