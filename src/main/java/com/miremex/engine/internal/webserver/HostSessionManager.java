/*
 * Session manager with a single session. Every session id maps to the same HostAnimationSession
 * built from the host. Both methods run the caller's callback on that session and rethrow any
 * Exception wrapped in SessionInvocationException.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;
import com.miremex.executor.basic.sessions.SessionException;
import com.miremex.executor.basic.sessions.SessionInvocationException;

class HostSessionManager implements BasicAnimationSessionManager<HostAnimationSession> {
  private final HostAnimationSession session;

  public HostSessionManager(IExperimentHost host) {
    this.session = new HostAnimationSession(host);
  }

  @Override
  public void acceptToAnimationSvgSession(String sessionId, ExceptionUtils.ConsumerWithExceptions<HostAnimationSession> consumer) throws SessionException {
    try {
      consumer.accept(session);
    } catch (Exception e) {
      throw new SessionInvocationException(e);
    }
  }

  @Override
  public <R> R applyToAnimationSvgSession(String sessionId, ExceptionUtils.FunctionWithExceptions<HostAnimationSession, R> function) throws SessionException {
    try {
      return function.apply(session);
    } catch (Exception e) {
      throw new SessionInvocationException(e);
    }
  }
}
