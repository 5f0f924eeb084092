package com.quabelor.vecn;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
