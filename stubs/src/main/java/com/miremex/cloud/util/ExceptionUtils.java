/*
 * Replacement for the outside library class com.miremex.cloud.util.ExceptionUtils, which is not
 * available here: only the members this project calls, written from their callers.
 */
package com.miremex.cloud.util;

/**
 * Functional interfaces whose methods may throw, and a way to run such code without checked exceptions.
 */
public final class ExceptionUtils {

  /**
   * A consumer that may throw.
   */
  @FunctionalInterface
  public interface ConsumerWithExceptions<T> {
    void accept(T t) throws Exception;
  }

  /**
   * A function that may throw.
   */
  @FunctionalInterface
  public interface FunctionWithExceptions<T, R> {
    R apply(T t) throws Exception;
  }

  /**
   * A supplier that may throw.
   */
  @FunctionalInterface
  public interface SupplierWithExceptions<T> {
    T get() throws Exception;
  }

  private ExceptionUtils() {
  }

  /**
   * Runs the supplier and returns its result; a checked exception it throws is rethrown as it is,
   * without being declared.
   */
  public static <T> T uncheck(SupplierWithExceptions<T> supplier) {
    try {
      return supplier.get();
    } catch (Exception e) {
      throw ExceptionUtils.<RuntimeException>rethrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Exception> E rethrow(Exception e) throws E {
    throw (E) e;
  }
}
