/*
 * Reads every byte from a URL's connection and lets any failure, checked or not, reach the caller
 * unwrapped.
 */
package gw.util;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import manifold.internal.runtime.Bootstrap;

public class GWBaseURLEnhancement
{
  private static URL ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static byte[] getContentBytes(URL $that$) {
    try {
      URLConnection connection = $that$.openConnection();
      return StreamUtil.getContent(connection == null ? (InputStream) null : connection.getInputStream());
    } catch (Throwable t) {
      // rethrow never returns; writing throw here only meets the compiler's need for a return or
      // throw.
      throw rethrow(t);
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
