package org.melmemex.battery;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
