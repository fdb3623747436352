package com.miratix.tplmaps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.miratix.tplmaps";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21195;
  public static final String VERSION_NAME = "7.0.7-R";
}
