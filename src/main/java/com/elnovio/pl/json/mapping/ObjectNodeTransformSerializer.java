/*
 * Turns a transform result into a Jackson ObjectNode tree by supplying the node-building hooks
 * that TransformSerializerBase calls. Objects become ObjectNodes, lists become ArrayNodes, and
 * each value handed in is stored as a JsonNode. The static entry point owns the whole run: it
 * creates a fresh JsonValidationResult, gives it to a new serializer, and checks it only after the
 * tree is built. The constructor is private, so every call gets its own validation result.
 */
package com.elnovio.pl.json.mapping;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.runtime.JsonSerializationException;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.json.util.JsonUtils;

import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationResult;

/**
 * Builds a Jackson ObjectNode from a transform result, with ArrayNodes for lists.
 */
public class ObjectNodeTransformSerializer extends TransformSerializerBase<ObjectNode, ArrayNode>
{
  public static ObjectNode serializeTransformResult( TransformResultImpl transformResult,
                                                     JsonSerializationOptions jsonSerializationOptions )
  {
    // As for XML: any issue from the whole tree fails the call, and no partial node is returned.
    JsonValidationResult validationResult = new JsonValidationResult();
    ObjectNode node = new ObjectNodeTransformSerializer( validationResult, jsonSerializationOptions )
      .serializeTransformResult( transformResult, null, null, false );
    // The result is checked once, after the whole call returns, and the exception carries the full
    // validation result rather than a single issue.
    if( validationResult.hasIssues() )
    {
      throw new JsonSerializationException( validationResult );
    }
    return node;
  }

  private ObjectNodeTransformSerializer( JsonValidationResult validationResult,
                                         JsonSerializationOptions jsonSerializationOptions )
  {
    super( validationResult, jsonSerializationOptions );
  }

  @Override
  protected ObjectNode createContainer( JsonSchemaDefinitionImpl schemaDefinition,
                                        JsonSchemaPropertyImpl containingSchemaProperty,
                                        String containingPropertyName,
                                        boolean arrayElement )
  {
    // The schema arguments are not used here. Every object, whether root or nested, starts as an
    // empty ObjectNode from the shared standard mapper, and its properties arrive later through
    // setValue.
    return JsonUtils.getStandardObjectMapper().createObjectNode();
  }

  @Override
  protected void setValue( ObjectNode container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value )
  {
    // The value must already be a JsonNode, or the cast throws ClassCastException. ObjectNode.set
    // replaces an existing property of the same name, so a repeated name keeps the last value.
    container.set( propertyName, (JsonNode)value );
  }

  @Override
  protected ArrayNode createListContainer( JsonSchemaPropertyImpl schemaProperty, String propertyName )
  {
    return JsonUtils.getStandardObjectMapper().createArrayNode();
  }

  @Override
  protected void addListValue( ArrayNode container, JsonSchemaPropertyImpl schemaProperty, String propertyName, Object value )
  {
    // The same rule holds here: every list element must be a JsonNode. Elements are appended in
    // the order they are added.
    container.add( (JsonNode)value );
  }

  @Override
  protected boolean isEmpty( ArrayNode listContainer )
  {
    // An ArrayNode counts as empty only when it has zero elements.
    return listContainer.size() == 0;
  }
}
