/*
 * Checks the parameter accessors of SimpleWebRequestWrapper against a proxy request backed by a
 * plain map. The proxy answers only getParameterValues and getParameter and throws for any other
 * method, so these calls of the wrapper need nothing else from the request.
 */
package com.elnovio.pl.web.controller.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The web controller wraps each browser request in a SimpleWebRequestWrapper before any handler
 * reads its parameters.
 */
public class SimpleWebRequestWrapperTest {

  /**
   * getParameter gives the first value, as servlet requests do; any other call throws with the
   * method's name, so it shows in the failure.
   */
  private static HttpServletRequest request(final Map<String, String[]> params) {
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[]{HttpServletRequest.class},
        (proxy, method, args) -> {
          if (method.getName().equals("getParameterValues")) {
            return params.get(args[0]);
          }
          if (method.getName().equals("getParameter")) {
            String[] values = params.get(args[0]);
            return values == null ? null : values[0];
          }
          throw new UnsupportedOperationException(method.getName());
        });
  }

  @Test
  public void readsParametersOfTheBrowserRequest() {
    Map<String, String[]> params = new HashMap<>();
    params.put("eventSource", new String[]{"Desktop-Actions", "ignored"});
    params.put("empty", new String[0]);
    SimpleWebRequestWrapper wrapper = new SimpleWebRequestWrapper(request(params));

    assertEquals("Desktop-Actions", wrapper.getParameterValue("eventSource"));
    assertEquals(Arrays.asList("Desktop-Actions", "ignored"), wrapper.getAllParameterValues("eventSource"));
    // An empty value array counts as no value, the same as an absent name.
    assertNull(wrapper.getParameterValue("empty"));
    assertNull(wrapper.getParameterValue("absent"));
    assertEquals(Collections.emptyList(), wrapper.getAllParameterValues("absent"));
    assertFalse(wrapper.inSmokeTest());

    // The map is read at call time, so adding the key after wrapping still changes inSmokeTest; an
    // empty value is enough.
    params.put(SimpleWebRequestWrapper.IN_SMOKE_TEST_KEY, new String[]{""});
    assertTrue(wrapper.inSmokeTest());
  }
}
