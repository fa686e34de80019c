/*
 * Describes one mapper of a mapping: its schema definition, root, named properties and an optional
 * additionalProperties entry. buildObjectNode renders these into the node that JsonMappingBuilder
 * places under "mappers". Properties are held in a TreeMap, so they are emitted sorted by name.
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
    private JsonMappingPropertyBuilder _additionalProperties;

    public JsonMappingMapperBuilder(String name)
    {
        _name = name;
        // The schema definition defaults to the mapper's own name until withSchemaDefinition
        // overrides it.
        _schemaDefinition = name;
    }

    public String getName()
    {
        return _name;
    }

    public JsonMappingMapperBuilder withSchemaDefinition(String schemaDefinition){
        _schemaDefinition = schemaDefinition;
        return this;
    }

    public JsonMappingMapperBuilder withRoot(String root){
        _root = root;
        return this;
    }

    /**
     * Replaces any earlier property of the same name and returns the property builder, so chained
     * calls continue on the property.
     */
    public JsonMappingPropertyBuilder withProperty(String propertyName){
        JsonMappingPropertyBuilder propertyBuilder = new JsonMappingPropertyBuilder(propertyName);
        _properties.put(propertyName, propertyBuilder);
        return propertyBuilder;
    }

    /**
     * Keyed by the builder's own name, replacing any property already under it.
     */
    public JsonMappingMapperBuilder withProperty(JsonMappingPropertyBuilder builder){
        _properties.put(builder.getName(), builder);
        return this;
    }

    public JsonMappingPropertyBuilder getProperty(String propertyName){
        return _properties.get(propertyName);
    }

    public JsonMappingMapperBuilder withAdditionalProperties(JsonMappingPropertyBuilder builder)
    {
        _additionalProperties = builder;
        return this;
    }

    public JsonMappingPropertyBuilder getAdditionalPropertiesProperty()
    {
        return _additionalProperties;
    }

    public ObjectNode buildObjectNode(){
        ObjectNode mapperNode = JsonUtils.getStandardObjectMapper().createObjectNode();
        mapperNode.put("schemaDefinition", _schemaDefinition);
        // root is always written and becomes a JSON null when withRoot was never called.
        mapperNode.put("root", _root);

        ObjectNode propertiesNode = mapperNode.putObject("properties");
        _properties.forEach((name, property) -> propertiesNode.set(name, property.buildObjectNode()));

        // additionalProperties is left out entirely when unset, unlike root.
        if(_additionalProperties != null){
            mapperNode.set("additionalProperties", _additionalProperties.buildObjectNode());
        }

        return mapperNode;
    }
}
