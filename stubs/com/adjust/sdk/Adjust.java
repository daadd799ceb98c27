package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK, which no public registry serves: the app's session
 * calls land here and nothing is sent anywhere.
 */
public class Adjust {

    public static void onResume() {
    }

    public static void onPause() {
    }
}
