// Stand-in for the scripting-language runtime's gw.util.fingerprint.FP64 (not in the repo, no registry serves it): only the members this code calls.
package gw.util.fingerprint;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A 64-bit fingerprint of a byte sequence: the remainder of the bytes, read as a polynomial over
 * GF(2), reduced by a fixed polynomial of degree 64 from an all-ones start (CRC style, table
 * driven, one byte at a time). Extending with
 * the same bytes in the same order always gives the same value; text is taken as UTF-8 bytes.
 */
public class FP64 implements Serializable {

  /** The low 64 coefficients of the degree-64 reduction polynomial (ECMA-182). */
  private static final long POLY = 0x42F0E1EBA9EA3693L;
  /** Start value, so that leading zero bytes change the fingerprint. */
  private static final long INIT = 0xFFFFFFFFFFFFFFFFL;
  private static final long[] TABLE = new long[256];

  static {
    for (int i = 0; i < 256; i++) {
      long r = ((long) i) << 56;
      for (int bit = 0; bit < 8; bit++) {
        r = (r & 0x8000000000000000L) != 0 ? (r << 1) ^ POLY : r << 1;
      }
      TABLE[i] = r;
    }
  }

  private long _fp;

  public FP64() {
    _fp = INIT;
  }

  public FP64(String text) {
    this();
    extend(text);
  }

  /**
   * Fingerprints the buffer's content, from index 0 up to its limit, whatever its position (a
   * buffer just filled by a channel read is taken whole); the buffer itself is left unchanged.
   */
  public FP64(ByteBuffer buffer) {
    this();
    for (int i = 0; i < buffer.limit(); i++) {
      extend(buffer.get(i));
    }
  }

  /** Fingerprints the whole stream; the stream is not closed. */
  public FP64(InputStream in) throws IOException {
    this();
    extend(in);
  }

  public FP64 extend(byte b) {
    _fp = (_fp << 8) ^ TABLE[(int) ((_fp >>> 56) ^ (b & 0xFF))];
    return this;
  }

  public FP64 extend(byte[] bytes) {
    return extend(bytes, 0, bytes.length);
  }

  public FP64 extend(byte[] bytes, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      extend(bytes[i]);
    }
    return this;
  }

  /** Extends with the bytes read from the stream up to its end; the stream is not closed. */
  public FP64 extend(InputStream in) throws IOException {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) != -1) {
      extend(buf, 0, n);
    }
    return this;
  }

  /** Extends with the UTF-8 bytes of the character (one byte for ASCII). */
  public FP64 extend(char c) {
    if (c < 0x80) {
      return extend((byte) c);
    }
    return extend(String.valueOf(c));
  }

  /** Extends with the UTF-8 bytes of the text. */
  public FP64 extend(String text) {
    return extend(text.getBytes(StandardCharsets.UTF_8));
  }

  /** The eight bytes of the fingerprint, high byte first. */
  public byte[] toBytes() {
    byte[] bytes = new byte[8];
    for (int i = 0; i < 8; i++) {
      bytes[i] = (byte) (_fp >>> (56 - 8 * i));
    }
    return bytes;
  }

  /** The fingerprint as 16 lower-case hex digits. */
  public String toHexString() {
    return String.format("%016x", _fp);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FP64 && ((FP64) o)._fp == _fp;
  }

  @Override
  public int hashCode() {
    return (int) (_fp ^ (_fp >>> 32));
  }

  @Override
  public String toString() {
    return toHexString();
  }
}
