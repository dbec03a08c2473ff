/*
 * Status values given to the activity hooks: power and network states, and error codes where zero
 * means none.
 */
package com.braririo.lib.action;

public class MiboStatus {

    public enum Power {
        NORMAL,
        LOW_POWER,
    }

    public enum Network {
        CONNECTED,
        DISCONNECTED,
    }

    public static final int FATAL_ERROR_NONE = 0;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_FALL = 1;
    public static final int ERROR_HANG = 2;

}
