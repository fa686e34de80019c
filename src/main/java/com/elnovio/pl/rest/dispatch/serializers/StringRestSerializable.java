package com.elnovio.pl.rest.dispatch.serializers;

import com.google.common.base.Charsets;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

/**
 * The header value and the body are the same string. The body is written as UTF-8 bytes, and
 * length() counts those bytes: "naïve" is 5 characters but 6 bytes.
 */
public class StringRestSerializable implements RestSerializable {
  private final String _value;

  public StringRestSerializable(@NotNull String value) {
    _value = value;
  }

  @Override
  public String asHeaderValue() {
    return _value;
  }

  @Override
  public void writeToServletResponse(HttpServletResponse servletResponse) throws IOException {
    // Declares UTF-8 so the client decodes the body with the charset the bytes were written in.
    servletResponse.setCharacterEncoding("UTF-8");
    servletResponse.getOutputStream().write(_value.getBytes(Charsets.UTF_8));
  }

  @Override
  public long length() throws IOException {
    // todo: optimize by serializing to an intermediate byte[] and returning the len
    //  of that, and then passing the byte[] to the servlet response
    return _value.getBytes("UTF-8").length;
  }
}
