package com.talridex.speedandslowmotion;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
