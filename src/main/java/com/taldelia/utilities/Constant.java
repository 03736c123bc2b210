/*
 * Exposes EndpointManager.BASE_URL again as USER_SWITCH_TO, fixed when the class loads.
 */
package com.taldelia.utilities;

/**
 * App-wide constants.
 */
public class Constant {

    /** The server environment the app talks to. */
    public static final String USER_SWITCH_TO = EndpointManager.BASE_URL;

    private Constant() {
    }
}
