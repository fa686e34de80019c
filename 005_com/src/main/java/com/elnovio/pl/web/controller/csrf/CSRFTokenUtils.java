/*
 * Generates the per-session CSRF token and stores it in the session, where CSRFTokenFilter later
 * compares it against the request. updateToken writes a fresh token under the session attribute
 * and replaces any earlier one. getToken reads that attribute back. Tokens are the SHA-1 digest of
 * 32 random bytes in lowercase hex, drawn from one SecureRandom that is created when the class
 * loads and shared by all calls.
 */
package com.elnovio.pl.web.controller.csrf;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * Utility class with CSRF token generation logic
 */
public class CSRFTokenUtils
{
  public static String CSRF_TOKEN_SESSION_ATTRIBUTE = "csrfToken";
  public static String CSRF_TOKEN_REQUEST_PARAM = "csrfToken";
  private static final Random RandomGenerator = createRandomGenerator();

  public static void updateToken(HttpSession session) {
    String token = generateCSRFToken();
    session.setAttribute(CSRF_TOKEN_SESSION_ATTRIBUTE, token);
    PLLoggerCategory.SECURITY.info("CSRF token was generated for a session with id: {}", session.getId());
  }

  public static String getToken(HttpSession session) {
    return (String)session.getAttribute(CSRF_TOKEN_SESSION_ATTRIBUTE);
  }

  private static Random createRandomGenerator() {
    try {
      // If the SHA1PRNG algorithm is not available, the platform's default SecureRandom is used
      // instead.
      return SecureRandom.getInstance("SHA1PRNG");
    } catch (NoSuchAlgorithmException e) {
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        PLLoggerCategory.USER.info("SHA1PRNG not found. Using default secure random", e);
      }
      return new SecureRandom();
    }
  }

  private static String generateCSRFToken() {
    String token;

    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      byte[] randomBytes = new byte[32];
      RandomGenerator.nextBytes(randomBytes);
      // A SHA-1 digest is 20 bytes long, so on this path the token is always 40 hex characters.
      byte[] randomDigest = sha.digest(randomBytes);
      token = hexEncode(randomDigest);
    } catch (NoSuchAlgorithmException e) {
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        PLLoggerCategory.USER.info("SHA1 not found. Using UUID instead", e);
      }
      // The fallback token is a 36-character hyphenated UUID string rather than hex.
      token = UUID.randomUUID().toString();
    }

    return token;
  }

  private static String hexEncode(byte[] bytes) {
    StringBuilder result = new StringBuilder();
    char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    for (byte b : bytes) {
      // Each byte becomes two digits, high nibble first. Masking stops negative bytes from
      // sign-extending: byte -1 (0xff) gives "ff", and 0x0a gives "0a".
      result.append(digits[(b & 0xf0) >> 4]).
          append(digits[b & 0x0f]);
    }

    return result.toString();
  }
}
