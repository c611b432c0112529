// Stand-in for Crashlytics, a crash-reporting service (served by no registry): reports nothing.
package com.crashlytics.android;

/**
 * The crash-reporting kit started with Fabric.with, and the user its reports are tagged with.
 * Nothing is reported.
 */
public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
