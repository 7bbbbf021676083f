package com.welveza.fragment;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welveza.fragment";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "support";
  public static final int VERSION_CODE = 242;
  public static final String VERSION_NAME = "2.4.2";
}
