package com.belderix.opena.sdk.helper;

/**
 * Codes that OpenA gives its callbacks when no server reply carries one.
 */
public class MiCOConstParam {
    /**
     * The request did not reach the server or its reply could not be read.
     */
    public static final int EXCEPTIONCODE = -1;
    /**
     * A required parameter was empty, so nothing was sent.
     */
    public static final int ILLEGALCODE = -2;
}
