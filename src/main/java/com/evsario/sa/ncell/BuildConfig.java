package com.evsario.sa.ncell;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
