package com.galmeren.eas.tabco.ui.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
