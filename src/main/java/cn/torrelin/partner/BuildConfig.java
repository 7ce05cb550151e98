package cn.torrelin.partner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.dcloud.H5F5B371D";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 679;
  public static final String VERSION_NAME = "6.7.9";
}
