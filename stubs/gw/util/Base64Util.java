// Stand-in for the scripting-language runtime's gw.util.Base64Util (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.Base64;

/**
 * Base64 (RFC 4648 basic alphabet) encoding and decoding.
 */
public class Base64Util {

  private Base64Util() {
  }

  public static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  /** Decodes, ignoring line breaks and other whitespace in the input. */
  public static byte[] decode(String text) {
    return Base64.getMimeDecoder().decode(text);
  }
}
