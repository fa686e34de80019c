/*
 * Produces salted SHA-1 password hashes as Base64 characters, and plain digests of byte arrays,
 * through one lazily created shared instance. Both hashing methods use a single MessageDigest that
 * getDigest creates on first use. Each method locks on that digest for its whole update-and-digest
 * sequence, because the digest's running state is shared between callers. A command-line entry
 * point prints the hash of one password argument.
 */
package com.elnovio.commons.util;

import gw.util.StreamUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class CryptUtil {

  private static final String SALT = "PASSWORD_SALT_PLACEHOLDER";

  /** Platform-specific PRNGs **/
  public static final String PRNG_ALGORITHM_WIN32 = "SHA1PRNG";
  public static final String PRNG_ALGORITHM_AIX = "IBMSECURERANDOM";

  /** Password hashing mechanism **/
  public static final String PASSWORD_HASH_ALGORITHM = "SHA-1";

  private static volatile CryptUtil _instance;
  private MessageDigest _digest;

  public static CryptUtil getSharedInstance() {
    if (_instance == null) {
      _instance = new CryptUtil();
    }
    return _instance;
  }

  /**
   * The salt bytes come first. Each char is then fed low byte first and high byte second, so the
   * password "A" (0x0041) contributes 0x41 then 0x00. The 20-byte SHA-1 result Base64-encodes to
   * 28 ASCII bytes, and each byte is widened directly to a char.
   */
  public char[] hashPassword(char[] password) {
    MessageDigest digest = getDigest();
    // The shared digest is stateful, so access to it is serialized
    synchronized (digest) {
      // digest() resets the digest once it finishes, so the salt must be fed again on every call
      // to produce the same hash for the same password.
      digest.update(StreamUtil.toBytes(SALT));
      for (char aPassword : password) {
        byte b = (byte) (aPassword & 0xFF);
        digest.update(b);
        b = (byte) ((aPassword >> 8) & 0xFF);
        digest.update(b);
      }
      byte[] bytes = Base64.encodeBase64(digest.digest());
      char[] result = new char[bytes.length];
      for (int i = 0; i < bytes.length; i++) {
        result[i] = (char) bytes[i];
      }
      return result;
    }
  }

  public String hashPasswordString(String password) {
    return new String(hashPassword(password.toCharArray()));
  }

  private synchronized MessageDigest getDigest() {
    if (_digest == null) {
      try {
        _digest = MessageDigest.getInstance(PASSWORD_HASH_ALGORITHM);
      } catch (NoSuchAlgorithmException e) {
        throw new RuntimeException("Failed to initialze password hash algorithm " + PASSWORD_HASH_ALGORITHM + "; is JCE installed?", e);
      }
    }
    return _digest;
  }

  /**
   * Unlike hashPassword, this adds no salt and returns the raw digest bytes unencoded.
   */
  public byte[] hash(byte[] bytes) {
    MessageDigest digest = getDigest();
    synchronized (digest) {
      digest.update(bytes);
      return digest.digest();
    }
  }

  public static void main(String[] args) {
    if (args.length != 1) {
      System.err.println("Usage: CryptUtil password");
      System.err.println("Hashes a password for inclusion in testdata or insertion directly into the database.");
    } else {
      System.out.println(new String(getSharedInstance().hashPassword(args[0].toCharArray())));
    }
  }

}
