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
  public void acceptToAnimationSvgSession(String s, ExceptionUtils.ConsumerWithExceptions<HostAnimationSession> ce) throws SessionException {
    try {
      ce.accept(session);
    } catch (Exception e) {
      throw new SessionInvocationException(e);
    }
  }

  @Override
  public <R> R applyToAnimationSvgSession(String s, ExceptionUtils.FunctionWithExceptions<HostAnimationSession, R> fe) throws SessionException {
    try {
      return fe.apply(session);
    } catch (Exception e) {
      throw new SessionInvocationException(e);
    }
  }
}
