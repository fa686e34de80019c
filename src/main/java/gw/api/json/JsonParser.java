package gw.api.json;

import com.elnovio.pl.json.runtime.JsonObjectDeserializer;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;

import gw.api.financials.CurrencyAmount;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.locale.DisplayKey;
import gw.entity.TypeKey;
import gw.pl.currency.MonetaryAmount;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance parses JSON text and then requires the result to match one JsonAccess. Parsing
 * keeps no state in the instance, so the shared constants can serve every caller.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class JsonParser<T> {
  public static final JsonParser<?> ANY = new JsonParser<>(JsonAccess.ANY);
  public static final JsonParser<JsonObject> OBJECT = new JsonParser<>(JsonAccess.OBJECT);
  public static final JsonParser<List<?>> ARRAY = new JsonParser<>(JsonAccess.ARRAY);
  public static final JsonParser<Boolean> BOOLEAN = new JsonParser<>(JsonAccess.BOOLEAN);
  public static final JsonParser<String> STRING = new JsonParser<>(JsonAccess.STRING);
  public static final JsonParser<byte[]> BYTE = new JsonParser<>(JsonAccess.BYTE);
  public static final JsonParser<Number> NUMBER = new JsonParser<>(JsonAccess.NUMBER);
  public static final JsonParser<Number> INTEGER = new JsonParser<>(JsonAccess.INTEGRALNUMBER);
  public static final JsonParser<Integer> INT32 = new JsonParser<>(JsonAccess.INTEGER);
  public static final JsonParser<Long> INT64 = new JsonParser<>(JsonAccess.LONG);
  public static final JsonParser<BigInteger> BIGINTEGER = new JsonParser<>(JsonAccess.BIGINTEGER);
  public static final JsonParser<Double> DOUBLE = new JsonParser<>(JsonAccess.DOUBLE);
  public static final JsonParser<Float> FLOAT = new JsonParser<>(JsonAccess.FLOAT);
  public static final JsonParser<BigDecimal> BIGDECIMAL = new JsonParser<>(JsonAccess.BIGDECIMAL);
  public static final JsonParser<Date> DATETIME = new JsonParser<>(JsonAccess.DATE);
  public static final JsonParser<LocalDate> DATE = new JsonParser<>(JsonAccess.LOCALDATE);
  public static final JsonParser<LocalTime> TIME = new JsonParser<>(JsonAccess.LOCALTIME);
  public static final JsonParser<CurrencyAmount> CURRENCYAMOUNT = new JsonParser<>(JsonAccess.CURRENCYAMOUNT);
  public static final JsonParser<MonetaryAmount> MONETARYAMOUNT = new JsonParser<>(JsonAccess.MONETARYAMOUNT);

  // Builds a new parser around the accessor for typeKeyClass on each call. Nothing is cached here.
  public static <TK extends TypeKey> JsonParser<TK> typeKey(@NotNull Class<TK> typeKeyClass) {
    return new JsonParser<>(JsonAccess.typeKey(typeKeyClass));
  }

  /**
   * Parses the specified <code>json</code> string into the expected type.
   *
   * @param json                         The JSON text to parse
   * @param schemaDefinition             The <code>JsonSchemaDefinition</code> to use for the JSON object
   * @param validationResult             The JSON validation result object to populate
   * @param jsonDeserializationOptions   The JSON deserialization options to use
   *
   * @return The parsed object in the expected representation type.
   *
   * @throws JsonParseException when there is a problem with parsing the source JSON text
   * @throws ClassCastException when the parsed value is null or not of the expected type
   */
  @NotNull
  public T parse(
      @Nullable String json,
      @Nullable JsonSchemaDefinition schemaDefinition,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions
  ) {
    try {
      Object object = JsonObjectDeserializer.populate(json, (JsonSchemaDefinitionImpl) schemaDefinition, validationResult, jsonDeserializationOptions);
      // A null result is rejected together with a wrong type, so the @NotNull return holds. The
      // exception message is the accessor's description.
      if (object == null || !_jsonAccess.test(object)) {
        throw new ClassCastException(_jsonAccess.getDescription());
      }
      // Unchecked cast that relies on test having accepted the object.
      return (T)object;
    } catch (IOException e) {
      throw new JsonParseException(e);
    }
  }

  /**
   * Parses the specified <code>json</code> string into the expected type.
   *
   * @param json                         The JSON text to parse
   * @param schemaDefinitionFQN          The name of the <code>JsonSchemaDefinition</code> type to use
   *                                     for the JSON object. The name should be fully-qualified as:
   *                                     <code>SchemaName.DefinitionName</code>
   * @param validationResult             The JSON validation result object to populate
   * @param jsonDeserializationOptions   The JSON deserialization options to use
   *
   * @return The parsed object in the expected representation type.
   *
   * @throws JsonParseException when there is a problem with parsing the source JSON text
   * @throws ClassCastException when the parsed value is null or not of the expected type
   */
  @NotNull
  public T parse(
      @Nullable String json,
      @Nullable String schemaDefinitionFQN,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions
  ) {
    // A null name means no schema at all, not a lookup.
    return parse(json, schemaDefinitionFQN == null ? null : JsonSchemaDefinitionImpl.findSchemaDefinition(schemaDefinitionFQN), validationResult, jsonDeserializationOptions);
  }

  /**
   * Parses the specified <code>json</code> string into the expected type.
   *
   * @param json                         The JSON text to parse
   *
   * @return The parsed object in the expected representation type.
   *
   * @throws JsonParseException when there is a problem with parsing the source JSON text
   * @throws ClassCastException when the parsed value is null or not of the expected type
   */
  @NotNull
  public T parse(@Nullable String json) {
    // The cast selects the JsonSchemaDefinition overload. A bare null would be ambiguous with the
    // String overload.
    return parse(json, (JsonSchemaDefinition)null, null, null);
  }

  /**
   * Parses the specified <code>json</code> string into the expected type.
   *
   * @param json                         The JSON text to parse
   * @param schemaDefinitionFQN          The name of the <code>JsonSchemaDefinition</code> type to use
   *                                     for the JSON object. The name should be fully-qualified as:
   *                                     <code>SchemaName.DefinitionName</code>
   *
   * @return The parsed object in the expected representation type.
   *
   * @throws JsonParseException when there is a problem with parsing the source JSON text
   * @throws ClassCastException when the parsed value is null or not of the expected type
   */
  @NotNull
  public T parse(
      @Nullable String json,
      @Nullable String schemaDefinitionFQN
  ) {
    return parse(json, schemaDefinitionFQN, null, null);
  }

  // -------------------------------------------------------
  // array methods
  // -------------------------------------------------------
  @NotNull
  public List<T> parseArray(
      @Nullable String json,
      @Nullable JsonSchemaDefinition schemaDefinition,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions
  ) {
    try {
      Object object = JsonObjectDeserializer.populate(json, (JsonSchemaDefinitionImpl) schemaDefinition, validationResult, jsonDeserializationOptions);
      // Checks with testArray rather than test, and the message wraps the accessor's description
      // in the array error display key.
      if (object == null || !_jsonAccess.testArray(object)) {
        throw new ClassCastException(DisplayKey.get("Java.Json.Runtime.Error.ArrayConverterError", _jsonAccess.getDescription()));
      }
      // Unchecked cast that relies on testArray having accepted the object.
      return (List<T>)object;
    } catch (IOException e) {
      throw new JsonParseException(e);
    }
  }

  @NotNull
  public List<T> parseArray(@Nullable String json) {
    // The cast selects the JsonSchemaDefinition overload for the same reason as in parse.
    return parseArray(json, (JsonSchemaDefinition)null, null, null);
  }

  @NotNull
  public List<T> parseArray(@Nullable String json, @Nullable String schemaDefinitionFQN) {
    return parseArray(json, schemaDefinitionFQN, null, null);
  }

  @NotNull
  public List<T> parseArray(
      @Nullable String json,
      @Nullable String schemaDefinitionFQN,
      @Nullable JsonValidationResult validationResult,
      @Nullable JsonDeserializationOptions jsonDeserializationOptions
  ) {
    return parseArray(json, schemaDefinitionFQN == null ? null : JsonSchemaDefinitionImpl.findSchemaDefinition(schemaDefinitionFQN), validationResult, jsonDeserializationOptions);
  }

  @NotNull
  final JsonAccess<T> _jsonAccess;
  // Private constructor, so instances come only from the constants and typeKey.
  private JsonParser(@NotNull JsonAccess<T> jsonAccess) {
    _jsonAccess = jsonAccess;
  }
}
