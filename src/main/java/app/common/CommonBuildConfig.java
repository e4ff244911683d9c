/*
 * Fixed build constants: debugging off, a release build type and an application identifier.
 */
package app.common;

public final class CommonBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.common";
  public static final String BUILD_TYPE = "release";
}
