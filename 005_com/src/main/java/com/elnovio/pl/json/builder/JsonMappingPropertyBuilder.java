/*
 * Builds the JSON object for one mapping property. "path" is always written and becomes a JSON
 * null if unset, while "mapper" and "predicate" are added only when they have been set. The with
 * methods return the builder so calls can be chained.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

public class JsonMappingPropertyBuilder
{
  private final String _name;
  private String _path;
  private String _mapper;
  private String _predicate;

  public JsonMappingPropertyBuilder(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public JsonMappingPropertyBuilder withPath(String path)
  {
    _path = path;
    return this;
  }

  public JsonMappingPropertyBuilder withMapper(String mapper)
  {
    _mapper = mapper;
    return this;
  }

  public JsonMappingPropertyBuilder withPredicate(String predicate)
  {
    _predicate = predicate;
    return this;
  }

  /**
   * Build an object representing this mapping property
   */
  public ObjectNode buildObjectNode()
  {
    ObjectNode objectNode = JsonUtils.getStandardObjectMapper().createObjectNode();
    objectNode.put("path", _path);
    // A null mapper or predicate leaves its key out entirely rather than writing null.
    if (_mapper != null)
    {
      objectNode.put("mapper", _mapper);
    }
    if (_predicate != null)
    {
      objectNode.put("predicate", _predicate);
    }
    return objectNode;
  }
}
