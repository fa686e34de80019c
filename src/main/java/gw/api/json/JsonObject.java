package gw.api.json;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.runtime.ObjectNodeJsonObjectSerializer;
import com.elnovio.pl.json.runtime.XmlElementJsonObjectSerializer;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonUtils;

import gw.api.financials.CurrencyAmount;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.entity.TypeKey;
import gw.pl.currency.MonetaryAmount;
import gw.xml.XmlElement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Map-based representation of a JSON object. JSON values are stored as regular Java/Gosu values:
 * <ul>
 *   <li>Boolean values are stored as java.lang.Boolean
 *   <li>String values are stored as java.lang.String
 *   <li>Byte values are stored as byte[]
 *   <li>Integer values are stored as java.lang.Number
 *   <li>int32 values are stored as java.lang.Integer
 *   <li>int64 values are stored as java.lang.Long
 *   <li>bigint values are stored as java.math.BigInteger
 *   <li>Numeric values are stored as java.lang.Double
 *   <li>float values are stored as java.lang.Float
 *   <li>bigdecimal values are stored as java.math.BigDecimal
 *   <li>DateTime values are stored as java.util.Date
 *   <li>Date values are stored as java.time.LocalDate
 *   <li>Time values are stored as java.time.LocalTime
 *   <li>CurrencyAmount values are stored as gw.api.financials.CurrencyAmount
 *   <li>MonetaryAmount values are stored as gw.pl.currency.MonetaryAmount
 *   <li>TypeKey values are stored as the specific instance subclass of gw.entity.TypeKey
 *   <li>Arrays are stored as java.util.List
 *   <li>JSON objects are stored as JsonObject instances
 * </ul>
 */
@SuppressWarnings("unused")
public class JsonObject implements Map<String, Object> {
  /**
   * Backing store for every Map operation. Keys are restricted by validateKey, but values are not,
   * so null is a legal value. HashMap keeps no key order, so iteration follows no insertion order.
   */
  private Map<String, Object> _values = new HashMap<>();

  /**
   * Parses the specified JSON text into a JsonObject instance, using the specified root schema definition, output JSON validation result and deserialization options.
   *
   * @param json The JSON text to parse
   * @param rootDefinition The <code>SchemaDefinition</code> to use for the root JSON object
   * @param validationResult The result of the JSON validation operation--conforming to the specified schema--will be stored into this object
   * @param jsonDeserializationOptions Options to use when parsing the JSON into a JSON value
   *
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(
      @Nullable String json,
      @Nullable JsonSchemaDefinition rootDefinition,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions
  ) {
    // Delegates to the shared OBJECT parser. That parser throws ClassCastException when the text
    // yields null or a non-object, so the result is never null.
    return JsonParser.OBJECT.parse(json, rootDefinition, validationResult, jsonDeserializationOptions);
  }

  /**
   * Parses the specified JSON text into a JsonObject instance, using the specified output JSON validation result and deserialization options.
   *
   * <p> JSON Schema validation may be used by calling <code>parse</code> with a <code>JsonSchemaDefinition</code>
   * and <code>JsonValidationResult</code> instance.
   *
   * @param json The JSON text to parse
   * @param validationResult The result of the JSON validation operation--conforming to the specified schema--will be stored into this object
   * @param jsonDeserializationOptions Options to use when parsing the JSON into a JSON value
   *
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(
      @Nullable String json,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions
  ) {
    // The cast selects the JsonSchemaDefinition overload. A bare null would be ambiguous with
    // parse(String, String, JsonValidationResult, JsonDeserializationOptions).
    return parse(json, (JsonSchemaDefinition)null, validationResult, jsonDeserializationOptions);
  }

  /**
   * Parses the specified JSON text into a JsonObject instance.
   *
   * @param json The JSON text to parse
   *
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(@Nullable String json) {
    // Same parser as the full overload, with no schema, validation result or options.
    return JsonParser.OBJECT.parse(json);
  }

  /**
   * Parses the specified JSON text into a JsonObject using specified schema definition type name.
   *
   * @param json                   The JSON text to parse
   * @param schemaDefinitionFQN    The schema definition type name in fully-qualified format (SchemaName.DefinitionName)
   *
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(@Nullable String json, @NotNull String schemaDefinitionFQN) {
    // The name is resolved to a definition before parsing. The validation result and options are
    // left null.
    return JsonParser.OBJECT.parse(json, JsonSchemaDefinitionImpl.findSchemaDefinition(schemaDefinitionFQN), null, null);
  }

  /**
   * Parse the specified JSON text using the provided schemaDefinition name and schemaName.
   *
   * @param json                   The JSON text to parse
   * @param schemaName             The schema name. Eg. "Person"
   * @param schemaDefinition       The definition name. Eg. "PersonExternal"
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(@Nullable String json, @NotNull String schemaName, @NotNull String schemaDefinition) {
    // The fully qualified name is the schema name, then the separator from
    // getDefinitionStanzaImpl, then the definition name, joined with nothing else. For example,
    // "Person" and "PersonExternal" become "Person", the separator, then "PersonExternal".
    return parse(json, schemaName + JsonSchemaImpl.getDefinitionStanzaImpl() + schemaDefinition);
  }

  /**
   * Parses the specified JSON text into a JsonObject instance, using the specified schema definition type name, output JSON validation result and deserialization options.
   *
   * @param json The JSON text to parse
   * @param schemaDefinitionFQN The schema definition type name in fully-qualified format (SchemaName.DefinitionName)
   * @param validationResult The result of the JSON validation operation--conforming to the specified schema--will be stored into this object
   * @param jsonDeserializationOptions Options to use when parsing the JSON into a JSON value
   *
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(
      @Nullable String json,
      @NotNull String schemaDefinitionFQN,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions)
  {
    return JsonParser.OBJECT.parse(json, JsonSchemaDefinitionImpl.findSchemaDefinition(schemaDefinitionFQN), validationResult, jsonDeserializationOptions);
  }

  /**
   * Parse the specified JSON text using the provided schemaDefinition name and schemaName, output JSON validation result and deserialization options.
   *
   * @param json                       The JSON text to parse
   * @param schemaName                 The schema name. Eg. "Person"
   * @param schemaDefinition           The definition name. Eg. "PersonExternal"
   * @param validationResult           The result of the JSON validation operation--conforming to the specified schema--will be stored into this object
   * @param jsonDeserializationOptions Options to use when parsing the JSON into a JSON value
   *
   * @return A new instance of JsonObject holding the parsed JSON data
   */
  @NotNull
  public static JsonObject parse(
      @Nullable String json,
      @NotNull String schemaName,
      @NotNull String schemaDefinition,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions)
  {
    // Builds the name the same way as the three-argument overload, and also passes the validation
    // result and options through.
    return JsonParser.OBJECT.parse(json, JsonSchemaDefinitionImpl.findSchemaDefinition(schemaName + JsonSchemaImpl.getDefinitionStanzaImpl() + schemaDefinition), validationResult, jsonDeserializationOptions);
  }

  /**
   * The compact and pretty string forms both start from this tree, so they carry the same content.
   * The cast means a definition that is not a JsonSchemaDefinitionImpl fails with
   * ClassCastException. Null is passed on unchanged.
   */
  ObjectNode toObjectNode(JsonSchemaDefinition rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    return ObjectNodeJsonObjectSerializer.serializeObject(this, (JsonSchemaDefinitionImpl) rootDefinition, jsonSerializationOptions);
  }

  // ================================================================================================
  // Convenience Serialization Methods
  // ================================================================================================

  /**
   * Serialize the JSON data into its JSON string representation, using:
   * <ul>
   *   <li> default <code>JsonSchemaDefinition</code> (if any)
   *   <li> default serialization options
   * </ul>
   *
   * @return The serialized JSON string
   */
  @NotNull
  public String toJsonString() {
    // Null means no root definition is passed. The same holds for the other convenience overloads
    // below.
    return toJsonString(null);
  }

  /**
   * Serialize the JSON data into its JSON string representation, using:
   * <ul>
   *   <li> specified <code>JsonSchemaDefinition</code> (if any)
   *   <li> default serialization options
   * </ul>
   *
   * @param rootDefinition The <code>JsonSchemaDefinition</code> to use at the root of the JSON
   *
   * @return The serialized JSON string
   */
  @NotNull
  public String toJsonString(@Nullable JsonSchemaDefinition rootDefinition) {
    return toJsonString(rootDefinition, null);
  }

  /**
   * Serialize the JSON data into its JSON string representation, using:
   * <ul>
   *   <li> specified <code>JsonSchemaDefinition</code> (if any)
   *   <li> specified <code>JsonSerializationOptions</code>
   * </ul>
   *
   * @param rootDefinition The <code>JsonSchemaDefinition</code> to use at the root of the JSON
   * @param jsonSerializationOptions The <code>JsonSerializationOptions</code> to use for the serialization operation
   *
   * @return The serialized JSON string
   */
  @NotNull
  public String toJsonString(@Nullable JsonSchemaDefinition rootDefinition, @Nullable JsonSerializationOptions jsonSerializationOptions) {
    return JsonUtils.standardPrint(toObjectNode(rootDefinition, jsonSerializationOptions));
  }

  /**
   * Serialize the JSON data into a human-readable pretty JSON string representation, using:
   * <ul>
   *   <li> default <code>JsonSchemaDefinition</code> (if any)
   *   <li> default serialization options
   * </ul>
   *
   * @return The serialized JSON string
   */
  @NotNull
  public String toPrettyJsonString() {
    return toPrettyJsonString(null);
  }

  /**
   * Serialize the JSON data into a human-readable pretty JSON string representation, using:
   * <ul>
   *   <li> specified <code>JsonSchemaDefinition</code> (if any)
   *   <li> default serialization options
   * </ul>
   *
   * @return The serialized JSON string
   */
  @NotNull
  public String toPrettyJsonString(@Nullable JsonSchemaDefinition rootDefinition) {
    return toPrettyJsonString(rootDefinition, null);
  }

  /**
   * Serialize the JSON data into a human-readable pretty JSON string representation, using:
   * <ul>
   *   <li> specified <code>JsonSchemaDefinition</code> (if any)
   *   <li> specified <code>JsonSerializationOptions</code>
   * </ul>
   *
   * @return The serialized JSON string
   */
  @NotNull
  public String toPrettyJsonString(@Nullable JsonSchemaDefinition rootDefinition, @Nullable JsonSerializationOptions jsonSerializationOptions) {
    return JsonUtils.prettyPrint(toObjectNode(rootDefinition, jsonSerializationOptions));
  }

  /**
   * Serialize the JSON data into an <code>XmlElement</code> representation.
   *
   * @return The serialized XML element representation
   */
  @NotNull
  public XmlElement toXmlElement() {
    // Both the root definition and the options are passed as null.
    return toXmlElement(null, null);
  }

  /**
   * Serialize the JSON data into an <code>XmlElement</code> representation, serializing using the specified <code>JsonSerializationOptions</code>.
   *
   * @param jsonSerializationOptions The <code>JsonSerializationOptions</code> to use for the serialization operation
   *
   * @return The serialized XML element representation
   */
  @NotNull
  public XmlElement toXmlElement(@Nullable JsonSerializationOptions jsonSerializationOptions) {
    return toXmlElement(null, jsonSerializationOptions);
  }

  /**
   * Serialize the JSON data into an <code>XmlElement</code> representation, using the specified root JSON schema definition and the specified <code>JsonSerializationOptions</code>.
   *
   * @param rootDefinition The <code>JsonSchemaDefinition</code> to use at the root of the JSON
   * @param jsonSerializationOptions The <code>JsonSerializationOptions</code> to use for the serialization operation
   *
   * @return The serialized XML element representation
   */
  @NotNull
  public XmlElement toXmlElement(@Nullable JsonSchemaDefinition rootDefinition, @Nullable JsonSerializationOptions jsonSerializationOptions) {
    // Same cast rule as toObjectNode. The XML form is built directly from this object, not from an
    // ObjectNode.
    return XmlElementJsonObjectSerializer.serializeObject(this, (JsonSchemaDefinitionImpl) rootDefinition, jsonSerializationOptions);
  }

  /**
   * Get the value of the specified property as a <code>List</code>.
   *
   * @param name The name of the property to be retrieved
   *
   * @return The list contained in the property, or <code>null</code> if the value
   * is <code>null</code> or not a JSON array
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> List<T> getList(@NotNull String name) {
    // Only the value itself goes through the array check. The cast to List<T> is unchecked, so an
    // element of another type fails with ClassCastException only when it is read as T.
    return (List<T>)getArray(name);
  }

  /**
   * If the value associated with the specified <code>key</code> is a JSON object, it is returned. Otherwise, this
   * method returns <code>null</code>.
   *
   * @param name the property key.
   * @return A JSON object associated with the given <code>key</code>, or
   * <code>null</code> if a JSON object is not the associated value.
   */
  public final JsonObject getObject(@NotNull String name) {
    // The name is validated by get. A value of another type gives null, not an exception.
    return JsonAccess.OBJECT.get(get(name));
  }

  /**
   * Each test method uses the same JsonAccess as its matching getter and reads the name through
   * get, so the same key rules apply.
   */
  public final boolean testObject(@NotNull String name) {
    return JsonAccess.OBJECT.test(get(name));
  }


  /**
   * If the value associated with the specified <code>key</code> is a JSON array whose values are JSON objects, it
   * is returned. Otherwise, this method returns <code>null</code>.
   *
   * @param name the property key.
   * @return A list of JSON objects associated with the given <code>key</code>, or
   * <code>null</code> if the value is null or not a JSON array with JSON object elements.
   */
  public final List<JsonObject> getObjectArray(@NotNull String name) {
    return JsonAccess.OBJECT.getArray(get(name));
  }
  public final boolean testObjectArray(@NotNull String name) {
    return JsonAccess.OBJECT.testArray(get(name));
  }

  /**
   * If the value associated with the specified <code>key</code> is a JSON array, it is returned. Otherwise, this
   * method returns <code>null</code>.
   *
   * <p>
   * The type of the JSON array elements is not enforced.
   * </p>
   *
   * @param name the property key.
   * @return A list of items associated with the given <code>key</code>, or
   * <code>null</code> if the value is null or not a JSON array.
   */
  public final List<?> getArray(@NotNull String name) {
    return JsonAccess.ARRAY.get(get(name));
  }

  public final boolean testArray(@NotNull String name) {
    return JsonAccess.ARRAY.test(get(name));
  }

  /**
   * If the value associated with the specified <code>key</code> is a JSON boolean value,
   * it is returned. Otherwise, this method returns <code>null</code>.
   *
   * @param name the property key.
   * @return The boolean value associated with the given <code>key</code>, or
   * <code>null</code> if the value is null or not a JSON boolean.
   */
  public final Boolean getBoolean(@NotNull String name) {
    return JsonAccess.BOOLEAN.get(get(name));
  }
  public final boolean testBoolean(@NotNull String name) {
    return JsonAccess.BOOLEAN.test(get(name));
  }
  public final List<Boolean> getBooleanArray(@NotNull String name) {
    return JsonAccess.BOOLEAN.getArray(get(name));
  }
  public final boolean testBooleanArray(@NotNull String name) {
    return JsonAccess.BOOLEAN.testArray(get(name));
  }

  /**
   * If the value associated with the specified <code>key</code> is a JSON string value,
   * it is returned. Otherwise, this method returns <code>null</code>.
   *
   * @param name the property key.
   * @return The string value associated with the given <code>key</code>, or
   * <code>null</code> if the value is null or not a JSON string.
   */
  public final String getString(@NotNull String name) {
    return JsonAccess.STRING.get(get(name));
  }
  public final boolean testString(@NotNull String name) {
    return JsonAccess.STRING.test(get(name));
  }
  public final List<String> getStringArray(@NotNull String name) {
    return JsonAccess.STRING.getArray(get(name));
  }
  public final boolean testStringArray(@NotNull String name) {
    return JsonAccess.STRING.testArray(get(name));
  }

  /**
   * If the value associated with the specified <code>key</code> is a JSON string value,
   * it is decoded to a byte[] and returned. Otherwise, this method returns <code>null</code>.
   *
   * @param name the property key.
   * @return The bytes associated with the given <code>key</code>, or
   * <code>null</code> if the value is null or not a JSON string.
   */
  public final byte[] getByte(@NotNull String name) {
    // Returns byte[] despite the singular name. The list form getByteArray holds one byte[] per
    // element.
    return JsonAccess.BYTE.get(get(name));
  }
  public final boolean testByte(@NotNull String name) {
    return JsonAccess.BYTE.test(get(name));
  }
  public final List<byte[]> getByteArray(@NotNull String name) {
    return JsonAccess.BYTE.getArray(get(name));
  }
  public final boolean testByteArray(@NotNull String name) {
    return JsonAccess.BYTE.testArray(get(name));
  }

  /**
   * If the value associated with the specified <code>key</code> is a JSON number value,
   * it is returned. Otherwise, this method returns <code>null</code>.
   *
   * @param name the property key.
   * @return The number associated with the given <code>key</code>, or
   * <code>null</code> if the value is null or not a JSON number.
   */
  public final Number getNumber(@NotNull String name) {
    return JsonAccess.NUMBER.get(get(name));
  }
  public final boolean testNumber(@NotNull String name) {
    return JsonAccess.NUMBER.test(get(name));
  }
  public final List<Number> getNumberArray(@NotNull String name){
    return JsonAccess.NUMBER.getArray(get(name));
  }
  public final boolean testNumberArray(@NotNull String name) {
    return JsonAccess.NUMBER.testArray(get(name));
  }

  /**
   * Uses JsonAccess.INTEGRALNUMBER and returns a Number, not an Integer. The Integer-typed
   * accessor is getInt32, which uses JsonAccess.INTEGER.
   */
  public final Number getInteger(@NotNull String name) {
    return JsonAccess.INTEGRALNUMBER.get(get(name));
  }
  public final boolean testInteger(@NotNull String name) {
    return JsonAccess.INTEGRALNUMBER.test(get(name));
  }
  public final List<Number> getIntegerArray(@NotNull String name) {
    return JsonAccess.INTEGRALNUMBER.getArray(get(name));
  }
  public final boolean testIntegerArray(@NotNull String name) {
    return JsonAccess.INTEGRALNUMBER.testArray(get(name));
  }

  /**
   * Integer-typed accessor. The general integral form is getInteger.
   */
  public final Integer getInt32(@NotNull String name) {
    return JsonAccess.INTEGER.get(get(name));
  }
  public final boolean testInt32(@NotNull String name) {
    return JsonAccess.INTEGER.test(get(name));
  }
  public final List<Integer> getInt32Array(@NotNull String name) {
    return JsonAccess.INTEGER.getArray(get(name));
  }
  public final boolean testInt32Array(@NotNull String name) {
    return JsonAccess.INTEGER.testArray(get(name));
  }

  public final Long getInt64(@NotNull String name) {
    return JsonAccess.LONG.get(get(name));
  }
  public final boolean testInt64(@NotNull String name) {
    return JsonAccess.LONG.test(get(name));
  }
  public final List<Long> getInt64Array(@NotNull String name) {
    return JsonAccess.LONG.getArray(get(name));
  }
  public final boolean testInt64Array(@NotNull String name) {
    return JsonAccess.LONG.testArray(get(name));
  }

  public final BigInteger getBigInteger(@NotNull String name) {
    return JsonAccess.BIGINTEGER.get(get(name));
  }
  public final boolean testBigInteger(@NotNull String name) {
    return JsonAccess.BIGINTEGER.test(get(name));
  }
  public final List<BigInteger> getBigIntegerArray(@NotNull String name) {
    return JsonAccess.BIGINTEGER.getArray(get(name));
  }
  public final boolean testBigIntegerArray(@NotNull String name) {
    return JsonAccess.BIGINTEGER.testArray(get(name));
  }

  public final Double getDouble(@NotNull String name) {
    return JsonAccess.DOUBLE.get(get(name));
  }
  public final boolean testDouble(@NotNull String name) {
    return JsonAccess.DOUBLE.test(get(name));
  }
  public final List<Double> getDoubleArray(@NotNull String name) {
    return JsonAccess.DOUBLE.getArray(get(name));
  }
  public final boolean testDoubleArray(@NotNull String name) {
    return JsonAccess.DOUBLE.testArray(get(name));
  }

  public final Float getFloat(@NotNull String name) {
    return JsonAccess.FLOAT.get(get(name));
  }
  public final boolean testFloat(@NotNull String name) {
    return JsonAccess.FLOAT.test(get(name));
  }
  public final List<Float> getFloatArray(@NotNull String name) {
    return JsonAccess.FLOAT.getArray(get(name));
  }
  public final boolean testFloatArray(@NotNull String name) {
    return JsonAccess.FLOAT.testArray(get(name));
  }

  public final BigDecimal getBigDecimal(@NotNull String name) {
    return JsonAccess.BIGDECIMAL.get(get(name));
  }
  public final boolean testBigDecimal(@NotNull String name) {
    return JsonAccess.BIGDECIMAL.test(get(name));
  }
  public final List<BigDecimal> getBigDecimalArray(@NotNull String name) {
    return JsonAccess.BIGDECIMAL.getArray(get(name));
  }
  public final boolean testBigDecimalArray(@NotNull String name) {
    return JsonAccess.BIGDECIMAL.testArray(get(name));
  }

  /**
   * Returns java.util.Date from JsonAccess.DATE, which is the DateTime form. A date without a time
   * is read with getLocalDate.
   */
  public final Date getDate(@NotNull String name) {
    return JsonAccess.DATE.get(get(name));
  }
  public final boolean testDate(@NotNull String name) {
    return JsonAccess.DATE.test(get(name));
  }
  public final List<Date> getDateArray(@NotNull String name) {
    return JsonAccess.DATE.getArray(get(name));
  }
  public final boolean testDateArray(@NotNull String name) {
    return JsonAccess.DATE.testArray(get(name));
  }

  public final LocalDate getLocalDate(@NotNull String name) {
    return JsonAccess.LOCALDATE.get(get(name));
  }
  public final boolean testLocalDate(@NotNull String name) {
    return JsonAccess.LOCALDATE.test(get(name));
  }
  public final List<LocalDate> getLocalDateArray(@NotNull String name) {
    return JsonAccess.LOCALDATE.getArray(get(name));
  }
  public final boolean testLocalDateArray(@NotNull String name) {
    return JsonAccess.LOCALDATE.testArray(get(name));
  }

  public final LocalTime getLocalTime(@NotNull String name) {
    return JsonAccess.LOCALTIME.get(get(name));
  }

  public final boolean testLocalTime(@NotNull String name) {
    return JsonAccess.LOCALTIME.test(get(name));
  }

  public final List<LocalTime> getLocalTimeArray(@NotNull String name) {
    return JsonAccess.LOCALTIME.getArray(get(name));
  }

  public final boolean testLocalTimeArray(@NotNull String name) {
    return JsonAccess.LOCALTIME.testArray(get(name));
  }

  public final CurrencyAmount getCurrencyAmount(@NotNull String name) {
    return JsonAccess.CURRENCYAMOUNT.get(get(name));
  }

  public final boolean testCurrencyAmount(@NotNull String name) {
    return JsonAccess.CURRENCYAMOUNT.test(get(name));
  }
  public final List<CurrencyAmount> getCurrencyAmountArray(@NotNull String name) {
    return JsonAccess.CURRENCYAMOUNT.getArray(get(name));
  }
  public final boolean testCurrencyAmountArray(@NotNull String name) {
    return JsonAccess.CURRENCYAMOUNT.testArray(get(name));
  }

  public final MonetaryAmount getMonetaryAmount(@NotNull String name) {
    return JsonAccess.MONETARYAMOUNT.get(get(name));
  }

  public final boolean testMonetaryAmount(@NotNull String name) {
    return JsonAccess.MONETARYAMOUNT.test(get(name));
  }
  public final List<MonetaryAmount> getMonetaryAmountArray(@NotNull String name) {
    return JsonAccess.MONETARYAMOUNT.getArray(get(name));
  }
  public final boolean testMonetaryAmountArray(@NotNull String name) {
    return JsonAccess.MONETARYAMOUNT.testArray(get(name));
  }

  /**
   * A new accessor is built from typeKeyClass on every call.
   */
  @SuppressWarnings("unchecked")
  public final <TK extends TypeKey> TK getTypeKey(@NotNull Class<TK> typeKeyClass, @NotNull String name) {
    return JsonAccess.typeKey(typeKeyClass).get(get(name));
  }
  public final <TK extends TypeKey> boolean testTypeKey(@NotNull Class<TK> typeKeyClass, @NotNull String name) {
    return JsonAccess.typeKey(typeKeyClass).test(get(name));
  }
  public final <TK extends TypeKey> List<TK> getTypeKeyArray(@NotNull Class<TK> typeKeyClass, @NotNull String name) {
    return JsonAccess.typeKey(typeKeyClass).getArray(get(name));
  }
  public final <TK extends TypeKey> boolean testTypeKeyArray(@NotNull Class<TK> typeKeyClass, @NotNull String name) {
    return JsonAccess.typeKey(typeKeyClass).testArray(get(name));
  }

  /**
   * Entries whose value is null are counted too.
   */
  @Override
  public int size() {
    return _values.size();
  }

  @Override
  public boolean isEmpty() {
    return _values.isEmpty();
  }

  @Override
  public boolean containsKey(@Nullable Object key) {
    // A null, non-String or empty key throws here instead of answering false.
    validateKey(key);
    return _values.containsKey(key);
  }

  @Override
  public boolean containsValue(@Nullable Object value) {
    // Needs no key validation. Values are compared with equals, and any value, including null, may
    // be stored.
    return _values.containsValue(value);
  }

  @Nullable
  @Override
  public Object get(@Nullable Object key) {
    // Every typed getter reads through here, so a null or empty name throws rather than yielding
    // null. A missing key and a key mapped to null both return null. Use containsKey to tell them
    // apart.
    validateKey(key);
    return _values.get(key);
  }

  @Nullable
  @Override
  public Object put(@Nullable String key, @Nullable Object value) {
    validateKey(key);
    // A null value is stored as an entry, so afterwards containsKey is true while get returns
    // null. Returns the previous value, or null if the key was absent.
    return _values.put(key, value);
  }

  /**
   * Method specifically designed for convenient use in Gosu code to generate JSON objects.
   *
   * @param k Key
   * @param v Value
   *
   * @return This JsonObject instance
   */
  public JsonObject with(String k, Object v) {
    // Returns this so calls can chain. For example, new JsonObject().with("a", 1).with("b", "x")
    // holds two entries, and a repeated key keeps the last value.
    put(k, v);
    return this;
  }

  @Nullable
  @Override
  public Object remove(@Nullable Object key) {
    validateKey(key);
    return _values.remove(key);
  }

  @Override
  public void putAll(@NotNull Map<? extends String, ?> m) {
    // All keys are checked before anything is copied. A single bad key therefore throws and leaves
    // this object unchanged rather than half merged. The String key type of m holds only at
    // compile time, and a raw Map can still carry other keys, which this rejects.
    m.keySet().forEach(this::validateKey);
    _values.putAll(m);
  }

  @Override
  public void clear() {
    _values.clear();
  }

  /**
   * Live view of the backing map. Removing through it writes straight to _values without
   * validateKey. A HashMap key view does not support adding, so no invalid key can enter this way.
   */
  @NotNull
  @Override
  public Set<String> keySet() {
    return _values.keySet();
  }

  /**
   * Live view of the backing map, as with keySet.
   */
  @NotNull
  @Override
  public Collection<Object> values() {
    return _values.values();
  }

  /**
   * Live view. Entry.setValue replaces a stored value directly, without going through put.
   */
  @NotNull
  @Override
  public Set<Map.Entry<String, Object>> entrySet() {
    return _values.entrySet();
  }

  /**
   * Equal to any Map holding the same entries, as the Map contract requires.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    return o == this || _values.equals(o);
  }

  @Override
  public int hashCode() {
    return _values.hashCode();
  }

  /**
   * Every operation that takes a key goes through here, so the map never holds a null, non-String
   * or empty key. The checks run in a fixed order. Null comes first, so it raises
   * IllegalArgumentException rather than the ClassCastException the instanceof test would give. A
   * non-String raises ClassCastException, as the Map contract allows for keys of the wrong type.
   * The empty string is rejected last. Unlike a plain HashMap, a lookup with such a key throws
   * instead of returning null or false.
   */
  private void validateKey(@Nullable Object key) {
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
