package com.pelrovan.app.CFCF;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
