/*
 * Computes a 16-byte MD5 digest of a source's content by streaming it through a DigestInputStream
 * in fixed-size chunks and throwing away the data read.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DefaultFileDigester implements FileDigester {

  private static final int BUFFER_SIZE = 8192;

  @Override
  public byte[] calculateFileDigest(DigestSource source) {
    byte[] buf = new byte[BUFFER_SIZE];
    MessageDigest messageDigest = createMessageDigest();
    try (InputStream inputStream = source.asInputStream();
         DigestInputStream dis = new DigestInputStream(inputStream, messageDigest)) {
      // Each read feeds the digest as a side effect; a 20000-byte file takes reads of 8192, 8192
      // and 3616 bytes before -1, and an empty file ends at once.
      while (dis.read(buf, 0, BUFFER_SIZE) != -1) {
        //do nothing
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    // The digest is taken after both streams close; any read failure has already surfaced as an
    // unchecked RuntimeException.
    return messageDigest.digest();
  }

  MessageDigest createMessageDigest() {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException nsae) {
      throw new RuntimeException("Cannot create MD5 instance to compute file hashes", nsae);
    }
  }
}
