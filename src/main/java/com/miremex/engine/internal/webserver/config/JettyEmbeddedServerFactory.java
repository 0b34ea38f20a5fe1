/*
 * Builds Spark's embedded Jetty server so that each request passes a URI-priority QoS filter
 * before Spark's route matching. create wires the route MatcherFilter, a DefaultJettyServerFactory
 * and the QoS filter into one SessionHandler. That handler tells Jetty whether Spark consumed the
 * request.
 */
package com.miremex.engine.internal.webserver.config;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlets.QoSFilter;

import spark.ExceptionMapper;
import spark.embeddedserver.EmbeddedServer;
import spark.embeddedserver.EmbeddedServerFactory;
import spark.embeddedserver.jetty.EmbeddedJettyServer;
import spark.embeddedserver.jetty.HttpRequestWrapper;
import spark.embeddedserver.jetty.JettyServerFactory;
import spark.http.matching.MatcherFilter;
import spark.route.Routes;
import spark.staticfiles.StaticFilesConfiguration;

/**
 * An {@link EmbeddedServerFactory} implementation that
 * uses Jetty as the servlet container.
 */
public class JettyEmbeddedServerFactory implements EmbeddedServerFactory {

    @Override
    public EmbeddedServer create(final Routes routeMatcher, final StaticFilesConfiguration staticFilesConfiguration, final ExceptionMapper exceptionMapper, boolean multipleHandlers) {
        // multipleHandlers is passed through unchanged; the matcher applies routes, static files
        // and exception mapping.
        final MatcherFilter matcherFilter = new MatcherFilter(routeMatcher, staticFilesConfiguration, exceptionMapper, false, multipleHandlers);
        final JettyServerFactory jettyServerFactory = new DefaultJettyServerFactory();
        final QoSFilter qosFilter = createQoSFilter();
        // The custom session handler becomes the server's handler, so every request goes through
        // the QoS-then-routes path below.
        return new EmbeddedJettyServer(jettyServerFactory, createSessionHandler(qosFilter, matcherFilter));
    }

    /**
     * Session handler that does filtering using both QoS Filter and Spark's
     * Matcher Filter.
     */
    private SessionHandler createSessionHandler(final QoSFilter qoSFilter, final MatcherFilter matcherFilter) {
        // doHandle runs the QoS filter with a chain whose only step is the matcher filter, so
        // routes execute only when QoS lets the request through. The matcher gets a null chain, so
        // it is the last step.
        return new SessionHandler() {
            @Override
            public void doHandle(String target,
                                 final Request jettyRequest,
                                 final HttpServletRequest request,
                                 final HttpServletResponse response)
                    throws IOException, ServletException {

                // Wrapper used to determine if the request was consumed
                final HttpRequestWrapper wrapper = new HttpRequestWrapper(request);

                // Check QoS first
                qoSFilter.doFilter(
                        wrapper, response, (servletRequest, servletResponse) -> {
                            // Then apply Spark routes. This can consume the request!
                            matcherFilter.doFilter(servletRequest, servletResponse, null);
                        });

                // Now check if Spark consumed the request
                if (wrapper.notConsumed()) {
                    // No route consumed the request, for example a path with no matching route, so
                    // Jetty may pass it on.
                    jettyRequest.setHandled(false);
                } else {
                    jettyRequest.setHandled(true);
                }
            }
        };
    }

    /**
     * The filter must be initialised before first use; QoSFilterConfig sets maxPriority to 3, the
     * top value UriPriorityQoSFilter returns.
     */
    private QoSFilter createQoSFilter() {
        QoSFilter qoSFilter = new UriPriorityQoSFilter();
        qoSFilter.init(new QoSFilterConfig());
        return qoSFilter;
    }
}
