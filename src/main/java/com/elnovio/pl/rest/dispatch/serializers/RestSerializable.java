package com.elnovio.pl.rest.dispatch.serializers;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Interface implemented by all RestSerializables
 */
public interface RestSerializable {
  /**
   * Returns a string that would validly describe this object as the value for an HTTP header.  Throws an
   * exception when an invalid object is used.
   */
  String asHeaderValue();

  /**
   * Writes the object to the given servlet's response
   */
  void writeToServletResponse(HttpServletResponse servletResponse) throws IOException;

  /**
   * Return the length (in bytes) when the RestSerializable is written to the servlet response
   * @return the length (in bytes) of the serialized object
   */
  long length() throws IOException;
}
