package com.evritec.mall;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
