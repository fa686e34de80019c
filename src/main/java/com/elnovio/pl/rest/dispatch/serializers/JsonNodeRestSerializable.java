/*
 * Entity body that holds a Jackson JsonNode and writes it through the standard object mapper as
 * UTF-8.
 */
package com.elnovio.pl.rest.dispatch.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.util.JsonUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

public class JsonNodeRestSerializable implements RestSerializable {
  private final JsonNode _jsonNode;

  public JsonNodeRestSerializable(@NotNull JsonNode jsonNode) {
    _jsonNode = jsonNode;
  }

  @Override
  public String asHeaderValue() {
    try {
      // The header form is the compact JSON text; the checked JsonProcessingException is wrapped
      // so the interface needs no throws clause.
      return JsonUtils.getStandardObjectMapper().writeValueAsString(_jsonNode);
    } catch (JsonProcessingException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void writeToServletResponse(HttpServletResponse servletResponse) throws IOException {
    // The encoding is set before the mapper writes, so the declared charset matches the bytes.
    servletResponse.setCharacterEncoding("UTF-8");
    JsonUtils.getStandardObjectMapper().writeValue(servletResponse.getOutputStream(), _jsonNode);
  }

  /**
   * The length counts UTF-8 bytes, not characters: {"a":"é"} has 9 characters but 10 bytes.
   */
  @Override
  public long length() throws IOException {
    // todo: optimize by serializing to an intermediate byte[] and returning the len
    //  of that, and then passing the byte[] to the servlet response
    return asHeaderValue().getBytes("UTF-8").length;
  }
}
