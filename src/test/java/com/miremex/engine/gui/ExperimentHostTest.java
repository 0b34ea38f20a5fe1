/*
 * Starts one ExperimentHost with a Counter model and drives it over HTTP: the session routes,
 * errors mapped to 500, the resource routes, and the report of the first request. A local
 * ServerSocket receives that report; its port is passed to the server through the system property
 * miremexIncomingPort. All tests share one host and one Counter, so state left by one test is seen
 * by the next.
 */
package com.miremex.engine.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Experiment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the real local web server once (Spark is one per JVM) and uses it over HTTP.
 */
class ExperimentHostTest {
  private static final HttpClient CLIENT = HttpClient.newHttpClient();
  private static String base;
  /**
   * Receives the report of the first request. Its 10 s timeout makes accept fail instead of hang.
   */
  private static ServerSocket incoming;

  /** Counts its steps; an action adds 100 to the count. */
  static class Counter extends Experiment {
    private long count;

    @Override
    public Object step() {
      return ++count;
    }

    @Override
    public void onUserAction(long elementId, String eventName) {
      count += 100 * elementId;
    }
  }

  @BeforeAll
  static void launch() throws Exception {
    incoming = new ServerSocket(0);
    incoming.setSoTimeout(10000);
    // Set before launch, so the property is in place when the server starts.
    System.setProperty("miremexIncomingPort", Integer.toString(incoming.getLocalPort()));
    base = "http://localhost:" + new ExperimentHost(new Counter()).launch() + "/uuid/";
  }

  private static HttpResponse<String> send(String method, String path) throws Exception {
    // A fixed User-Agent lets firstRequestIsReportedWithTheUserAgent match the end of the report
    // line.
    HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("User-Agent", "test-agent/1")
            .method(method, HttpRequest.BodyPublishers.noBody()).build();
    return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
  }

  private static String get(String path) throws Exception {
    HttpResponse<String> response = send("GET", path);
    assertEquals(200, response.statusCode(), path);
    return response.body();
  }

  private static void post(String path) throws Exception {
    assertEquals(200, send("POST", path).statusCode(), path);
  }

  @Test
  void sessionRoutes() throws Exception {
    // The key order follows the insertion order of the LinkedHashMap in getConfiguration.
    assertEquals("{\"experiment\":\"" + Counter.class.getName() + "\",\"maxFPS\":25.0,\"running\":false}",
            get("configuration"));
    post("command?type=step");
    post("command?type=step");
    // Two steps give counts 1 and 2, numbered 0 and 1. The second read is empty because the first
    // one drained the buffer.
    assertEquals("[{\"number\":0,\"state\":1},{\"number\":1,\"state\":2}]", get("frames"));
    assertEquals("[]", get("frames"));
    assertEquals("2", get("next-frame-number"));

    post("action?elementId=1&eventName=click");
    post("command?type=step");
    // The action with elementId 1 adds 100, giving 102, so the next step yields 103 as frame
    // number 2.
    assertEquals("[{\"number\":2,\"state\":103}]", get("frames?reset=false"));

    // At 200 fps the period is 5 ms, so 300 ms of running makes well over 10 frames.
    post("max-fps?value=200");
    post("command?type=run");
    assertTrue(get("configuration").endsWith("\"maxFPS\":200.0,\"running\":true}"));
    Thread.sleep(300);
    post("command?type=pause");
    long next = Long.parseLong(get("next-frame-number"));
    assertTrue(next > 10, "frames made on the timer: " + next);
    // Before the run, frame 2 had state 103, and each frame adds one to both, so state = number +
    // 101. The newest frame, number next - 1, therefore has state next + 100.
    assertEquals("[{\"number\":" + (next - 1) + ",\"state\":" + (next + 100) + "}]", get("frames?reset=true"));
    Thread.sleep(100);
    // No frames are made in the 100 ms after pause, which shows the timer stopped.
    assertEquals(Long.toString(next), get("next-frame-number"));
  }

  @Test
  void errorsAnswer500WithTheirMessage() throws Exception {
    HttpResponse<String> unknown = send("POST", "command?type=jump");
    assertEquals(500, unknown.statusCode());
    // The body is the message of the host's IllegalArgumentException for the unknown command.
    assertEquals("Unknown command: jump", unknown.body());
    HttpResponse<String> stop = send("POST", "stop");
    assertEquals(500, stop.statusCode());
    // The stop route is refused when the model is started locally.
    assertEquals("This operation is not supported when starting model locally", stop.body());
  }

  @Test
  void resources() throws Exception {
    // pom.xml is resolved against the working directory, and the resources route must serve the
    // same text.
    assertEquals(Files.readString(Paths.get("pom.xml")), get("resources/pom.xml"));
    assertEquals(404, send("GET", "resources/no-such-file.txt").statusCode());
    // An encoded absolute path is answered 404.
    assertEquals(404, send("GET", "resources/%2Fetc%2Fpasswd").statusCode());
    String messages = new String(getClass().getResourceAsStream("/com/miremex/engine/internal/samessages.properties")
            .readAllBytes(), StandardCharsets.UTF_8);
    // internal-resources serves the classpath resource with the same bytes.
    assertEquals(messages, get("internal-resources/com/miremex/engine/internal/samessages.properties"));
    assertEquals(404, send("GET", "internal-resources/no/such/resource.txt").statusCode());
  }

  @Test
  void firstRequestIsReportedWithTheUserAgent() throws Exception {
    get("next-frame-number");
    // The request just made ensures there is a first request even when this test runs first. The
    // report's first line ends with the User-Agent that send sets.
    try (Socket socket = incoming.accept();
         BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
      assertTrue(reader.readLine().endsWith("test-agent/1"));
    }
  }
}
