/*
 * Replacement for the outside executor library's session invocation exception, which is not
 * available here.
 */
package com.miremex.executor.basic.sessions;

/**
 * Wraps the exception that a session threw.
 */
public class SessionInvocationException extends SessionException {

  public SessionInvocationException(Exception cause) {
    super(cause);
  }
}
