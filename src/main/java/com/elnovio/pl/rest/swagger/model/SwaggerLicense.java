/*
 * Holds the license block of the info section as a name and a URL. SwaggerInfo.copy calls copy to
 * get a new instance with the same location and values, and getContainerName reports the "license"
 * key.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerLicense extends BaseSwaggerObject
{
  private final String _name;
  private final String _url;

  public SwaggerLicense( JsonParseObjectLocation location, String name, String url )
  {
    super( location );
    _name = name;
    _url = url;
  }

  public String getName()
  {
    return _name;
  }

  public String getUrl()
  {
    return _url;
  }

  public SwaggerLicense copy()
  {
    return new SwaggerLicense( _location, _name, _url );
  }

  @Override
  protected String getContainerName()
  {
    return "license";
  }
}
