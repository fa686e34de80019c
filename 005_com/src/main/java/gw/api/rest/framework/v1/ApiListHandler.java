/*
 * Handler that builds the JSON list of APIs for a request context, passing the fixed string
 * "/swagger.json" to the list generator, and reports its own Gosu type through the runtime.
 */
package gw.api.rest.framework.v1;

import com.elnovio.pl.rest.docs.ApiListGenerator;

import gw.api.json.JsonObject;
import gw.api.rest.RequestContext;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

@SuppressWarnings("UnusedDeclaration")
public class ApiListHandler implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }

  public JsonObject listApis(RequestContext requestContext) {
    return ApiListGenerator.createApiListJson(requestContext, "/swagger.json");
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
