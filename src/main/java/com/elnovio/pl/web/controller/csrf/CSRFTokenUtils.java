package com.elnovio.pl.web.controller.csrf;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * Generates CSRF tokens, stores them in the session and reads them back.
 */
public class CSRFTokenUtils {

  public static String CSRF_TOKEN_SESSION_ATTRIBUTE = "csrfToken";
  public static String CSRF_TOKEN_REQUEST_PARAM = "csrfToken";
  /**
   * Shared by all token generation.
   */
  private static final Random RandomGenerator = createRandomGenerator();


  /**
   * Generates a new CSRF token and saves it in the session,
   * effectively overriding previously tokens generated in the session.
   */
  public static void updateToken(HttpSession session) {
    String token = generateCSRFToken();
    // Replaces any earlier token, so requests carrying the old one are then rejected.
    session.setAttribute(CSRF_TOKEN_SESSION_ATTRIBUTE, token);
    PLLoggerCategory.SECURITY.debug("CSRF token was generated for a session with id: {}", session.getId());
  }

  /**
   * @return the token configured for the session provided, or null if there is none.
   */
  public static String getToken(HttpSession session) {
    return (String) session.getAttribute(CSRF_TOKEN_SESSION_ATTRIBUTE);
  }

  /**
   * Create an instance of SecureRandom, preferring SHA1PRNG
   */
  private static Random createRandomGenerator() {
    try {
      return SecureRandom.getInstance("SHA1PRNG");
    } catch (NoSuchAlgorithmException e) {
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        PLLoggerCategory.USER.info("SHA1PRNG not found. Using default SecureRandom", e);
      }
      return new SecureRandom();
    }
  }

  /**
   * Generate a random CSRF token as the hex encoded SHA-1 digest of random bytes
   */
  private static String generateCSRFToken() {
    String token;
    try {
      // Make a hash of random bytes
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      // 20 random bytes give a 20-byte SHA-1 digest, which hex-encodes to 40 characters.
      byte[] randomBytes = new byte[20];
      RandomGenerator.nextBytes(randomBytes);
      byte[] randomDigest = sha.digest(randomBytes);
      // hex encode the digest into a String
      token = hexEncode(randomDigest);
    } catch (NoSuchAlgorithmException e) {
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        PLLoggerCategory.USER.info("SHA1 not found. Using UUID instead", e);
      }
      // The fallback token has a different format: 36 characters with hyphens.
      token = UUID.randomUUID().toString();
    }
    return token;
  }

  /**
   * Hex encode
   */
  private static String hexEncode(byte[] data) {
    StringBuilder b = new StringBuilder();
    char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    for (byte d : data) {
      // The mask is applied before the shift because the byte is sign-extended to int. For
      // example, 0xA7 yields 'a' then '7'.
      b.append(hex[(d & 0xF0) >> 4]);
      b.append(hex[d & 0xF]);
    }
    return b.toString();
  }

}
