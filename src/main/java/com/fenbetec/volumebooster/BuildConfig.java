package com.fenbetec.volumebooster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
