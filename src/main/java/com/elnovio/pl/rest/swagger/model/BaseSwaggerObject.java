/*
 * Common base for the Swagger model: getRoot climbs the parent chain, casting each parent to
 * BaseSwaggerObject, until SwaggerDocument returns itself.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonParseObjectLocation;

public abstract class BaseSwaggerObject extends BaseJsonParseObject
{
  public BaseSwaggerObject( JsonParseObjectLocation location )
  {
    super( location );
  }

  public SwaggerDocument getRoot()
  {
    return ((BaseSwaggerObject)getParent()).getRoot();
  }
}
