package com.miremex.engine.internal.presentation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

/**
 * Network helpers of the presentation.
 */
public final class SharedUtils {

  private SharedUtils() {
  }

  /**
   * A port that the system gives free.
   */
  public static int findFreePort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Makes outgoing connections use the system's proxies.
   */
  public static void setProxySettings() {
    System.setProperty("java.net.useSystemProxies", "true");
  }
}
