package com.mivorio.dev706301.app838127;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Distinct request codes for PendingIntents, so that ones differing only in extras stay apart.
 */
public class RequestCodes {

    /** Starts above the screens' own permission and settings request codes. */
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    public static int next() {
        return NEXT.getAndIncrement();
    }
}
