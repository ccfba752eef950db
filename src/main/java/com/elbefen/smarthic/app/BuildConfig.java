package com.elbefen.smarthic.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.elbefen.smarthic.app";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 103012;
  public static final String VERSION_NAME = "1.3.1";
}
