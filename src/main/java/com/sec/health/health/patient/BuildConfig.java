package com.sec.health.health.patient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sec.health.health.patient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taomu";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.0.14";
  public static final boolean LOG_DEBUG = false;
}
