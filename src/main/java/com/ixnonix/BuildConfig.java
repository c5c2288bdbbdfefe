package com.ixnonix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnonix";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 281000000;
  public static final String VERSION_NAME = "2.8.1";
}
