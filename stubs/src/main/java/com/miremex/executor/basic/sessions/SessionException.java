/*
 * Replacement for the outside executor library's session exception, which is not available here.
 */
package com.miremex.executor.basic.sessions;

/**
 * A session could not do what was asked of it.
 */
public class SessionException extends Exception {

  public SessionException(Throwable cause) {
    super(cause);
  }
}
