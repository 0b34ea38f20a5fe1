package com.miremex.engine.internal;

/**
 * The runtime's settings, given as Java system properties.
 */
public final class Settings {

  private Settings() {
  }

  /**
   * The system property of that name, else the default.
   */
  public static String getSetting(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }
}
