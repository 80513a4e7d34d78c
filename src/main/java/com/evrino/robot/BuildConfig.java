package com.evrino.robot;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
