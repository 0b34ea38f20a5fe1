/*
 * Replacement for the outside executor library's REST controller of animation sessions, which is
 * not available here: the routes and members this project uses, written from their callers.
 */
package com.miremex.executor.basic.rest;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;
import com.miremex.executor.basic.sessions.SessionException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import spark.Request;
import spark.Response;
import spark.Spark;

/**
 * Serves animation sessions over HTTP with Spark, under {@code prefix + "/:uuid/"}, where the uuid
 * is the session id handed to the manager.
 */
public class BasicAnimationSessionController<S extends BasicAnimationSession, M extends BasicAnimationSessionManager<S>> {
  private static final String INTERNAL_RESOURCE_PREFIX = "./jar:file:/";

  private final String prefix;
  private final ExceptionUtils.FunctionWithExceptions<Object, String> serializer;
  private final M manager;
  private final long sessionTimeout;
  private final int maxSessions;
  private final Map<String, Long> lastUsed = new ConcurrentHashMap<>();

  /**
   * @param prefix         prefix of every route
   * @param serializer     turns a value into the body of a response
   * @param manager        finds the session of a session id
   * @param sessionTimeout time in ms after which an unused session id is forgotten
   * @param maxSessions    how many session ids may be in use at once
   */
  public BasicAnimationSessionController(String prefix, ExceptionUtils.FunctionWithExceptions<Object, String> serializer,
                                         M manager, long sessionTimeout, int maxSessions) {
    this.prefix = prefix;
    this.serializer = serializer;
    this.manager = manager;
    this.sessionTimeout = sessionTimeout;
    this.maxSessions = maxSessions;
  }

  /**
   * Adds the routes and waits until the server is up.
   */
  public void start() {
    startController();
    Spark.awaitInitialization();
  }

  /**
   * Adds the session routes.
   */
  protected void startController() {
    String path = prefix + "/:uuid/";

    Spark.before(path + "*", (req, res) -> {
      String sessionId = id(req);
      long now = System.currentTimeMillis();
      lastUsed.values().removeIf(time -> now - time > sessionTimeout);
      if (!lastUsed.containsKey(sessionId) && lastUsed.size() >= maxSessions) {
        Spark.halt(503, "Too many sessions");
      }
      lastUsed.put(sessionId, now);
    });

    Spark.get(path + "configuration", (req, res) ->
            manager.applyToAnimationSvgSession(id(req), S::getConfiguration));
    Spark.get(path + "frames", (req, res) -> manager.applyToAnimationSvgSession(id(req),
            session -> session.getFrames(Boolean.parseBoolean(req.queryParams("reset")))));
    Spark.get(path + "next-frame-number", (req, res) ->
            serializer.apply(manager.applyToAnimationSvgSession(id(req), S::getNextFrameNumber)));
    Spark.post(path + "max-fps", (req, res) -> {
      double maxFPS = Double.parseDouble(req.queryParams("value"));
      return accept(req, session -> session.onMaxFPSChanged(maxFPS));
    });
    Spark.get(path + "resources/*", (req, res) -> resource(req, res, req.splat()[0]));
    Spark.get(path + "internal-resources/*", (req, res) ->
            resource(req, res, INTERNAL_RESOURCE_PREFIX + req.splat()[0]));
    Spark.post(path + "action", (req, res) -> {
      long elementId = Long.parseLong(req.queryParams("elementId"));
      return accept(req, session -> session.onAction(elementId, req.queryParams("eventName")));
    });
    Spark.post(path + "command", (req, res) ->
            accept(req, session -> session.onCommand(req.queryParams("type"), req.queryParams("params"))));
    Spark.post(path + "stop", (req, res) -> accept(req, S::onStop));

    Spark.exception(SessionException.class, (e, req, res) -> {
      res.status(500);
      res.body(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
    });
  }

  private static String id(Request req) {
    return req.params(":uuid");
  }

  private String accept(Request req, ExceptionUtils.ConsumerWithExceptions<S> action) throws SessionException {
    manager.acceptToAnimationSvgSession(id(req), action);
    return "";
  }

  private Object resource(Request req, Response res, String relativeUri) throws SessionException {
    byte[] content = manager.applyToAnimationSvgSession(id(req), session -> session.getResource(relativeUri));
    if (content == null) {
      res.status(404);
      return "";
    }
    return content;
  }
}
