package com.miremex.engine.internal;

import java.io.PrintStream;

/**
 * Settings and output of the launcher.
 */
public final class LaunchUtils {

  private LaunchUtils() {
  }

  /**
   * The setting {@code launchMode} as a number, 0 when unset.
   */
  public static int getLaunchMode() {
    return Integer.parseInt(Settings.getSetting("launchMode", "0"));
  }

  /**
   * The setting {@code defaultClass}, null when unset.
   */
  public static String getDefaultClass() {
    return Settings.getSetting("defaultClass", null);
  }

  /**
   * Prints the message as one line.
   */
  public static void printMessage(PrintStream out, String message) {
    out.println(message);
  }

  /**
   * Prints the error as one line to standard error.
   */
  public static void logError(Throwable t) {
    System.err.println(t);
  }
}
