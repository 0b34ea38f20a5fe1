/*
 * Supplies QoSFilter with one fixed init parameter, maxPriority 3, the highest priority
 * UriPriorityQoSFilter assigns.
 */
package com.miremex.engine.internal.webserver.config;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * Configuration object for Jetty's <code>QoSFilter</code> class.
 */
public class QoSFilterConfig implements FilterConfig {

    @Override public String getFilterName() {
        return null;
    }

    @Override public ServletContext getServletContext() {
        return null;
    }

    /**
     * Any other parameter name yields null, leaving QoSFilter's own handling.
     */
    @Override public String getInitParameter(String name) {
        if ("maxPriority".equals(name)) {
            return "3";
        }
        return null;
    }

    @Override public Enumeration<String> getInitParameterNames() {
        return null;
    }
}
