/*
 * Holds string constants: a service package name, a fully qualified class name built from that
 * package, and an intent action string.
 */
package com.braririo.service.custombehavior.utils;

public class CustomBehaviorConstants {
    public static final String SYSTEMPET_SERVICE_PACKAGE  = "com.braririo.service.systempet";
    public static final String SYSTEMPET_SERVICE_CLASS    = SYSTEMPET_SERVICE_PACKAGE + ".SystemPetService";

    public static final String ACTION_START_CUSTOM_BEHAVIOR = "com.braririo.behavior.custom";
}
