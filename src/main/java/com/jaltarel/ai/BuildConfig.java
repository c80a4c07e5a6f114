package com.jaltarel.ai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltarel.ai";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.0.0";
  // A run points these at another backend with -Djaltarel.apiBaseUrl=... and -Djaltarel.updateUrl=...
  public static final String API_BASE_URL = System.getProperty("jaltarel.apiBaseUrl", "https://app-backend.example");
  public static final String UPDATE_URL = System.getProperty("jaltarel.updateUrl", "https://app-backend.example/dl/chat-version.json");
}
