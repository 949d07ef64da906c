package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit: started through Fabric.with, it reports nothing.
 */
public class Crashlytics {
}
