package com.elnovio.pl.rest.dispatch.serializers;

import gw.xml.XmlElement;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

public class XmlElementRestSerializable implements RestSerializable {
  private final XmlElement _value;

  public XmlElementRestSerializable(@NotNull XmlElement value) {
    _value = value;
  }

  @Override
  public String asHeaderValue() {
    // Also used by length(), so the XML is serialized a second time to count its bytes.
    return _value.asUTFString();
  }

  @Override
  public void writeToServletResponse(HttpServletResponse servletResponse) throws IOException {
    servletResponse.setCharacterEncoding("UTF-8");
    // length() counts asUTFString() as UTF-8. It equals the body size only while writeTo emits
    // that same text.
    _value.writeTo(servletResponse.getOutputStream());
  }

  @Override
  public long length() throws IOException {
    // todo: optimize by serializing to an intermediate byte[] and returning the len
    //  of that, and then passing the byte[] to the servlet response
    return asHeaderValue().getBytes("UTF-8").length;
  }
}
