/*
 * Turns JSON text into JsonObject maps, Lists and converted scalar values by walking a Jackson
 * token stream once, and checks each value against an optional schema definition as it goes.
 * Schema problems become issues in a JsonValidationResult while parsing carries on, but malformed
 * structure throws. populate creates one parser and one deserializer per call. The recursive
 * object and array methods share that parser, the result and the options, and each must return
 * with the parser on the closing token of what it read so the caller's next token read stays in
 * step. Values that fail schema checks are usually replaced by null rather than dropped from the
 * output.
 */
package com.elnovio.pl.json.runtime;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonLocation;
import gw.api.json.JsonObject;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.mapping.JsonDataConversionException;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.util.GosuStringUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

import static com.fasterxml.jackson.core.JsonTokenId.ID_END_ARRAY;
import static com.fasterxml.jackson.core.JsonTokenId.ID_FALSE;
import static com.fasterxml.jackson.core.JsonTokenId.ID_NULL;
import static com.fasterxml.jackson.core.JsonTokenId.ID_NUMBER_FLOAT;
import static com.fasterxml.jackson.core.JsonTokenId.ID_NUMBER_INT;
import static com.fasterxml.jackson.core.JsonTokenId.ID_START_ARRAY;
import static com.fasterxml.jackson.core.JsonTokenId.ID_START_OBJECT;
import static com.fasterxml.jackson.core.JsonTokenId.ID_STRING;
import static com.fasterxml.jackson.core.JsonTokenId.ID_TRUE;

/**
 * Each instance is single-use and bound to one parser, so instances are never shared between
 * populate calls.
 */
public class JsonObjectDeserializer {
  /**
   * Collects every error and info issue for the whole document, nested objects and arrays
   * included.
   */
  private JsonValidationResult _validationResult;
  /**
   * Shared cursor across all recursive calls; every read here moves the position seen by the
   * callers.
   */
  private JsonParser _parser;
  private JsonDeserializationOptions _jsonDeserializationOptions;

  /**
   * Shared by every populate call; only the parsers it creates are per call.
   */
  private static JsonFactory _jsonFactory = new JsonFactory();
  @NonNls
  private static final String BUNDLE = "locale.display";

  /**
   * Entry point: the first token decides whether the result is a JsonObject, a List, null or a
   * plain scalar. Blank or null input returns null before any parser is built.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  @Nullable
  public static Object populate(@Nullable String json, @Nullable JsonSchemaDefinitionImpl rootDefinition,
                                @Nullable JsonValidationResult validationResult, @Nullable JsonDeserializationOptions jsonDeserializationOptions)
    throws IOException {
    if (GosuStringUtil.isBlank(json)) {
      return null;
    }

    // Jackson reads lazily, so syntax errors surface as exceptions from the later token reads, not
    // from here.
    JsonParser parser = _jsonFactory.createParser(json);
    JsonToken jsonToken = parser.nextToken();
    if (jsonToken == null)  {
      throw new IllegalStateException("Unexpected null token when parsing a scalar, object or array");
    }

    // A null validationResult is swapped for a private one, so the caller then cannot see the
    // issues found.
    JsonObjectDeserializer deserializer = new JsonObjectDeserializer(parser, validationResult, jsonDeserializationOptions);

    switch (jsonToken.id()) {
      case ID_START_OBJECT: //resulting value will be an object.
        return deserializer.deserializeObject(rootDefinition);
      case ID_START_ARRAY:
        // Passing rootDefinition as the root definition applies it to each object element of a
        // top-level array, because the property is null.
        return deserializer.deserializeArray(rootDefinition, null, null, 0);
      case ID_NULL:
        return null; // nulls are a valid json result
      default: // any scalar value
        // Top-level scalars get no schema check, only the default conversion.
        return deserializer.defaultScalarConversion(jsonToken, parser.getText());
    }
  }

  /**
   * Null result or options are replaced with fresh defaults, so the other methods never need null
   * checks on these fields.
   */
  private JsonObjectDeserializer(@NotNull JsonParser parser, @Nullable JsonValidationResult validationResult, @Nullable JsonDeserializationOptions jsonDeserializationOptions) {
    _parser = parser;
    _validationResult = validationResult != null ? validationResult : new JsonValidationResult();
    _jsonDeserializationOptions = jsonDeserializationOptions != null ? jsonDeserializationOptions : new JsonDeserializationOptions();
  }

  /**
   * Reads one object's members into a JsonObject, then checks required properties, fills defaults
   * and runs custom validators. Properties the schema does not know, or that fail its checks, are
   * still stored.
   */
  @NotNull
  private JsonObject deserializeObject(@Nullable JsonSchemaDefinitionImpl schemaDefinition) throws IOException {
    JsonObject jsonObject = new JsonObject();

    // Line of the opening brace, used for whole-object issues such as missing required properties.
    int objectLineNumber = _parser.getTokenLocation().getLineNr() ;

    String fieldName;
    // Normal entry is right after START_OBJECT; nextFieldName returns null at once for an empty
    // object, so the loop below is skipped.
    if (_parser.isExpectedStartObjectToken()) {
      fieldName = _parser.nextFieldName();
    } else {
      JsonToken t = _parser.getCurrentToken();
      if (t == JsonToken.END_OBJECT) {
        return jsonObject;
      }
      if (t != JsonToken.FIELD_NAME) {
        throw new JsonParseException("Expected a field name, was a " + _parser.getCurrentToken(),
          _parser.getCurrentLocation());
      }
      fieldName = _parser.getCurrentName();
    }

    // Initialize the property name -> line number and "errant property name" maps if custom property validators will need to be executed post property parsing/deserialization.
    Map<String, Integer> propertyFieldNumbers = null;
    Set<String> errantPropertyNames  = null;
    // Line tracking is only paid for when the schema has property validators that need it.
    boolean hasCustomPropertyValidators = schemaDefinition != null && !schemaDefinition.getPropertiesWithCustomValidators().isEmpty();
    if(hasCustomPropertyValidators) {
      propertyFieldNumbers = new HashMap<String, Integer>();
      errantPropertyNames = new HashSet<String>();
    }

    // the fieldName is null once no further field name follows
    for (; fieldName != null; fieldName = _parser.nextFieldName()) {
      // Taken after the name is read, so it points at the name's line rather than at the value.
      int fieldLineNumber = _parser.getCurrentLocation().getLineNr();

      if (hasCustomPropertyValidators) {
        // A repeated name overwrites the earlier entry, so the last occurrence's line is kept.
        propertyFieldNumbers.put(fieldName, fieldLineNumber);
      }

      JsonSchemaPropertyImpl property;
      if (schemaDefinition == null) {
        property = null;
      } else {
        property = schemaDefinition.getPropertyOrDefault(fieldName);
        if (property == null) {
          // REJECT records an error and LOG records an info issue. Any other option stays silent.
          // In every case the value is still parsed without a schema and stored.
          switch (_jsonDeserializationOptions.getUnknownPropertyHandlingOption()) {
            case REJECT:
              addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Schema.UnknownProperty", schemaDefinition.getFullyQualifiedName(),
                  fieldName);
              break;
            case LOG:
              addValidationInfo(fieldLineNumber, "Java.REST.Runtime.Validation.Schema.UnknownProperty", schemaDefinition.getFullyQualifiedName(),
                  fieldName);
              break;
            default:
              break;
          }
        } else if (_jsonDeserializationOptions.isRejectReadOnlyProperties() &&
            Boolean.TRUE.equals(property.getConstraints().getReadOnly())) {
          // Nulling the property makes the value below parse schema-free, so it is still put into
          // the object.
          addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Schema.ReadOnlyProperty", fieldName);
          property = null;  // we do not recognize this property anymore, so pretend as if we didn't have a property for it.
        }
      }

      // Moves from the field name to the value token.
      JsonToken t = _parser.nextToken();
      if (t == null)  {
        throw new IllegalStateException("Unexpected null token when parsing an object");
      }

      // Raw text is kept only for scalars; for objects, arrays and null it stays null when handed
      // to the constraint check.
      String tokenValue = null;
      Object value;
      switch (t.id()) {
        case  ID_START_OBJECT:
          value = deserializeObjectProperty(property, fieldName);
          break;
        case ID_START_ARRAY:
          value = deserializeArrayProperty(property, fieldName, fieldLineNumber);
          break;
        case ID_STRING:
        case ID_NUMBER_FLOAT:
        case ID_NUMBER_INT:
        case ID_FALSE:
        case ID_TRUE:
          tokenValue = _parser.getText();
          value = deserializeScalarProperty(t, property, fieldName);
          break;
        case ID_NULL:
          // Null is rejected unless x-gw-nullable is explicitly true; a missing flag counts the
          // same as false.
          if (property != null && (property.getConstraints().getXGwNullable() == null || Boolean.FALSE.equals(property.getConstraints().getXGwNullable()))) {
            addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Json.NullNotAllowed", fieldName);
          }
          value = null;
          break;
        default:
          throw new IllegalStateException("Unexpected token " + t.id());
      }
      // A null value from a non-null token means a type mismatch or failed conversion; custom
      // validators get these names so they can tell it from a real JSON null.
      if (errantPropertyNames != null && value == null && t.id() != ID_NULL) {
        errantPropertyNames.add(fieldName);
      }

      // Nulls are never constraint-checked, so a failed conversion does not also produce
      // constraint errors.
      if (property != null && value != null) {
        JsonValidationUtils.validateConstraints(property, tokenValue, value, fieldLineNumber, _validationResult);
      }

      // Recorded as an error, but the put below still overwrites, so the last value wins.
      if (jsonObject.containsKey(fieldName)) {
        addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Json.DuplicateProperty", fieldName);
      }

      jsonObject.put(fieldName, value);
    }

    if (schemaDefinition != null) {
      // Ensure that any schema-defined properties marked as required are present
      for (String propertyName : schemaDefinition.getRequiredPropertyNames()) {
        // containsKey is used, so an explicit JSON null still counts as present.
        if (!jsonObject.containsKey(propertyName)) {
          addValidationError(objectLineNumber, "Java.REST.Runtime.Validation.Schema.MissingRequiredProperty", propertyName);
        }
      }

      // Ensure default values are in place for any property we know about, but is missing in the json
      for (JsonSchemaPropertyImpl propertyWithDefault : schemaDefinition.getPropertiesWithDefaults()) {
        // Runs after the required check, so a required property that has a default is still
        // reported as missing; the default value itself is not constraint-checked.
        if (!jsonObject.containsKey(propertyWithDefault.getName())) {
          jsonObject.put(propertyWithDefault.getName(), propertyWithDefault.getRuntimeDefaultValue());
        }
      }

      // Runs after defaults are filled in, so custom validators see defaulted values as present.
      if (hasCustomPropertyValidators) {
        // Execute custom property validation functions
        JsonValidationUtils.executeCustomPropertyValidators(schemaDefinition, jsonObject, objectLineNumber, propertyFieldNumbers, errantPropertyNames, _validationResult);
      }

      // Execute custom object validation functions
      JsonValidationUtils.executeCustomObjectValidators(schemaDefinition, jsonObject, objectLineNumber, _validationResult);
    }

    return jsonObject;
  }

  /**
   * On a shape mismatch it still recurses, with no definition, so the nested object's tokens are
   * consumed and parsing stays in step. The parsed result is then discarded as null.
   */
  @Nullable
  private Object deserializeObjectProperty(@Nullable JsonSchemaPropertyImpl property, @NotNull String propertyName) throws IOException {
    boolean errant = false;

    JsonSchemaDefinitionImpl objectType;
    if (property == null) {
      objectType = null;
    } else if (!property.isObject()) {
      addUnexpectedPropertyErrorMessage(property, propertyName);
      objectType = null;
      errant = true;
    } else {
      objectType = property.getReferencedDefinition();
    }

    Object result = deserializeObject(objectType); // recursively deserialize object
    return errant ? null : result;
  }

  /**
   * Checks that the token's JSON type fits the schema, then converts the text with the schema's
   * formatted type; a mismatch records an issue and returns null.
   */
  @SuppressWarnings("MagicConstant")
  @Nullable
  private Object deserializeScalarProperty(@NotNull JsonToken t, @Nullable JsonSchemaPropertyImpl property, @NotNull String propertyName) throws IOException {
    String text = _parser.getText();
    if (property == null) {
      return defaultScalarConversion(t, text);
    }

    if (!property.isScalar()) {
      addUnexpectedPropertyErrorMessage(property, propertyName);
      return null;
    }

    // Safe only because isScalar() passed above; a scalar property is expected to carry a
    // formatted type.
    assert property.getFormattedType() != null; // we got the property from the definition...
    // Integer properties accept float tokens here too, for example 1.5, leaving rejection to the
    // converter.
    if (!nativeTypesMatch(_parser.getCurrentToken(), property.getFormattedType().getJsonType()))  {
      // Uses the parser's current line, which lies just after the value token.
      addValidationError("Java.REST.Runtime.Validation.Schema.WrongJsonType", text, propertyName, tokenTypeName(_parser.getCurrentToken()),
        property.getFormattedType().getJsonType().getName());
      return null;
    }

    return convertSchemaScalarValue(property.getFormattedType(), propertyName, text, "Java.REST.Runtime.Validation.Schema.BadPropertyValue");
  }

  /**
   * Converts a scalar with no schema: the options' default formatted type if set, otherwise a
   * native Java value. For example "5" gives Integer 5, "3000000000" gives Long, and
   * "99999999999999999999" gives BigInteger.
   */
  private Object defaultScalarConversion(JsonToken token, String text) {
    switch (token.id()) {
      case ID_STRING: {
        return convertDefaultScalarValue(NativeJsonType.string, text, Function.identity());
      }
      case ID_NUMBER_INT: {
        return convertDefaultScalarValue(NativeJsonType.integer, text, t -> {
          try {
            Long longValue = Long.parseLong(t);
            // The narrowing cast keeps only the low 32 bits; comparing it back with the long
            // detects values outside int range.
            int intValue = longValue.intValue();
            if (intValue != longValue) {
              return longValue;
            }
            return intValue;
          } catch (NumberFormatException e) {
            // the string may contain a number larger than maximum long
            return new BigInteger(t);
          }
        });
      }
      case ID_NUMBER_FLOAT:
        // Very large exponents such as 1e400 parse to Double infinity instead of failing.
        return convertDefaultScalarValue(NativeJsonType.number, text, Double::parseDouble);
      case ID_TRUE:
        // Boolean text is ignored because the token type already decides the value.
        return convertDefaultScalarValue(NativeJsonType.boolean_type, text, t -> Boolean.TRUE);
      case ID_FALSE:
        return convertDefaultScalarValue(NativeJsonType.boolean_type, text, t -> Boolean.FALSE);
      default:
        throw new IllegalArgumentException("Unexpected token " + token.id());
    }
  }

  @NotNull
  private Object convertDefaultScalarValue(@NotNull NativeJsonType nativeJsonType, @NotNull String text, @NotNull Function<String, ?> defaultScalarFunc) throws JsonDataConversionException {
    // The options may map a native type to a formatted type. A conversion failure here is not
    // caught in this class, so on schema-free values it leaves populate as an exception instead of
    // a validation issue.
    FormattedJsonType defaultFormattedType = _jsonDeserializationOptions.getDefaultScalarFormattedType(nativeJsonType);
    if (defaultFormattedType != null) {
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(defaultFormattedType).stringToObject(text);
    }
    // No default type for this native type specified. Do some default conversion.
    return defaultScalarFunc.apply(text);
  }

  // use JsonDataConverter to map the string value to the real object.
  @Nullable
  private Object convertSchemaScalarValue(FormattedJsonType formattedType, String propertyName, String text, String messageKey) {
    // Any failure is recorded under the caller's message key, and null is returned so the caller
    // marks the property as errant.
    JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedType);
    try {
      return dataConverter.stringToObject(text);
    } catch (JsonDataConversionException ex) {
      addValidationError(messageKey, text, propertyName, formattedTypeName(formattedType), ex.getMessage());
    }
    return null;
  }

  /**
   * Native types other than the four handled here never match, so a scalar of such a type always
   * gets a wrong-type error.
   */
  private boolean nativeTypesMatch(JsonToken currentTokenType, NativeJsonType expectedType) {
    switch(expectedType) {
      case boolean_type:
        return currentTokenType == JsonToken.VALUE_TRUE || currentTokenType == JsonToken.VALUE_FALSE;
      case integer:
      case number:
        return currentTokenType == JsonToken.VALUE_NUMBER_INT || currentTokenType == JsonToken.VALUE_NUMBER_FLOAT;
      case string:
        return currentTokenType == JsonToken.VALUE_STRING;
      default:
        return false;
    }
  }

  /**
   * Only called with scalar tokens; integer and float tokens both report as "number".
   */
  private String tokenTypeName(JsonToken currentTokenType) {
    switch(currentTokenType) {
      case VALUE_TRUE:
      case VALUE_FALSE:
        return "boolean";
      case VALUE_NUMBER_FLOAT:
      case VALUE_NUMBER_INT:
        return "number";
      case VALUE_STRING:
        return "string";
    }
    throw new IllegalArgumentException("Unexpected token type " + currentTokenType.toString());
  }

  /**
   * On a shape mismatch the property is cleared so the elements parse schema-free without one
   * error per element; the result is then discarded as null.
   */
  private Object deserializeArrayProperty(JsonSchemaPropertyImpl property, String propertyName, int fieldLineNumber) throws IOException {
    boolean errant = false;
    if (property != null && !property.isObjectArray() && !property.isScalarArray()) {
      addUnexpectedPropertyErrorMessage(property, propertyName);
      property = null;
      errant = true;
    }

    // No root definition is passed, because inside a named property only the property's item
    // schema applies.
    Object result = deserializeArray(null, property, propertyName, fieldLineNumber); // recursively deserialize array
    return errant ? null : result;
  }

  /**
   * Entered with the parser on START_ARRAY and returns on the matching END_ARRAY. Every element is
   * added, including nulls and elements replaced by null after failed checks. rootDefinition is
   * used only for object elements when there is no property.
   */
  private List<Object> deserializeArray(JsonSchemaDefinitionImpl rootDefinition, JsonSchemaPropertyImpl property, String propertyName, int fieldLineNumber) throws IOException {
    List<Object> results = new ArrayList<Object>();
    while (true) {
      JsonToken t = _parser.nextToken();
      if (t == null) {
        throw new IllegalStateException("Unexpected null token when parsing an array");
      }
      Object value;
      switch (t.id()) {
        case ID_END_ARRAY:
          return results;
        case ID_START_OBJECT:
          value = deserializeObjectArrayElement(rootDefinition, property, propertyName);
          break;
        case ID_START_ARRAY:
          value = deserializeNestedArrayElement(property, propertyName);
          break;
        case ID_STRING:
        case ID_NUMBER_INT:
        case ID_NUMBER_FLOAT:
        case ID_FALSE:
        case ID_TRUE:
          value = deserializeScalarArrayElement(t, property, propertyName);
          break;
        case ID_NULL:
          // Same nullable rule as for properties, applied to the item schema; fieldLineNumber is
          // the owning field's line, and 0 only where property is null, so 0 is never reported.
          if (property != null && (property.getRequiredItems().getConstraints().getXGwNullable() == null
              || Boolean.FALSE.equals(property.getRequiredItems().getConstraints().getXGwNullable()))) {
            addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Json.NullItemsNotAllowed", propertyName);
          }
          value = null;
          break;
        default:
          throw new IllegalArgumentException("Unexpected token " + t.id());
      }

      results.add(value);
    }
  }

  private Object deserializeObjectArrayElement(JsonSchemaDefinitionImpl rootDefinition, JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    boolean errant = false;
    JsonSchemaDefinitionImpl objectDefinition;
    if (property == null) {
      // Null except for top-level arrays, where populate supplies the root definition.
      objectDefinition = rootDefinition;
    } else if (!property.isObjectArray()) {
      addUnexpectedPropertyErrorMessage(property, propertyName);
      objectDefinition = null;
      errant = true;
    } else {
      objectDefinition = property.getRequiredItems().getReferencedDefinition();
    }

    Object result = deserializeObject(objectDefinition);
    return errant ? null : result;
  }

  private Object deserializeScalarArrayElement(JsonToken t, JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    String text = _parser.getText();
    if (property == null) {
      return defaultScalarConversion(t, text);
    }
    // Reached with an object-array property; each scalar element records an error and becomes
    // null.
    if (!property.isScalarArray()) {
      addUnexpectedPropertyErrorMessage(property, propertyName);
      return null;
    }

    return convertSchemaScalarValue(property.getRequiredItems().getFormattedType(), propertyName, text, "Java.REST.Runtime.Validation.Schema.BadArrayPropertyValue");
  }

  /**
   * Item schemas here do not describe nested arrays, so a property yields one error per nested
   * array; the inner array is still parsed schema-free and kept.
   */
  private Object deserializeNestedArrayElement(JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    if (property != null) {
      addUnexpectedPropertyErrorMessage(property, propertyName);
      // continue on, to attempt to parse the nested array...
    }
    return deserializeArray(null, null, propertyName, 0);
  }

  /**
   * A property that is none of the four shapes records nothing.
   */
  private void addUnexpectedPropertyErrorMessage(JsonSchemaPropertyImpl property, String propertyName) {
    if (property.isObjectArray()) {
      addValidationError("Java.REST.Runtime.Validation.Schema.ExpectedObjectArray", propertyName);
    } else if (property.isScalarArray()) {
      addValidationError("Java.REST.Runtime.Validation.Schema.ExpectedScalarArray", propertyName, property.getRequiredItems().getType());
    } else if (property.isObject()) {
      addValidationError("Java.REST.Runtime.Validation.Schema.ExpectedObject", propertyName);
    } else if (property.isScalar()) {
      addValidationError("Java.REST.Runtime.Validation.Schema.ExpectedScalar", propertyName, property.getType());
    }
  }

  private String formattedTypeName(FormattedJsonType formattedJsonType) {
    return formattedJsonType.toString();
  }

  /**
   * The line comes from the parser's current position, which is just after the token being
   * handled.
   */
  private void addValidationError(@PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    addValidationError(_parser.getCurrentLocation().getLineNr(), messageKey, messageArgs);
  }

  private void addValidationError(int lineNumber, @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    // The location carries no path, only the single line number.
    _validationResult.addIssue(new JsonLocation((String) null, Collections.singletonList(lineNumber)), JsonValidationIssueSeverity.Error, messageKey, messageArgs);
  }

  private void addValidationInfo(int lineNumber, @PropertyKey(resourceBundle = BUNDLE) String messageKey,
      Object... messageArgs) {
    _validationResult.addIssue(new JsonLocation((String) null, Collections.singletonList(lineNumber)), JsonValidationIssueSeverity.Info,
        messageKey, messageArgs);
  }
}
