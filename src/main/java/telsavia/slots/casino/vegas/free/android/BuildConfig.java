package telsavia.slots.casino.vegas.free.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "telsavia.slots.casino.vegas.free.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.1.0.1";
  // Field from default config.
  public static final int VERSION_CODE = 8;
}
