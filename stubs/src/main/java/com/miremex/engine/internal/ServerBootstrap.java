/*
 * Stand-in for the server that runs models without a local host. That server belongs to a host
 * program outside this project and is not rebuilt here.
 */
package com.miremex.engine.internal;

/**
 * Stand-in for the model server of the host program.
 */
public final class ServerBootstrap {

  private ServerBootstrap() {
  }

  /**
   * Says that no model server is available in this runtime.
   */
  public static void startServer() {
    System.err.println("No model server of a host program is available in this runtime");
  }
}
