package com.pelvelix.dddd;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
