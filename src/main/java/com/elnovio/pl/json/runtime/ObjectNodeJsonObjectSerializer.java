package com.elnovio.pl.json.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.json.util.JsonUtils;

import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationResult;

/**
 * A serializer class that uses the Jackson ObjectNode/ArrayNode model
 */
public class ObjectNodeJsonObjectSerializer extends JsonObjectSerializerBase<ObjectNode, ArrayNode> {

  /**
   * Serializes a {@link JsonObject} to a Jackson ObjectNode
   *
   * @param jsonObject The {@link JsonObject} to be serialized
   * @param rootDefinition The root schema definition that the input JsonObject represents
   * @param jsonSerializationOptions The options controlling serialization
   * @return Returns the serialized Jackson ObjectNode form of the JsonObject
   */
  public static ObjectNode serializeObject(JsonObject jsonObject, JsonSchemaDefinitionImpl rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    // A fresh result is used per call. Any issue, not only errors, makes the whole serialization
    // throw instead of returning a node.
    JsonValidationResult validationResult = new JsonValidationResult();
    ObjectNode result = new ObjectNodeJsonObjectSerializer(validationResult, jsonSerializationOptions)
        .serializeJsonObject(jsonObject, rootDefinition, null, null, false);
    if (validationResult.hasIssues()) {
      throw new JsonSerializationException(validationResult);
    }
    return result;
  }

  private ObjectNodeJsonObjectSerializer(JsonValidationResult validationResult, JsonSerializationOptions jsonSerializationOptions) {
    super(validationResult, jsonSerializationOptions);
  }

  @Override
  protected ObjectNode createContainer(JsonSchemaDefinitionImpl schemaDefinition, JsonSchemaPropertyImpl containingSchemaProperty, String containingPropertyName, boolean arrayElement) {
    ObjectNode node = JsonUtils.getStandardObjectMapper().createObjectNode();
    // The schema name is written only on containers created without a containing property name,
    // and only when the include-schema option is set (off by default).
    if (containingPropertyName == null && schemaDefinition != null && _jsonSerializationOptions.getIncludeSchemaProperty(false)) {
      node.put("$GW-Schema", schemaDefinition.getFullyQualifiedName());
    }
    return node;
  }

  @Override
  protected void setValue(ObjectNode container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value) {
    // Every value handed to this serializer must already be a JsonNode; anything else fails the
    // cast.
    container.set(propertyName, (JsonNode)value);
  }

  @Override
  protected ArrayNode createListContainer(JsonSchemaPropertyImpl schemaProperty, String propertyName) {
    return JsonUtils.getStandardObjectMapper().createArrayNode();
  }

  @Override
  protected void addListValue(ArrayNode container, JsonSchemaPropertyImpl schemaProperty, String propertyName, Object value) {
    container.add((JsonNode)value);
  }

  @Override
  protected boolean isListValueEmpty(ArrayNode container) {
    // An array with no elements counts as empty.
    return container.size() == 0;
  }
}
