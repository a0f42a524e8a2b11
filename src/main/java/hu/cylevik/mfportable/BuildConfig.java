package hu.cylevik.mfportable;

/* Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hu.cylevik.mfportable";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 653;
  public static final String VERSION_NAME = "14.5.1";
}
