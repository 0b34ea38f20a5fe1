/*
 * Replacement for the outside executor library's session manager type, which is not available
 * here: only the members this project implements.
 */
package com.miremex.executor.basic.sessions;

import com.miremex.cloud.util.ExceptionUtils;

/**
 * Finds the animation session of a session id and runs code on it.
 */
public interface BasicAnimationSessionManager<S extends BasicAnimationSession> {

  /** Runs the consumer on the session of the id. */
  void acceptToAnimationSvgSession(String sessionId, ExceptionUtils.ConsumerWithExceptions<S> consumer)
          throws SessionException;

  /** Runs the function on the session of the id and returns its result. */
  <R> R applyToAnimationSvgSession(String sessionId, ExceptionUtils.FunctionWithExceptions<S, R> function)
          throws SessionException;
}
