/*
 * Accumulates one object-type definition (title, description, required names, named property
 * builders, an additional-properties schema and extension values) and renders it as a Jackson
 * node, which JsonSchemaBuilder places under "definitions".
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JsonSchemaDefinitionBuilder {
  private final String _name;
  private String _title;
  private String _description;
  private List<String> _requiredProperties = new ArrayList<>();
  /**
   * Sorted by name, so properties are emitted in natural String order.
   */
  private final Map<String, JsonSchemaPropertyBuilder> _properties = new TreeMap<>();
  private JsonSchemaPropertyBuilder _additionalProperties;
  private Map<String, Object> _extensions;
  
  public JsonSchemaDefinitionBuilder(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public boolean hasProperty(String name) {
    return _properties.containsKey(name);
  }

  /**
   * Always creates a fresh builder, replacing any property of the same name; use hasProperty or
   * getProperty first to extend an existing one.
   */
  public JsonSchemaPropertyBuilder withProperty(String name) {
    JsonSchemaPropertyBuilder propertyBuilder = new JsonSchemaPropertyBuilder(name);
    _properties.put(name, propertyBuilder);
    return propertyBuilder;
  }

  public JsonSchemaDefinitionBuilder withProperty(JsonSchemaPropertyBuilder builder) {
    _properties.put(builder.getName(), builder);
    return this;
  }

  public JsonSchemaPropertyBuilder getProperty(String name) {
    return _properties.get(name);
  }

  /**
   * Appends and keeps duplicates: calling with "a" and then with "a", "b" writes ["a", "a", "b"].
   * If a list was given to the List overload earlier, this appends into that caller's list.
   */
  public JsonSchemaDefinitionBuilder withRequiredProperties(String... propertyNames) {
    _requiredProperties.addAll(Arrays.asList(propertyNames));
    return this;
  }

  /**
   * Replaces the current names and keeps the given list object itself rather than a copy.
   */
  public JsonSchemaDefinitionBuilder withRequiredProperties(List<String> propertyNames) {
    _requiredProperties = propertyNames;
    return this;
  }

  public JsonSchemaDefinitionBuilder withTitle(String title) {
    _title = title;
    return this;
  }

  public JsonSchemaDefinitionBuilder withDescription(String description) {
    _description = description;
    return this;
  }

  public JsonSchemaDefinitionBuilder withAdditionalProperties(JsonSchemaPropertyBuilder additionalProperties) {
    _additionalProperties = additionalProperties;
    return this;
  }

  public JsonSchemaDefinitionBuilder withExtensions(Map<String, Object> extensions) {
    _extensions = extensions;
    return this;
  }

  /**
   * The definition is always typed "object" and always carries a "properties" object, possibly
   * empty. "required" is left out when no names were given, and required names are not checked
   * against declared properties.
   */
  public ObjectNode buildObjectNode() {
    ObjectNode typeNode = JsonUtils.getStandardConfigObjectMapper().createObjectNode();

    typeNode.put("type", "object");
    if (_title != null) {
      typeNode.put("title", _title);
    }
    if (_description != null) {
      typeNode.put("description", _description);
    }
    if (!_requiredProperties.isEmpty()) {
      ArrayNode requiredFields = typeNode.putArray("required");
      _requiredProperties.forEach(requiredFields::add);
    }

    ObjectNode propertiesNode = typeNode.putObject("properties");
    _properties.forEach((String name, JsonSchemaPropertyBuilder property) -> propertiesNode.set(name, property.buildObjectNode()));

    if (_additionalProperties != null) {
      typeNode.set("additionalProperties", _additionalProperties.buildObjectNode());
    }
    if (_extensions != null) {
      typeNode.set("x-gw-extensions", JsonSchemaPropertyBuilder.convertValueToJson(_extensions));
    }

    return typeNode;
  }
}
