package com.talnoria.esocialbike.mobileapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talnoria.esocialbike.mobileapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "esbProduction";
  public static final int VERSION_CODE = 3007018;
  public static final String VERSION_NAME = "3.9.0";
  public static final String DOCUMENTS_AUTHORITY = "com.talnoria.esocialbike.mobileapp.documents";
  public static final String FLAVOR_app = "esb";
  public static final String FLAVOR_server = "production";
}
