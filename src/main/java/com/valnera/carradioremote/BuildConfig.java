package com.valnera.carradioremote;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "zddz.carradioremote";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.28";
    public static final int VERSION_CODE = 19;
}
