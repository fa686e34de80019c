/*
 * A string-keyed map of JSON values that can parse JSON text into itself and serialize itself to
 * compact JSON, pretty JSON or an XmlElement. Parsing goes through JsonObjectDeserializer, and can
 * be guided by a schema definition looked up by name in the schema cache. Serializing to a string
 * first builds an ObjectNode and then prints it with JsonUtils. Map operations delegate to a
 * HashMap, and the key-taking methods reject null, non-String and empty keys.
 */
package gw.api.json;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.runtime.JsonObjectDeserializer;
import com.elnovio.pl.json.runtime.ObjectNodeJsonObjectSerializer;
import com.elnovio.pl.json.runtime.XmlElementJsonObjectSerializer;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.json.schema.JsonSchemaDefinition;
import gw.xml.XmlElement;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JsonObject implements Map<String, Object> {

  /**
   * Views from keySet, values and entrySet are this map's own views, so changes made through them
   * bypass validateKey.
   */
  private Map<String, Object> _values = new HashMap<>();

  /**
   * Null validationResult or options are replaced by fresh defaults, so a caller that passes null
   * cannot later read the issues found. A non-null rootDefinition must be a
   * JsonSchemaDefinitionImpl because of the cast. An IOException is rethrown unchecked as
   * JsonParseException.
   */
  public static JsonObject parse(String json, JsonSchemaDefinition rootDefinition, JsonValidationResult validationResult, JsonDeserializationOptions jsonDeserializationOptions) {
    try {
      if (validationResult == null) {
        validationResult = new JsonValidationResult();
      }
      if (jsonDeserializationOptions == null) {
        jsonDeserializationOptions = new JsonDeserializationOptions();
      }
      return JsonObjectDeserializer.populateObject(json, (JsonSchemaDefinitionImpl) rootDefinition, validationResult, jsonDeserializationOptions);
    } catch (IOException e) {
      throw new JsonParseException(e);
    }
  }

  public static JsonObject parse(String json, JsonValidationResult validationResult, JsonDeserializationOptions jsonDeserializationOptions) {
    return parse(json, null, validationResult, jsonDeserializationOptions);
  }

  public static JsonObject parse(String json) {
    return parse(json, null, null, null);
  }

  public static JsonObject parse(String json, String schemaName, String schemaDefinition) {
    return parse(json, schemaName, schemaDefinition, null, null);
  }

  public static JsonObject parse(String json, String schemaName, String schemaDefinition, JsonValidationResult jsonValidationResult, JsonDeserializationOptions jsonDeserializationOptions) {
    // The schema is found by name in the cache, and then the definition is found by name within
    // that schema's definitions. The result is cast to JsonSchemaDefinitionImpl before parsing.
    JsonSchemaDefinitionImpl jsonSchemaDefImpl = (JsonSchemaDefinitionImpl) PLDependencies.getJsonSchemaCache().getSchema(schemaName).getDefinitions().get(schemaDefinition);
    return parse(json, jsonSchemaDefImpl, jsonValidationResult, jsonDeserializationOptions);
  }

  /**
   * This is the shared first step for both string forms; a null definition or null options go
   * straight to the serializer.
   */
  ObjectNode toObjectNode(JsonSchemaDefinition rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    return ObjectNodeJsonObjectSerializer.serializeObject(this, (JsonSchemaDefinitionImpl) rootDefinition, jsonSerializationOptions);
  }

  public String toJsonString() {
    return toJsonString(null);
  }

  public String toJsonString(JsonSchemaDefinition rootDefinition) {
    return toJsonString(rootDefinition, null);
  }

  public String toJsonString(JsonSchemaDefinition rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    return JsonUtils.standardPrint(toObjectNode(rootDefinition, jsonSerializationOptions));
  }

  public String toPrettyJsonString() {
    return toPrettyJsonString(null);
  }

  public String toPrettyJsonString(JsonSchemaDefinition rootDefinition) {
    return toPrettyJsonString(rootDefinition, null);
  }

  public String toPrettyJsonString(JsonSchemaDefinition rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    return JsonUtils.prettyPrint(toObjectNode(rootDefinition, jsonSerializationOptions));
  }

  public XmlElement toXmlElement() {
    return toXmlElement(null, null);
  }

  public XmlElement toXmlElement(JsonSerializationOptions jsonSerializationOptions) {
    return toXmlElement(null, jsonSerializationOptions);
  }

  public XmlElement toXmlElement(JsonSchemaDefinition rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    return XmlElementJsonObjectSerializer.serializeObject(this, (JsonSchemaDefinitionImpl) rootDefinition, jsonSerializationOptions);
  }

  public JsonObject getObject(String name) {
    // If the stored value is not a JsonObject, the cast throws ClassCastException.
    return (JsonObject) get(name);
  }

  /**
   * The raw List cast checks nothing about T, so a wrong element type fails only where an element
   * is read.
   */
  public <T> List<T> getList(String name) {
    //noinspection unchecked
    return (List) get(name);
  }

  // Map interface implementation

  @Override
  public int size() {
    return _values.size();
  }

  @Override
  public boolean isEmpty() {
    return _values.isEmpty();
  }

  @Override
  public boolean containsKey(Object key) {
    validateKey(key);
    return _values.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value) {
    return _values.containsValue(value); // no need to validate value
  }

  @Override
  public Object get(Object key) {
    validateKey(key);
    return _values.get(key);
  }

  @Override
  public Object put(String key, Object value) {
    validateKey(key); // value isn't validated, because JSON doesn't make any restrictions
    return _values.put(key, value);
  }

  @Override
  public Object remove(Object key) {
    validateKey(key);
    return _values.remove(key);
  }

  @Override
  public void putAll(Map<? extends String, ?> m) {
    // Every key is checked before anything is copied, so one bad key leaves this map unchanged.
    m.keySet().forEach(this::validateKey); // values are not validated, because JSON doesn't make any restrictions
    _values.putAll(m);
  }

  @Override
  public void clear() {
    _values.clear();
  }

  @NotNull
  @Override
  public Set<String> keySet() {
    return _values.keySet();
  }

  @NotNull
  @Override
  public Collection<Object> values() {
    return _values.values();
  }

  @NotNull
  @Override
  public Set<Entry<String, Object>> entrySet() {
    return _values.entrySet();
  }

  /**
   * Equal to any Map holding the same entries, as the Map contract requires.
   */
  @Override
  public boolean equals(Object o) {
    // Delegating to the backing map's equals makes this equal to any Map with the same entries,
    // and hashCode uses the same map so equal maps hash alike.
    return o == this || _values.equals(o);
  }

  @Override
  public int hashCode() {
    return _values.hashCode();
  }

  private void validateKey(Object key) {
    // The checks run in a fixed order: null, then type, then empty. For example, get(42) throws
    // ClassCastException where a plain HashMap would return null, and put("", v) throws
    // IllegalArgumentException.
    if (key == null) {
      throw new IllegalArgumentException("Keys in JsonObject cannot be null");
    }
    if (!(key instanceof String)) {
      throw new ClassCastException("Keys in JsonObject must be Strings");
    }
    if ("".equals(key)) {
      throw new IllegalArgumentException("Keys in JsonObject cannot be empty");
    }
  }
}
