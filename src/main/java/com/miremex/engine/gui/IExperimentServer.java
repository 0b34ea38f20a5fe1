package com.miremex.engine.gui;

/**
 * A server that serves an experiment host.
 */
public interface IExperimentServer {

  /**
   * Starts the server.
   *
   * @return its port
   */
  int start();

  /** Stops the server. */
  void stop();
}
