/*
 * Checks the priorities that UriPriorityQoSFilter gives request URIs, using a proxy request. A
 * second test starts a Jetty server from JettyEmbeddedServerFactory with no Spark routes and
 * checks that a web socket request still reaches the web socket handler.
 */
package com.miremex.engine.internal.webserver.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import spark.ExceptionMapper;
import spark.embeddedserver.EmbeddedServer;
import spark.embeddedserver.jetty.websocket.WebSocketHandlerClassWrapper;
import spark.route.Routes;
import spark.staticfiles.StaticFilesConfiguration;

class UriPriorityQoSFilterTest {

  private static int priority(String uri) {
    // The proxy returns the URI for every method call, so getPriority can rely only on getters
    // that return a String.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(UriPriorityQoSFilterTest.class.getClassLoader(),
            new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> uri);
    return new UriPriorityQoSFilter().getPriority(request);
  }

  @Test
  void prioritiesByUri() {
    // frames and max-fps get 3, resources get 2, tiles get 0, and other session routes get 1.
    assertEquals(3, priority("/uuid/frames"));
    assertEquals(3, priority("/uuid/max-fps"));
    assertEquals(2, priority("/uuid/resources/a.png"));
    assertEquals(2, priority("/uuid/internal-resources/a.png"));
    assertEquals(0, priority("/tiles/CUSTOM/1/2/3"));
    assertEquals(1, priority("/uuid/configuration"));
  }

  /** A web socket end point: the handler that Jetty runs after Spark's. */
  @org.eclipse.jetty.websocket.api.annotations.WebSocket
  public static class Echo {
  }

  @Test
  void requestThatNoRouteMatchesReachesTheNextHandler() throws Exception {
    // With empty Routes, no Spark route matches /ws.
    EmbeddedServer server = new JettyEmbeddedServerFactory().create(Routes.create(), new StaticFilesConfiguration(),
            new ExceptionMapper(), true);
    server.configureWebSockets(Map.of("/ws", new WebSocketHandlerClassWrapper(Echo.class)), Optional.empty());
    // Port 0 makes the system choose a free port, which ignite returns.
    int port = server.ignite("localhost", 0, null, 0, 0, 0);
    try {
      WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
              .buildAsync(URI.create("ws://localhost:" + port + "/ws"), new WebSocket.Listener() { }).join();
      socket.abort();
    } finally {
      // Runs in finally, so the server stops even when the connection fails.
      server.extinguish();
    }
  }
}
