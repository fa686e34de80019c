package com.elnovio.commons.util;

import gw.api.locale.DisplayKey;

import java.io.ByteArrayOutputStream;

/**
 * 
 * This class may be used to create a byte array output stream that
 * has a limited size. The size of the buffer may be limited to one that's smaller that Integer.MAX_VALUE in order
 *  to address possible memory allocation issues by ensuring that a certain size is not exceeded.
 *
 */
public class BoundedByteArrayOutputStream extends ByteArrayOutputStream {

  private int _limit;

  /**
   * Creates a new byte array output stream. The buffer capacity is
   * initially 32 bytes.
   */
  public BoundedByteArrayOutputStream(int limit) {
    if (limit <= 0) {
      throw new IllegalArgumentException(DisplayKey.get("Error.ByteArray.InvalidBufferLimit", limit));
    }
    this._limit = limit;
  }

  /**
   * Creates a new byte array output stream, with a buffer capacity of
   * the specified size, in bytes.
   *
   * @param   size   the initial size.
   * @exception  IllegalArgumentException if size is negative or exceeds the limit.
   */
  public BoundedByteArrayOutputStream(int size, int limit) {
    super(size);

    if (limit <= 0) {
      throw new IllegalArgumentException(DisplayKey.get("Error.ByteArray.InvalidBufferLimit", limit));
    }
    if (size > limit) {
      throw new IllegalArgumentException(DisplayKey.get("Error.ByteArray.InitialSizeBiggerThanLimit", size, limit));
    }
    this._limit = limit;
  }

  /**
   * Writes the specified byte to this ByteArrayOutputStream, 
   * if the limit is not reached. Throws an exception otherwise.
   *
   * @param   b   the byte to be written.
   * @exception  IllegalStateException if the buffer limit was reached.
   */
  @Override
  public synchronized void write(int b) {
    if (count >= _limit) {
      throw new IllegalStateException(DisplayKey.get("Error.ByteArray.BufferSizeExceeded", count, _limit));
    }
    super.write(b);
  }

  /**
   * Writes <code>len</code> bytes from the specified byte array
   * starting at offset <code>off</code> to this ByteArrayOutputStream,
   * if it does not violate the buffer limit. Throws an exception otherwise.
   *
   * @param   b     the data.
   * @param   off   the start offset in the data.
   * @param   len   the number of bytes to write.
   * @exception  IllegalStateException if the buffer limit was reached.
   */
  @Override
  public synchronized void write(byte b[], int off, int len) {
    if (count + len > _limit) {
      throw new IllegalStateException(DisplayKey.get("Error.ByteArray.BufferSizeExceeded", count + len, _limit));
    }
    super.write(b, off, len);
  }

  public int getLimit() {
    return _limit;
  }

}
