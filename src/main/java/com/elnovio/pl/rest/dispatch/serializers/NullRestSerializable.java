/*
 * Singleton entity body for a null value, which writes nothing and has zero length.
 */
package com.elnovio.pl.rest.dispatch.serializers;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class NullRestSerializable implements RestSerializable {
  public final static NullRestSerializable INSTANCE = new NullRestSerializable();

  private NullRestSerializable() {
  }

  @Override
  public String asHeaderValue() {
    // A null header value lets RestSerializer.serializeResponse skip the header.
    return null;
  }

  @Override
  public void writeToServletResponse(HttpServletResponse servletResponse) throws IOException {
  }

  @Override
  public long length() {
    return 0;
  }
}
