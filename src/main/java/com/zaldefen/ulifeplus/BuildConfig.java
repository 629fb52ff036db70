package com.zaldefen.ulifeplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rcasecurity.wifi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vooxRca";
  public static final int VERSION_CODE = 77;
  public static final String VERSION_NAME = "V3.0.37";
}
