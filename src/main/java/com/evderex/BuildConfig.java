package com.evderex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
