package com.miremex.engine.internal.webserver.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class UriPriorityQoSFilterTest {

  private static int priority(String uri) {
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(UriPriorityQoSFilterTest.class.getClassLoader(),
            new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> uri);
    return new UriPriorityQoSFilter().getPriority(request);
  }

  @Test
  void prioritiesByUri() {
    assertEquals(3, priority("/uuid/frames"));
    assertEquals(3, priority("/uuid/max-fps"));
    assertEquals(2, priority("/uuid/resources/a.png"));
    assertEquals(2, priority("/uuid/internal-resources/a.png"));
    assertEquals(0, priority("/tiles/CUSTOM/1/2/3"));
    assertEquals(1, priority("/uuid/configuration"));
  }
}
