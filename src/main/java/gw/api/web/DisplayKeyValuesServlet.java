package gw.api.web;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import manifold.internal.runtime.Bootstrap;

/**
 * A servlet to provide the client with the value of display keys. The easiest way to use this servlet is to call {@link DisplayKeyValuesServletHelper#writeResponse(javax.servlet.http.HttpServletResponse)}
 * with the HTTP response and the contents will be written.
 *
 * The user can easily determine if the cached version of the display key values is stale by calling {@link DisplayKeyValuesServletHelper#checksum()} and comparing
 * the value to the checksum stored within the display key values. If the checksums match, the browser cache can be trusted. A cache miss will cause the server to return a
 * HTTP 404.
 */
public class DisplayKeyValuesServlet extends HttpServlet implements IGosuClassObject {

  static {
    Bootstrap.init();
  }

  public static class DisplayKeyValuesPathMatcher extends Function1 {

    static {
      Bootstrap.init();
    }

    @Override
    public final Object invoke(Object o) {
      String path = (String) o;
      // matches() tests the whole string, so the path must be exactly "/displaykeyvalues". A null
      // argument throws here.
      return path.matches("/displaykeyvalues");
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    String checksum = req.getParameter("checksum");
    String expectedChecksum = DisplayKeyValuesServletHelper.checksum();
    // The reference check covers both values being null. Any other mismatch, including a missing
    // checksum parameter, gets a 404, so clients must ask with the current checksum to receive the
    // script.
    if (expectedChecksum == checksum || (expectedChecksum != null && checksum != null && expectedChecksum.equals(checksum))) {
      DisplayKeyValuesServletHelper.writeResponse(resp);
    } else {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Could not find display keys with given checksum");
    }
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
