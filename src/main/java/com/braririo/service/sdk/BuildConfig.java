package com.braririo.service.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.braririo.service.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nuwa";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.1.0.08";
  public static final boolean DEV_APP_AUTH = false;
  public static final boolean DEV_AUTH = false;
  public static final String SDK_VER = "2.1.0.08-e21fe7e (2021-07-08)";
}
