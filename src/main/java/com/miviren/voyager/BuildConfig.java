package com.miviren.voyager;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
