/*
 * Entity body that copies an InputStream to the response, reporting its size only where the stream
 * type makes it known without reading.
 */
package com.elnovio.pl.rest.dispatch.serializers;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public class InputStreamRestSerializable implements RestSerializable {
  private final InputStream _is;

  public InputStreamRestSerializable(InputStream is) {
    _is = is;
  }

  @Override
  public String asHeaderValue() {
    throw new UnsupportedOperationException("An InputStream cannot be used as a Response header value");
  }

  @Override
  public void writeToServletResponse(HttpServletResponse servletResponse) throws IOException {
    // The stream is read to its end during the copy, so a second write would have nothing left to
    // send.
    StreamUtil.copy(_is, servletResponse.getOutputStream());
  }

  @Override
  public long length() throws IOException {
    if (_is instanceof FileInputStream) {
      // The file's channel size is the size of the whole file.
      return ((FileInputStream) _is).getChannel().size();
    } else if (_is instanceof ByteArrayInputStream) {
      // For an in-memory stream, available() returns the bytes that remain.
      return _is.available();
    } else {
      // Any other stream returns -1 rather than being read to measure it.
      return -1;
    }
  }
}
