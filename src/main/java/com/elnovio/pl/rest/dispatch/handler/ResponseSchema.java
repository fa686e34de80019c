/*
 * Pairs a JSON schema definition with a formatted JSON type; ResponseHandler stores the instance
 * matching a response's status code, or the "default" entry, in the request context.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;

import gw.api.json.schema.FormattedJsonType;

public class ResponseSchema
{
  private final JsonSchemaDefinitionImpl _schemaDefinition;
  private final FormattedJsonType _formattedJsonType;

  public ResponseSchema(JsonSchemaDefinitionImpl schemaDefinition, FormattedJsonType formattedJsonType)
  {
    _schemaDefinition = schemaDefinition;
    _formattedJsonType = formattedJsonType;
  }

  public JsonSchemaDefinitionImpl getSchemaDefinition()
  {
    return _schemaDefinition;
  }

  public FormattedJsonType getFormattedJsonType()
  {
    return _formattedJsonType;
  }
}
