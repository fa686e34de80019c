/*
 * Builds a JSON path string for a spot inside a parsed object by appending each given element, in
 * order, as a child of the object's own path.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.util.JsonPath;

public class SchemaContextNamer {
  public static String contextName(BaseJsonParseObject context, String... elements){
    JsonPath contextPath = context.getJsonPath();
    for (String e : elements){
      contextPath = contextPath.child(e);
    }
    return contextPath.toJsonPathString();
  }
}
