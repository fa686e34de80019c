/*
 * Wraps a servlet request to answer parameter lookups and smoke-test checks on top of the base
 * wrapper. The single-value and all-values lookups read the request's parameter values and turn a
 * missing key or an empty array into null, while the prefix lookup scans the parameter map's keys
 * instead.
 */
package com.elnovio.pl.web.controller.request;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;

public class SimpleWebRequestWrapper extends AbstractWebRequestWrapper {

  /**
   * Url parameter that indicates that the app is being driven by a smoke test.
   */
  public static final String IN_SMOKE_TEST_KEY = "inSmokeTest";

  private HttpServletRequest _request;

  public SimpleWebRequestWrapper (HttpServletRequest request) {
    _request = request;
  }

  @Override
  public HttpServletRequest getRequest () {
    return _request;
  }

  @Override
public boolean inSmokeTest () {
    // Any value of the inSmokeTest parameter counts, even an empty one, and the base wrapper's own
    // check is the fallback.
    return _request.getParameter (IN_SMOKE_TEST_KEY) != null || super.inSmokeTest();
  }

  /**
   * Only the first value is returned when a key appears several times.
   */
  public String getParameterValue (String key) throws IllegalArgumentException {
    String[] result = _request.getParameterValues(key);

    if (result == null || result.length == 0) {
      return null;
    }
    else {
      return result[0];
    }
  }

  public String[] getAllParameterValues (String key) throws IllegalArgumentException {
    String[] result = _request.getParameterValues(key);

      if (result == null || result.length == 0) {
      return null;
    }
    else {
      return result;
    }
  }

  /**
   * Returns the key suffixes after "prefix_", not the values. For prefix "row" and keys "row_3"
   * and "rowx", the result is {"3"}. No match gives an empty array, and order follows the map's
   * key set.
   */
  public String[] getMatchingParameterValues (String prefix) throws IllegalArgumentException {
    String keyPrefix = prefix + "_";
    int prefixLength = keyPrefix.length();

    List<String> result = new ArrayList<String>();
    for (Object key: _request.getParameterMap().keySet()) {
      String keyStr = ObjectUtils.toString(key);
      if (keyStr.startsWith(keyPrefix)) {
        result.add(keyStr.substring(prefixLength));
      }
    }
    return result.toArray(new String[0]);
  }

}
