package com.miremex.engine.internal.webserver.config;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.ThreadPool;

import spark.embeddedserver.jetty.JettyServerFactory;

/**
 * The Jetty server factory.
 */
public class DefaultJettyServerFactory implements JettyServerFactory {

    @Override
    public Server create(int maxThreads, int minThreads, int timeOutMillis) {
        // Thread settings are ignored; a default server is created
        return new Server();
    }

    @Override
    public Server create(final ThreadPool threadPool) {
        // The caller's pool is used as given, so its thread limits apply here, unlike in the
        // int-based overload.
        return new Server(threadPool);
    }
}
