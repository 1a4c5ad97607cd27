package com.belrorix.snapnews;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
