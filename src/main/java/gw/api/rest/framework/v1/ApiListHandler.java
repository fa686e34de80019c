package gw.api.rest.framework.v1;

import com.elnovio.pl.rest.docs.ApiListGenerator;

import gw.api.json.JsonObject;
import gw.api.rest.RequestContext;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Returns the available APIs in a compatible format
 */
public class ApiListHandler implements IGosuClassObject
{
  static {
    // Runs once when the class is loaded, before listApis can be called.
    Bootstrap.init();
  }

  /**
   * Lists the available APIs, each with a link to its swagger.json
   *
   * @param requestContext standard request content
   * @return json listing the available APIs
   */
  public JsonObject listApis( RequestContext requestContext ) {
    // Passed to the generator as the document path that each listed API links to.
    String path = "/swagger.json";
    return ApiListGenerator.createApiListJson( requestContext, path );
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType( this );
  }
}
