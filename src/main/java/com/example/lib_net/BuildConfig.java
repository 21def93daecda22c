package com.example.lib_net;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.example.lib_net";
  public static final String BUILD_TYPE = "release";
  public static final String WS_HOST = "ws://203.0.113.10:8854";
  public static final String CHART_HOST = "http://203.0.113.10:7717/deal/v1/";
  public static final String API_HOST = "http://203.0.113.10:7707/deal/v1/";
}
