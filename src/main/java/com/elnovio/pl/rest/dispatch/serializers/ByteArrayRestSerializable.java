/*
 * Entity body backed by a fixed byte array, written as is.
 */
package com.elnovio.pl.rest.dispatch.serializers;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

public class ByteArrayRestSerializable implements RestSerializable {
  private final byte[] _bytes;

  public ByteArrayRestSerializable(@NotNull byte[] bytes) {
    _bytes = bytes;
  }

  @Override
  public String asHeaderValue() {
    // Binary content has no header form, so this always throws.
    throw new UnsupportedOperationException("A byte[] cannot be used as a Response header value");
  }

  @Override
  public void writeToServletResponse(HttpServletResponse servletResponse) throws IOException {
    servletResponse.getOutputStream().write(_bytes);
  }

  @Override
  public long length() throws IOException {
    // The array length is exactly the number of bytes written, with no encoding involved.
    return _bytes.length;
  }
}
