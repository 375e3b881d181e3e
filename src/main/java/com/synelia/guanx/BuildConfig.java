package com.synelia.guanx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.synelia.ggyxdtwx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ggyxdtwx";
  public static final int VERSION_CODE = 4800;
  public static final String VERSION_NAME = "4.8.0.0";
  public static final String GG_APPQQID = "YOUR_QQ_APP_ID";
  public static final String GG_APP_ID = "YOUR_WX_APP_ID";
  public static final String GG_IMAGE = "hall";
  public static final String GG_TDSTRING = "ggyxdtwx";
}
