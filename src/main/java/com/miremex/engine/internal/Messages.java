/*
 * Declares message strings as public static fields and registers this class with
 * ResourceBundleBase under the bundle name when the class is initialized. Launcher formats two of
 * them with a class name.
 */
package com.miremex.engine.internal;

public class Messages extends ResourceBundleBase {
  /**
   * The trailing marker tells tooling not to treat this literal as text to translate.
   */
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.samessages"; //$NON-NLS-1$

  /**
   * The fields are non-final and have no initializer, so each holds null until something assigns
   * it.
   */
  public static String unknownClassMessage;
  public static String defaultClassMessage;
  public static String message1;
  public static String message2;
  public static String message3;
  public static String message4;
  public static String message5;
  public static String message6;
  public static String message7;
  public static String message8;
  public static String message9;
  public static String message10;
  public static String message11;
  public static String message12;
  public static String message13;
  public static String message14;
  public static String message15;
  public static String message16;
  public static String message17;
  public static String message18;
  public static String message19;
  public static String message20;
  public static String message21;
  public static String message22;
  public static String message23;
  public static String message24;
  public static String message25;
  public static String message26;
  public static String message27;
  public static String message28;
  public static String message29;
  public static String message30;
  public static String message31;
  public static String message32;
  public static String message33;
  public static String message34;

  static {
    // Reading any of these static fields first initializes the class, so this registration runs
    // before the first read.
    register(BUNDLE_NAME, Messages.class);
  }

  /**
   * Never instantiated; the class is used only through its static members.
   */
  private Messages() {
  }
}
