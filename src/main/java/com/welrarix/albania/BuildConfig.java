package com.welrarix.albania;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.welrarix.albania.trial";

  public static final String BUILD_TYPE = "debug";

  public static final String FLAVOR = "trial";

  public static final String VERSION_NAME = "3.1-TRIAL";

  public static final int VERSION_CODE = 6;

  public static final boolean TRIAL_MODE = true;
}
