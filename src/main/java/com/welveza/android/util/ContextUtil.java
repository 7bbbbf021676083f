package com.welveza.android.util;

/**
 * Constants for building intents to other apps.
 */
public class ContextUtil {

    /**
     * Scheme prefix of a phone number URI, e.g. "tel:" + "5551231234".
     */
    public static final String TELEPHONE_URI_PROTOCOL = "tel:";

    private ContextUtil() {}
}
