/*
 * Wraps a Jackson JsonNode together with the JsonPath it sits at, so every wrapper returned by
 * property, forEach and stream carries its location, for instance for JsonLineNumberMap lookups.
 * The typed getters never convert between JSON types: a value of the wrong type reads as null, or
 * as the given default. A JSON null property is handled exactly like a missing one. The wrapped
 * node is never changed.
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonNodeWrapper
{
  protected final JsonNode _node;
  protected final JsonPath _nodePath;

  /**
   * The public constructor always starts at DOCUMENT_ROOT; child paths are then derived only
   * through the protected constructor.
   */
  public JsonNodeWrapper(@NotNull JsonNode documentRoot)
  {
    _node = documentRoot;
    _nodePath = JsonPath.DOCUMENT_ROOT;
  }

  protected JsonNodeWrapper(JsonNode node, JsonPath nodePath)
  {
    _node = node;
    _nodePath = nodePath;
  }

  @NotNull
  public JsonNode getNode()
  {
    return _node;
  }

  public JsonPath getNodePath()
  {
    return _nodePath;
  }

  /**
   * Only objects are visited; for arrays and scalars the consumer is never called. Each child's
   * path is this path plus the field name.
   */
  public void forEach(@NotNull BiConsumer<? super String, ? super JsonNodeWrapper> consumer)
  {
    if(isObject())
    {
      Iterator<Map.Entry<String, JsonNode>> it = _node.fields();
      while(it.hasNext())
      {
        Map.Entry<String, JsonNode> entry = it.next();
        consumer.accept(entry.getKey(), new JsonNodeWrapper(entry.getValue(), _nodePath.child(entry.getKey())));
      }
    }
  }

  @NotNull
  public Stream<JsonNodeWrapper> stream()
  {
    // An array yields one wrapper per element with path "[i]"; any other node, objects included,
    // yields itself. A scalar property therefore reads as a one-element array: "tags":"x" gives
    // ["x"] in stringArrayProperty.
    if (isArray())
    {
      List<JsonNodeWrapper> children = new ArrayList<>(_node.size());
      for (int i = 0; i < _node.size(); i++)
      {
        children.add(new JsonNodeWrapper(_node.get(i), _nodePath.arrayElementChild(i)));
      }
      return children.stream();
    }
    else
    {
      return Collections.singletonList(this).stream();
    }
  }

  public boolean isObject()
  {
    return _node.isObject();
  }

  public boolean isTextual()
  {
    return _node.isTextual();
  }

  public boolean isBoolean()
  {
    return _node.isBoolean();
  }

  public boolean isNumber() {
      return _node.isNumber();
  }

  public boolean isInteger() {
      return _node.isIntegralNumber();
  }

  public boolean isArray()
  {
    return _node.isArray();
  }

  public boolean isNull()
  {
    return _node.isNull();
  }

  @Nullable
  public JsonNodeWrapper property(@NotNull String propertyName)
  {
    // Jackson's get returns null for a missing field and also when this node is not an object, so
    // such lookups end up returning null as well.
    final JsonNode propertyNode = _node.get(propertyName);
    if(propertyNode == null || propertyNode.isNull())
    {
      return null;
    }
    return new JsonNodeWrapper(propertyNode, _nodePath.child(propertyName));
  }

  @Nullable
  public String textValue()
  {
    if(!isTextual())
    {
      return null;
    }
    return _node.textValue();
  }

  @NotNull
  public String textValue(@NotNull String defaultValue)
  {
    if(!isTextual())
    {
      return defaultValue;
    }
    String val = _node.textValue();
    return val != null ? val : defaultValue;
  }

  @Nullable
  public Boolean booleanValue()
  {
    if(!isBoolean())
    {
      return null;
    }
    return _node.booleanValue();
  }

  public Double numberValue() {
    if (!isNumber()) {
      return null;
    }
    // Any JSON number is returned as a double, so large integers or long decimals may lose
    // precision; bigDecimalValue keeps them exact.
    return _node.doubleValue();
  }

  public BigDecimal bigDecimalValue() {
    if (!isNumber()) {
      return null;
    }
    return _node.decimalValue();
  }

  public Integer integerValue() {
    // Only integral numbers qualify; 3.0 or 3.5 read as null, not as 3.
    if (!isInteger()) {
      return null;
    }
    return _node.intValue();
  }

  @Nullable
  public String stringProperty(@NotNull String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    return propertyNode == null ? null : propertyNode.textValue();
  }

  @NotNull
  public String stringProperty(@NotNull String propertyName, @NotNull String defaultValue)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    return propertyNode != null ? propertyNode.textValue(defaultValue) : defaultValue;
  }

  @Nullable
  public Boolean booleanProperty(@NotNull String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    return propertyNode == null ? null : propertyNode.booleanValue();
  }

  public Double numberProperty(String propertyName) {
    final JsonNodeWrapper propertyNode = property(propertyName);
    return propertyNode == null ? null : propertyNode.numberValue();
  }

  public BigDecimal bigDecimalProperty(String propertyName) {
    final JsonNodeWrapper propertyNode = property(propertyName);
    return propertyNode == null ? null : propertyNode.bigDecimalValue();
  }

  public Integer integerProperty(String propertyName) {
    final JsonNodeWrapper propertyNode = property(propertyName);
    return propertyNode == null ? null : propertyNode.integerValue();
  }

  @Nullable
  public JsonNodeWrapper objectProperty(@NotNull String propertyName)
  {
    final JsonNodeWrapper propertyNode =  property(propertyName);
    // An absent or null property returns null, and so does a property whose value is not an
    // object.
    if (propertyNode != null && !propertyNode.isObject()) {
      return null;
    }
    return propertyNode;
  }


  @NotNull
  public List<String> stringArrayProperty(@NotNull String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    if(propertyNode != null)
    {
      // Elements that are not text are dropped silently: ["a", 1, "b"] gives ["a", "b"].
      return propertyNode.stream()
        .map(JsonNodeWrapper::textValue)
        .filter(v -> v != null)
        .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * Unlike stringArrayProperty, this distinguishes an absent or null property (null) from a
   * present one (a list, which may be empty).
   */
  public List<String> nullableStringArrayProperty(String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    if(propertyNode != null)
    {
      return stringArrayProperty(propertyName);
    }
    return null;
  }
  
  @NotNull
  public Map<String, String> stringMapProperty(@NotNull String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    if(propertyNode != null)
    {
      Map<String, String> values = new HashMap<>();
      // Only textual values are kept; a non-object property yields an empty map, because forEach
      // does nothing for it.
      propertyNode.forEach((name, value) -> {
        if(value.isTextual())
        {
          values.put(name, value.textValue());
        }
      });
      return values;
    }
    return Collections.emptyMap();
  }
  
  public Map<String, String> nullableStringMapProperty(String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    if(propertyNode != null)
    {
      return stringMapProperty(propertyName);
    }
    return null;
  }    
    
  public List<JsonNodeWrapper> objectArrayProperty(String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    if(propertyNode != null)
    {
      // Elements of any JSON type are kept, including JSON nulls, since stream wraps every
      // element; a non-array value becomes a one-element list.
      return propertyNode.stream()
                         .filter(v -> v != null)
                         .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  public List<JsonNodeWrapper> nullableObjectArrayProperty(String propertyName)
  {
    final JsonNodeWrapper propertyNode = property(propertyName);
    if(propertyNode != null)
    {
      return objectArrayProperty(propertyName);
    }
    return null;
  }

}
