/*
 * Models one path entry of a Swagger document: the operations allowed on the path, keyed by HTTP
 * method name, its shared parameters, an optional reference and an optional CORS policy name. The
 * constructor takes over the operation map and parameter list through copyAndSetParent, and the
 * method getters all read that one map. resolveCorsPolicy links the path back to the root
 * document, so it works only once the item sits in a tree that getRoot can reach.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.util.List;
import java.util.Map;

/**
 * A <code>Path item</code> is a piece of data within a <code>Swagger Document</code> that describes what kinds
 * of HTTP requests are allowed on this path.  It contains the descriptions, parameter lists and other data
 * for each allowed HTTP method.
 */
public class SwaggerPathItem extends BaseSwaggerObject {

  private final String _$ref;
  private final Map<String,SwaggerOperationImpl> _operations;
  private final List<SwaggerParameterImpl> _parameters;
  private final String _xGwCorsPolicy;

  public SwaggerPathItem( JsonParseObjectLocation location, final String $ref, final Map<String, SwaggerOperationImpl> operations,
                          final List<SwaggerParameterImpl> parameters, final String xGwCorsPolicy) {
    super( location );
    _$ref = $ref;
    // Operations are looked up later by lower-case keys such as "get" or "post", so the map passed
    // in must use those exact keys for the method getters to find them.
    _operations = copyAndSetParent( operations );
    _parameters = copyAndSetParent( parameters );
    _xGwCorsPolicy = xGwCorsPolicy;
  }

  public String get$ref() {
    return _$ref;
  }

  public Map<String, SwaggerOperationImpl> getOperations() {
    return _operations;
  }

  public List<SwaggerParameterImpl> getParameters() {
    return _parameters;
  }

  public String getXGwCorsPolicy() {
    return _xGwCorsPolicy;
  }

  /**
   * Each method getter returns null when the path does not allow that method. The key lookup is
   * case-sensitive, so an entry stored under "GET" is not found here.
   */
  public SwaggerOperationImpl getGet() {
    return _operations.get( "get" );
  }

  public SwaggerOperationImpl getPut() {
    return _operations.get( "put" );
  }

  public SwaggerOperationImpl getDelete() {
    return _operations.get( "delete" );
  }

  public SwaggerOperationImpl getPost() {
    return _operations.get( "post" );
  }

  public SwaggerOperationImpl getPatch() {
    return _operations.get( "patch" );
  }

  public SwaggerOperationImpl getOptions() {
    return _operations.get( "options" );
  }

  public SwaggerOperationImpl getHead() {
    return _operations.get( "head" );
  }

  @Override
  protected String getContainerName() {
    return "paths";
  }


  /**
   * The path's own policy name overrides the document default. For example, a path value "strict"
   * with a root value "open" looks up "strict", while a path with no value falls back to "open".
   */
  public SwaggerCorsPolicy resolveCorsPolicy() {
    final SwaggerDocument rootDocument = getRoot();
    final String policy = _xGwCorsPolicy == null
            ? rootDocument.getXGwCorsPolicy()
            : _xGwCorsPolicy;

    // Returns null when neither level names a policy, and also when the root's policy map has no
    // entry for the chosen name.
    return policy == null
            ? null
            : rootDocument.getXGwCorsPolicies().get( policy );
  }

}
