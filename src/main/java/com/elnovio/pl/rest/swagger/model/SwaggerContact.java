/*
 * Holds the contact block of the info section as three strings. copy gives a new instance with the
 * same location and values, which SwaggerInfo.copy then attaches under its new info, and
 * getContainerName reports the "contact" key.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerContact extends BaseSwaggerObject
{
  private final String _name;
  private final String _url;
  private final String _email;

  public SwaggerContact( JsonParseObjectLocation location, String name, String url, String email )
  {
    super( location );
    _name = name;
    _url = url;
    _email = email;
  }

  public String getName()
  {
    return _name;
  }

  public String getUrl()
  {
    return _url;
  }

  public String getEmail()
  {
    return _email;
  }

  public SwaggerContact copy()
  {
    return new SwaggerContact( _location, _name, _url, _email );
  }

  @Override
  protected String getContainerName()
  {
    return "contact";
  }
}
