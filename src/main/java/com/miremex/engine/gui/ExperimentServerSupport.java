package com.miremex.engine.gui;

import java.util.function.Function;

/**
 * Keeps the factory that creates the server of an experiment host.
 */
public final class ExperimentServerSupport {
  private static volatile Function<IExperimentHost, IExperimentServer> factory;

  private ExperimentServerSupport() {
  }

  /**
   * Keeps the factory used by {@link #createServer(IExperimentHost)}.
   */
  public static void registerFactory(Function<IExperimentHost, IExperimentServer> serverFactory) {
    factory = serverFactory;
  }

  /**
   * Creates a server for the host with the registered factory.
   *
   * @throws IllegalStateException when no factory is registered
   */
  public static IExperimentServer createServer(IExperimentHost host) {
    Function<IExperimentHost, IExperimentServer> serverFactory = factory;
    if (serverFactory == null) {
      throw new IllegalStateException("No experiment server factory is registered");
    }
    return serverFactory.apply(host);
  }
}
