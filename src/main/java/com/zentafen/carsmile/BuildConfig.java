package com.zentafen.carsmile;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
