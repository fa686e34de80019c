/*
 * Builds the JSON object for one mapper: its schema definition, its root and a "properties" object
 * with one entry per property builder. The schema definition defaults to the mapper name until
 * withSchemaDefinition changes it. Properties are kept sorted by name in a TreeMap, so the output
 * order does not depend on the order they were added.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

import java.util.Map;
import java.util.TreeMap;

public class JsonMappingMapperBuilder
{
  private final String _name;
  private String _schemaDefinition;
  private String _root;
  private final Map<String, JsonMappingPropertyBuilder> _properties = new TreeMap<>();

  public JsonMappingMapperBuilder(String name)
  {
    _name = name;
    _schemaDefinition = name;
  }

  public String getName()
  {
    return _name;
  }

  public JsonMappingMapperBuilder withSchemaDefinition(String schemaDefinition)
  {
    _schemaDefinition = schemaDefinition;
    return this;
  }

  public JsonMappingMapperBuilder withRoot(String root)
  {
    _root = root;
    return this;
  }

  public JsonMappingPropertyBuilder withProperty(String propertyName)
  {
    JsonMappingPropertyBuilder propertyBuilder = new JsonMappingPropertyBuilder(propertyName);
    // Replaces any property already stored under this name; use getProperty to change an existing
    // one instead.
    _properties.put(propertyName, propertyBuilder);
    return propertyBuilder;
  }

  public JsonMappingMapperBuilder withProperty(JsonMappingPropertyBuilder builder)
  {
    _properties.put(builder.getName(), builder);
    return this;
  }

  public JsonMappingPropertyBuilder getProperty(String propertyName)
  {
    return _properties.get(propertyName);
  }

  /**
   * Build an object representing this mapper
   */
  public ObjectNode buildObjectNode()
  {
    ObjectNode mapperNode = JsonUtils.getStandardObjectMapper().createObjectNode();
    mapperNode.put("schemaDefinition", _schemaDefinition);
    // Always written, so an unset root appears as a JSON null.
    mapperNode.put("root", _root);
    ObjectNode propertiesNode = mapperNode.putObject("properties");
    _properties.forEach((name, property) -> propertiesNode.set(name, property.buildObjectNode()));
    return mapperNode;
  }
}
