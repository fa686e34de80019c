/*
 * Holds an external documentation link as a description and a URL. copy makes a new instance
 * sharing the same location and is used by SwaggerOperationImpl.copy, and getContainerName reports
 * the "externalDocs" key.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerExternalDocumentation extends BaseSwaggerObject
{
  private final String _description;
  private final String _url;

  public SwaggerExternalDocumentation( JsonParseObjectLocation location, String description, String url )
  {
    super( location );
    _description = description;
    _url = url;
  }

  public String getDescription()
  {
    return _description;
  }

  public String getUrl()
  {
    return _url;
  }

  public SwaggerExternalDocumentation copy()
  {
    return new SwaggerExternalDocumentation( _location, _description, _url );
  }

  @Override
  protected String getContainerName()
  {
    return "externalDocs";
  }
}
