package com.jb.labs.trainingcalendar.library;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
