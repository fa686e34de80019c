package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.util.JsonPath;

/**
 * Utility class responsible for determining a unique name for the context of a schema (definition,
 * property, item, etc.). The context corresponds directly to a location in the metadata config
 * (typically a Swagger definition), and the name will always be globally unique, but cannot be
 * used to determine the schema corresponding to the data (which requires a full hierarchy
 * walk).
 */
public class SchemaContextNamer
{
  public static String contextName(BaseJsonParseObject context)
  {
    return contextName(context, null);
  }

  /**
   * A null property names the context itself; otherwise the property is added as a child path
   * segment before the path string is built.
   */
  public static String contextName(BaseJsonParseObject context, String property)
  {
    JsonPath contextPath = context.getJsonPath();
    if(property != null)
    {
      contextPath = contextPath.child(property);
    }

    return contextPath.toJsonPathString();
  }
}
