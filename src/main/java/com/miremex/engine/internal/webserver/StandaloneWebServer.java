package com.miremex.engine.internal.webserver;

import com.miremex.engine.gui.ExperimentServerSupport;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.IExperimentServer;
import com.miremex.engine.internal.Settings;
import com.miremex.engine.internal.StringDecoder;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Web server for a locally started experiment, created through the factory registered
 * in ExperimentServerSupport.
 */
public class StandaloneWebServer implements IExperimentServer {
  private final HostSessionManager sessionManager;
  private final StandaloneAnimationSessionController controller;

  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Registers the factory of this server in ExperimentServerSupport.
   */
  public static void init() {
    // only warnings from the simple logger
    System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "WARN");
    ExperimentServerSupport.registerFactory(StandaloneWebServer::new);
  }

  /**
   * Creates the web server for the provided IExperimentHost.
   *
   * @param host experiment host
   */
  public StandaloneWebServer(IExperimentHost host) {
    this.sessionManager = new HostSessionManager(host);

    int port = 0;
    try {
      port = Integer.parseInt(Settings.getSetting("standaloneServerPort", "0"));
    } catch (NumberFormatException e) {
      System.err.println(
              String.format(new StringDecoder(new long[]{-6740683103669915783L, 1062111293160585110L,
                      -7143681895679056131L, -2761129779956704510L, -7010663131581766789L}).toString(),
                      "standaloneServerPort"));
    }

    int miremexIncomingPort = 0;
    try {
      miremexIncomingPort = Integer.parseInt(Settings.getSetting("miremexIncomingPort", "0"));
    } catch (NumberFormatException e) {
      System.err.println(
              String.format(new StringDecoder(new long[]{-6740683103669915783L, 1062111293160585110L,
                      -7143681895679056131L, -2761129779956704510L, -7010663131581766789L}).toString(),
                      "miremexIncomingPort"));
    }

    SharedUtils.setProxySettings();
    this.controller = new StandaloneAnimationSessionController(sessionManager, objectMapper, port, miremexIncomingPort);
  }

  /**
   * Starts the web server and returns its port.
   */
  @Override
  public int start() {
    this.controller.start();
    return this.controller.getPort();
  }

  /**
   * Stops the web server by exiting the process.
   */
  @Override
  public void stop() {
    System.exit(0);
  }
}
