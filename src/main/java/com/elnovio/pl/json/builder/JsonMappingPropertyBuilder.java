/*
 * Describes a single mapped property through fluent setters and renders it into an ObjectNode for
 * JsonMappingMapperBuilder. "path" is always written, and the other keys appear only when set.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

public class JsonMappingPropertyBuilder
{
    /**
     * The name is not written into the node; the parent mapper uses it as the key under
     * "properties".
     */
    private final String _name;
    private String _path;
    private String _mapper;
    private String _predicate;
    private String _propertyKey;
    private String _propertyValue;

    public JsonMappingPropertyBuilder(String name)
    {
        _name = name;
    }

    public String getName(){
        return _name;
    }

    public JsonMappingPropertyBuilder withPath(String path){
        _path = path;
        return this;
    }

    public JsonMappingPropertyBuilder withMapper(String mapper){
        _mapper = mapper;
        return this;
    }

    public JsonMappingPropertyBuilder withPredicate(String predicate){
        _predicate = predicate;
        return this;
    }

    public JsonMappingPropertyBuilder withPropertyKey(String propertyKey){
        _propertyKey = propertyKey;
        return this;
    }

    public JsonMappingPropertyBuilder withPropertyValue(String propertyValue){
        _propertyValue = propertyValue;
        return this;
    }


    public ObjectNode buildObjectNode(){
        ObjectNode objectNode = JsonUtils.getStandardObjectMapper().createObjectNode();
        // An unset path becomes a JSON null. With only path "a" and mapper "M" set, the node is
        // {"path":"a","mapper":"M"}.
        objectNode.put("path", _path);
        if(_mapper!= null){
            objectNode.put("mapper", _mapper);
        }
        if(_predicate!= null){
            objectNode.put("predicate", _predicate);
        }
        if(_propertyKey!= null){
            objectNode.put("propertyKey", _propertyKey);
        }
        if(_propertyValue!= null){
            objectNode.put("propertyValue", _propertyValue);
        }
        return objectNode;
    }

}
