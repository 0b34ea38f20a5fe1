package com.miremex.engine.internal.webserver.config;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.servlets.QoSFilter;

/**
 * Sets the priority based on the request uri - four different priorities are possible:
 * 0 - for tiles requests
 * 1 - for all other requests (not specified below)
 * 2 - for resources and internal resources requests
 * 3 - for frames and max-fps requests
 */
public class UriPriorityQoSFilter extends QoSFilter {

    @Override
    protected int getPriority(ServletRequest request) {
        final String uri = ((HttpServletRequest) request).getRequestURI();
        // Matching is by plain prefix, so "/uuid/frames2" also gets 3. Every value returned must
        // stay within 0 to the maxPriority of 3 set in QoSFilterConfig.
        if (uri.startsWith("/uuid/frames") || uri.startsWith("/uuid/max-fps")) {
            return 3;
        } else if (uri.startsWith("/uuid/resources") || uri.startsWith("/uuid/internal-resources")) {
            return 2;
        } else if (uri.startsWith("/tiles")) {
            // Tiles get the lowest priority, so they wait longest once the filter's request limit
            // is reached.
            return 0;
        }
        return 1;
    }
}
