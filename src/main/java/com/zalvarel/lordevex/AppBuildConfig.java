/*
 * Fixed build constants: application id, release build type, Normal flavor, version code 10001,
 * name 1.0, debug off.
 */
package com.zalvarel.lordevex;

public final class AppBuildConfig {
  public static final String APPLICATION_ID = "com.zalvarel.lordevex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Normal";
  public static final int VERSION_CODE = 10001;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = false;
}
