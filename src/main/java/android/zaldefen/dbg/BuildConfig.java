package android.zaldefen.dbg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "android.zaldefen.dbg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vooxRca";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
