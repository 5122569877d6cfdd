package com.draririx.darkjujuapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draririx.darkjujuapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.8.1";
  public static final String AFDK_BRANCH = "release/4.8.1";
  public static final String AFDK_COMMIT = "8c6abb6dc1fab519f4c8134b478e8e37381b3a22";
  public static final String AFDK_VERSION = "4.8.1";
}
