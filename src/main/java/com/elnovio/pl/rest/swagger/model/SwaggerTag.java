/*
 * Models a Swagger tag with a name, a description and optional external documentation, which is
 * passed through maybeSetParent on construction.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerTag
  extends BaseSwaggerObject {
  private final String _name;
  private final String _description;
  private final SwaggerExternalDocumentation _externalDocs;

  public SwaggerTag(JsonParseObjectLocation location, String name, String description, SwaggerExternalDocumentation externalDocs) {
    super(location);
    _name = name;
    _description = description;
    _externalDocs = maybeSetParent(externalDocs);
  }

  /**
   * Copies the external documentation when present so the new tag gets its own instance, while the
   * name and description strings are shared.
   */
  public SwaggerTag copy() {
    return new SwaggerTag(_location, _name, _description, _externalDocs == null ? null : _externalDocs.copy());
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }

  public SwaggerExternalDocumentation getExternalDocs() {
    return _externalDocs;
  }

  @Override
  protected String getContainerName() {
    return "tags";
  }
}
