/*
 * Holds the JSON schema object node and the JSON mapping object node built by one conversion run,
 * as final references handed back through two getters.
 */
package com.elnovio.pl.json.gxconvert;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The in-memory return of a GX model converter function.
 */
public class ConvertedModel {

  private final ObjectNode _schema;
  private final ObjectNode _mapping;

  public ConvertedModel( ObjectNode schema, ObjectNode mapping ) {
    _schema = schema;
    _mapping = mapping;
  }

  public ObjectNode getSchema() {
    return _schema;
  }

  public ObjectNode getMapping() {
    return _mapping;
  }

}
