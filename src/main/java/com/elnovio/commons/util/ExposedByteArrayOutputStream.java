package com.elnovio.commons.util;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream whose buffer can be read without copying it.
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

  public ExposedByteArrayOutputStream(int initialSize) {
    super(initialSize);
  }

  /**
   * The buffer itself; only the first size() bytes are written.
   */
  public byte[] getBuffer() {
    return buf;
  }
}
