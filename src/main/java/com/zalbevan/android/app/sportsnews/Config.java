/*
 * Exposes debug and info logging switches, both following the build's debug flag.
 */
package com.zalbevan.android.app.sportsnews;

public final class Config {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean INFO = BuildConfig.DEBUG;
}
