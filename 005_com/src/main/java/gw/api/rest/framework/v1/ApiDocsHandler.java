/*
 * Handler that returns the cached API schema associated with a request context, and reports its
 * own Gosu type through the runtime so it can act as a Gosu class object.
 */
package gw.api.rest.framework.v1;

import com.elnovio.pl.rest.docs.ApiDocsCache;

import gw.api.rest.RequestContext;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

@SuppressWarnings("UnusedDeclaration")
public class ApiDocsHandler implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }

  public String generateDocs(RequestContext requestContext) {
    return ApiDocsCache.loadAssociatedSchema(requestContext);
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
