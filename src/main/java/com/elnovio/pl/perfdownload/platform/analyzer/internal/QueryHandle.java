/*
 * Wraps a raw query handle byte array so it can serve as a value key, comparing and hashing by
 * array contents and printing as hexadecimal.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal;

import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class QueryHandle {
  private byte[] _handle;

  public QueryHandle(byte[] handle) {
    _handle = handle;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    QueryHandle dmvHandle = (QueryHandle) o;

    if (!Arrays.equals(_handle, dmvHandle._handle)) {
      return false;
    }

    return true;
  }

  public byte[] getHandle() {
    return _handle;
  }

  /**
   * Hashes the array contents, which matches the content-based equals.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 57).append(_handle).toHashCode();
  }

  /**
   * Prints "0x" followed by two lowercase hex digits per byte, so bytes 0x0A, 0xFF give "0x0aff".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("0x");
    char[] chars = Hex.encodeHex(_handle);
    for (char aChar : chars) {
      sb.append(aChar);
    }
    return sb.toString();
  }
}
