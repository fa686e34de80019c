package gw.api.rest.framework.v1;

import com.elnovio.pl.rest.docs.ApiDocsCache;

import gw.api.rest.RequestContext;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Displays complete API documentation for the specified API
 */
public class ApiDocsHandler implements IGosuClassObject
{
  static {
    // Runs once when the class is loaded, before any handler method on it can be called.
    Bootstrap.init();
  }

  /**
   * API Documentation API; provide the full definition of an API
   *
   * @param requestContext standard request content
   */
  public String generateDocs( RequestContext requestContext ) {
    return ApiDocsCache.loadAssociatedSchema( requestContext );
  }

  /**
   * Reports this instance's runtime type, as required by IGosuClassObject.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType( this );
  }

}
