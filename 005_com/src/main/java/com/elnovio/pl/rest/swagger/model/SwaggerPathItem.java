/*
 * Models one entry of the document's paths map: an optional $ref, the operations keyed by HTTP
 * method, and the parameters shared by those operations, all attached with this item as their
 * parent. That parent link lets each SwaggerOperationImpl read its path from this item's context.
 * The getGet through getHead shortcuts look up fixed lowercase keys in the operations map.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.List;
import java.util.Map;

public class SwaggerPathItem extends BaseSwaggerObject
{
  private final String _$ref;
  private final Map<String, SwaggerOperationImpl> _operations;
  private final List<SwaggerParameterImpl> _parameters;

  public SwaggerPathItem( JsonParseObjectLocation location, String $ref, Map<String, SwaggerOperationImpl> operations, List<SwaggerParameterImpl> parameters )
  {
    super( location );
    _$ref = $ref;
    _operations = copyAndSetParent( operations );
    _parameters = copyAndSetParent( parameters );
  }

  public String get$ref()
  {
    return _$ref;
  }

  public Map<String, SwaggerOperationImpl> getOperations()
  {
    return _operations;
  }

  public List<SwaggerParameterImpl> getParameters()
  {
    return _parameters;
  }

  /**
   * Keys are matched exactly in lowercase, so an operation stored under "GET" would not be found
   * by these shortcuts.
   */
  public SwaggerOperationImpl getGet()
  {
    return _operations.get( "get" );
  }

  public SwaggerOperationImpl getPut()
  {
    return _operations.get( "put" );
  }

  public SwaggerOperationImpl getDelete()
  {
    return _operations.get( "delete" );
  }

  public SwaggerOperationImpl getPost()
  {
    return _operations.get( "post" );
  }

  public SwaggerOperationImpl getPatch()
  {
    return _operations.get( "patch" );
  }

  public SwaggerOperationImpl getOptions()
  {
    return _operations.get( "options" );
  }

  public SwaggerOperationImpl getHead()
  {
    return _operations.get( "head" );
  }

  @Override
  protected String getContainerName()
  {
    return "paths";
  }
}
