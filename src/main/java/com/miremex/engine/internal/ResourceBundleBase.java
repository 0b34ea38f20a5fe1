package com.miremex.engine.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ResourceBundle;

/**
 * Base of the message classes, whose public static String fields are set from a resource bundle.
 */
public abstract class ResourceBundleBase {

  /**
   * Loads the bundle and sets each public static String field of the class from the key of the same
   * name; fields without a key stay as they are.
   */
  protected static void register(String bundleName, Class<?> clazz) {
    ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
    for (Field field : clazz.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
              && bundle.containsKey(field.getName())) {
        try {
          field.set(null, bundle.getString(field.getName()));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
