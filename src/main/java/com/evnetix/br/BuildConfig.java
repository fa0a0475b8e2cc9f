package com.evnetix.br;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
