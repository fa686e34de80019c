/*
 * Models one Swagger response entry: an optional $ref, a description, an optional response schema
 * and a map of named headers. The schema is stored through maybeSetParent and the headers through
 * copyAndSetParent.
 */
package com.elnovio.pl.rest.swagger.model;

import com.google.common.collect.Maps;
import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.Map;

public class SwaggerResponse
  extends BaseSwaggerObject {
  private final String _$ref;
  private final String _description;
  private final SwaggerResponseSchema _responseSchema;
  private final Map<String, SwaggerHeader> _headers;

  public SwaggerResponse(JsonParseObjectLocation location, String $ref, String description, SwaggerResponseSchema schema, Map<String, SwaggerHeader> headers) {
    super(location);
    _$ref = $ref;
    _description = description;
    _responseSchema = maybeSetParent(schema);
    _headers = copyAndSetParent(headers);
  }

  public String get$ref() {
    return _$ref;
  }

  public String getDescription() {
    return _description;
  }

  public SwaggerResponseSchema getSchema() {
    return _responseSchema;
  }

  public Map<String, SwaggerHeader> getHeaders() {
    return _headers;
  }

  /**
   * Builds a new response with the same $ref and description, and a copy of the schema. Each
   * header is copied through Guava's lazily transformed map view, which the constructor then
   * passes through copyAndSetParent again. A null schema or header map stays null.
   */
  public SwaggerResponse copy() {
    return new SwaggerResponse(_location, _$ref, _description,
      _responseSchema == null ? null : _responseSchema.copy(),
      _headers == null ? null : Maps.transformValues(_headers,
        SwaggerHeader::copy));
  }

  @Override
  protected String getContainerName() {
    return "responses";
  }
}
