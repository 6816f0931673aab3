/*
 * Drives the main looper by hand: idle drains it repeatedly for a wall-clock span, and until
 * repeats short idles until a condition holds.
 */
package com.raltafen.yunhis_patient;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper (Volley delivers there) until a condition holds, within a bound. */
public final class Screen {
    private Screen() {
    }

    /**
     * Throws AssertionError once 10 seconds of wall-clock time pass without the condition holding.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 10 s");
            }
            idle(20);
        }
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while drains the looper at least once, even for idle(0); an interrupt restores
        // the flag and returns early.
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
