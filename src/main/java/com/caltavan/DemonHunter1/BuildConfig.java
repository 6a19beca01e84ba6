package com.caltavan.DemonHunter1;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
