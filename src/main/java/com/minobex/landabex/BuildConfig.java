package com.minobex.landabex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
