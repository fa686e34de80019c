/*
 * Wraps a group of parameters that operations pull in by listing the set's key;
 * SwaggerOperationImpl merges them after its own parameters, and parameters inside report no
 * container name of their own.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.List;

public class SwaggerParameterSet extends BaseSwaggerObject
{
  private final List<SwaggerParameterImpl> _parameters;

  public SwaggerParameterSet( JsonParseObjectLocation loc, List<SwaggerParameterImpl> parameters )
  {
    super( loc );
    _parameters = copyAndSetParent( parameters );
  }

  public List<SwaggerParameterImpl> getParameters()
  {
    return _parameters;
  }

  @Override
  protected String getContainerName()
  {
    return "x-gw-parameter-sets";
  }
}
