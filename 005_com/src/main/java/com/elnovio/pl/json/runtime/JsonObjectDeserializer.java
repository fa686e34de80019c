/*
 * Builds a JsonObject tree from JSON text by walking a Jackson streaming parser token by token,
 * checking values against an optional schema definition and recording problems in a shared
 * validation result instead of stopping. populateObject places a fresh parser on the first token
 * and creates one deserializer. deserializeObject then recurses through the object, array and
 * scalar helpers, which all read and advance that same parser. Each helper must therefore leave
 * the parser on the last token of the value it consumed. Values that do not fit the schema are
 * still parsed, so the parser stays in step, but are parsed without a definition and returned as
 * null.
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

public class JsonObjectDeserializer {
  /**
   * Receives every error and info issue; objects, arrays and scalars at all nesting levels add to
   * this one result.
   */
  private JsonValidationResult _validationResult;
  /**
   * Shared cursor over the whole document; every helper advances it, so the order of calls decides
   * which token each one sees.
   */
  private JsonParser _parser;
  private JsonDeserializationOptions _jsonDeserializationOptions;
  /**
   * Static factory reused by every populateObject call; only createParser is called on it.
   */
  private static JsonFactory _jsonFactory = new JsonFactory();
  @NonNls private static final String BUNDLE = "locale.display";

  /**
   * Blank or whitespace-only text returns null and adds no issue. Otherwise the first token must
   * start an object: a top-level array or scalar reaches the field-name check in deserializeObject
   * and throws JsonParseException.
   */
  public static JsonObject populateObject(String json, JsonSchemaDefinitionImpl rootDefinition, @NotNull JsonValidationResult validationResult, @NotNull JsonDeserializationOptions jsonDeserializationOptions) throws IOException {
    if (GosuStringUtil.isBlank(json)) {
      return null;
    } else {
      JsonParser parser = _jsonFactory.createParser(json);
      // Moves onto START_OBJECT so deserializeObject takes its first branch.
      parser.nextToken();

      JsonObjectDeserializer deserializer = new JsonObjectDeserializer(validationResult, parser, jsonDeserializationOptions);
      return deserializer.deserializeObject(rootDefinition);
    }
  }

  private JsonObjectDeserializer(@NotNull JsonValidationResult validationResult, JsonParser parser, JsonDeserializationOptions jsonDeserializationOptions) {
    _validationResult = validationResult;
    _parser = parser;
    _jsonDeserializationOptions = jsonDeserializationOptions;
  }

  /**
   * Reads fields until the object's END_OBJECT, leaving the parser on that token, then applies
   * object-level checks; a null schemaDefinition parses everything with default scalar conversion
   * and skips all schema checks.
   */
  private JsonObject deserializeObject(JsonSchemaDefinitionImpl schemaDefinition) throws IOException {
    JsonObject jsonObject = new JsonObject();

    // Line of the opening token; missing required properties and custom validators report against
    // it rather than against a field.
    final int objectLineNumber = _parser.getTokenLocation().getLineNr();

    // deserializeObject is called first for the top of the document, in which case the first
    // token is an object start token, and subsequent calls to deserializeObject are made with the
    // current token being the field name.
    String fieldName;
    if (_parser.isExpectedStartObjectToken()) {
      // Returns null for an empty object such as {}, so the loop is skipped and only the
      // end-of-object checks run.
      fieldName = _parser.nextFieldName();
    } else {
      JsonToken t = _parser.getCurrentToken();
      // An END_OBJECT here returns the empty object directly, skipping required-property checks,
      // defaults and validators.
      if (t == JsonToken.END_OBJECT) {
        return jsonObject;
      } else if (t != JsonToken.FIELD_NAME) {
        throw new JsonParseException("Expected a field name, was a " + _parser.getCurrentToken(), _parser.getCurrentLocation());
      } else {
        fieldName = _parser.getCurrentName();
      }
    }

    // for objects with custom property validators, these will be null unless needed
    Map<String, Integer> propertyFieldNumbers = null;
    Set<String> errantPropertyNames = null;

    // Custom validators need each property's line and the names whose values failed, so both
    // collections exist only in that case.
    final boolean hasCustomPropertyValidators = schemaDefinition != null && !schemaDefinition.getPropertiesWithCustomValidators().isEmpty();
    if (hasCustomPropertyValidators) {
      // track the field numbers and errant properties
      propertyFieldNumbers = new HashMap<>();
      errantPropertyNames = new HashSet<>();
    }

    while (fieldName != null) {
      // Taken after the field name has been read, so issues about this property point at the
      // field's line.
      final int fieldLineNumber = _parser.getCurrentLocation().getLineNr();
      if (hasCustomPropertyValidators) {
        // A repeated field name overwrites its earlier line number with the later one.
        propertyFieldNumbers.put(fieldName, fieldLineNumber);       // keep track of property line numbers
      }

      JsonSchemaPropertyImpl property;
      if (schemaDefinition != null) {
        property = schemaDefinition.getPropertyOrDefault(fieldName);
        if (property == null) {
          // handle unrecognized property
          switch (_jsonDeserializationOptions.getUnknownPropertyHandlingOption()) {
            // Other handling options record nothing; in every case property stays null, so the
            // value is still read but without schema checks.
            case REJECT:
              addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Schema.UnknownProperty", schemaDefinition.getFullyQualifiedName(), fieldName);
              break;
            case LOG:
              addValidationInfo(fieldLineNumber, "Java.REST.Runtime.Validation.Schema.UnknownProperty", schemaDefinition.getFullyQualifiedName(), fieldName);
              break;
          }
        } else {
          // handle a recognized property

          // do we reject read only properties?
          if (_jsonDeserializationOptions.isRejectReadOnlyProperties() && Boolean.TRUE.equals(property.getConstraints().getReadOnly())) {
            addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Schema.ReadOnlyProperty", fieldName);
            // Clearing the property keeps the value in the object but parses it schema-less, so no
            // type or constraint checks run for it.
            property = null;
          }
        }
      } else {
        // property is not recognized because the definition is not known
        property = null;
      }

      // now deserialize the property value

      JsonToken t = _parser.nextToken();
      Object value;
      String tokenValue = null;

      // The parser has just moved from the field name to its value token.
      switch (t.id()) {

        case ID_START_OBJECT:
          value = deserializeObjectProperty(property, fieldName);
          break;

        case ID_START_ARRAY:
          value = deserializeArrayProperty(property, fieldName, fieldLineNumber);
          break;

        case ID_STRING:
        case ID_NUMBER_INT:
        case ID_NUMBER_FLOAT:
        case ID_TRUE:
        case ID_FALSE:
          // Raw token text is kept only for scalars and passed to constraint validation; it stays
          // null for objects, arrays and null.
          tokenValue = _parser.getText();
          value = deserializeScalarProperty(t, property, fieldName);
          break;

        // Null is accepted only when the property's nullable flag is TRUE, or when the property is
        // unknown, which records nothing.
        case ID_NULL:
          // value is null
          if (property != null && (property.getConstraints().getXGwNullable() == null || Boolean.FALSE.equals(property.getConstraints().getXGwNullable()))) {
            addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Json.NullNotAllowed", fieldName);
          }
          value = null;
          break;

        default:
          // Only value tokens can follow a field name, so any other token here means the parser is
          // out of step.
          throw new IllegalStateException("Unexpected token " + t.id());
      }

      // keep track of errant properties when we may need to validate required properties
      if (errantPropertyNames != null && value == null && t.id() != ID_NULL) {
        // A null result from a non-null token marks a failed value: for example "abc" for an
        // integer property records WrongJsonType, returns null and adds the name here.
        errantPropertyNames.add(fieldName);
      }

      // execute constraint validation
      if (property != null && value != null) {
        // Only converted, non-null values are checked, so a failed conversion is not reported a
        // second time by the constraints.
        JsonValidationUtils.validateConstraints(property, tokenValue, value, fieldLineNumber, _validationResult);
      }

      if (jsonObject.containsKey(fieldName)) {
        // The duplicate is reported, but the put below still replaces the earlier value, so the
        // last occurrence wins.
        addValidationError(fieldLineNumber, "Java.REST.Runtime.Validation.Json.DuplicateProperty", fieldName);
      }
      jsonObject.put(fieldName, value);

      // Returns null on END_OBJECT, ending the loop with the parser on this object's closing
      // token.
      fieldName = _parser.nextFieldName();
    }

    // now, finish validation of the object
    if (schemaDefinition != null) {
      // first check for required properties
      for (String propertyName : schemaDefinition.getRequiredPropertyNames()) {
        // Runs before defaults are filled in, so a missing required property is reported even when
        // it has a default; a key given explicit null counts as present.
        if (!jsonObject.containsKey(propertyName)) {
          addValidationError(objectLineNumber, "Java.REST.Runtime.Validation.Schema.MissingRequiredProperty", propertyName);
        }
      }

      // now fill in missing properties that have defaults
      for (JsonSchemaPropertyImpl propertyWithDefault : schemaDefinition.getPropertiesWithDefaults()) {
        // Only absent keys get defaults; an explicit null, or an errant value stored as null,
        // keeps its null.
        if (!jsonObject.containsKey(propertyWithDefault.getName())) {
          jsonObject.put(propertyWithDefault.getName(), propertyWithDefault.getRuntimeDefaultValue());
        }
      }

      // now execute any custom property validators
      if (hasCustomPropertyValidators) {
        // Runs after defaults, so validators see defaulted values, and they get the collected
        // field lines and errant names.
        JsonValidationUtils.executeCustomPropertyValidators(schemaDefinition, jsonObject, objectLineNumber, propertyFieldNumbers, errantPropertyNames, _validationResult);
      }

      // now execute any custom object validators
      JsonValidationUtils.executeCustomObjectValidators(schemaDefinition, jsonObject, objectLineNumber, _validationResult);
    }

    return jsonObject;
  }

  /**
   * The nested object is always parsed so the parser passes its closing brace; a property that
   * expects something other than an object gets an error, a schema-less parse and a null result.
   */
  private Object deserializeObjectProperty(JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    boolean errant = false;
    JsonSchemaDefinitionImpl objectType;
    if (property == null) {
      objectType = null;
    } else if (!property.isObject()) {
      // improper property value
      addUnexpectedPropertyErrorMessage(property, propertyName);
      errant = true;
      objectType = null;
    } else {
      objectType = property.getReferencedDefinition();
    }

    Object result = deserializeObject(objectType);
    return errant ? null : result;
  }

  /**
   * Unknown properties fall back to default conversion; a known non-scalar property records an
   * error and returns null without reading further, since the scalar is a single token.
   */
  private Object deserializeScalarProperty(JsonToken t, JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    String text = _parser.getText();
    if (property == null) {
      // no schema definition - default scalar conversion
      return defaultScalarConversion(t, text);
    }

    if (!property.isScalar()) {
      // improper property value
      addUnexpectedPropertyErrorMessage(property, propertyName);
      return null;
    }

    // Checked only when assertions are enabled; the lines below call the formatted type without a
    // null check.
    assert property.getFormattedType() != null;

    // schema validation - check the actual json type to ensure it matches
    if (!nativeTypesMatch(_parser.getCurrentToken(), property.getFormattedType().getJsonType())) {
      // Reported at the parser's current line, which is the value token; for example true for a
      // string property records boolean and string as the actual and expected types.
      addValidationError("Java.REST.Runtime.Validation.Schema.WrongJsonType", text, propertyName, tokenTypeName(_parser.getCurrentToken()), property.getFormattedType().getJsonType().getName());
      return null;
    }

    // The converter for the formatted type parses the text; on failure the error is recorded under
    // this key and null is returned.
    return convertScalarValue(property.getFormattedType(), propertyName, text, "Java.REST.Runtime.Validation.Schema.BadPropertyValue");
  }

  /**
   * Maps scalar tokens to Java values when no schema applies: 42 becomes Integer 42, 3000000000
   * becomes Long, a 20-digit integer becomes BigInteger, and decimals become Double.
   */
  private Object defaultScalarConversion(JsonToken token, String text) {
    Object value;
    switch (token.id()) {
      case ID_STRING:
        value = text;
        break;
      case ID_NUMBER_INT:
        try {
          Long longValue = Long.parseLong(text);
          int intValue = longValue.intValue();
          // For 3000000000 the int cast gives -1294967296, which differs from the long, so the
          // Long is kept.
          if (intValue != longValue) {
            value = longValue;
          } else {
            value = intValue;
          }
        } catch (NumberFormatException e) {
          // values too large for a long become big integers
          value = new BigInteger(text);
        }
        break;
      case ID_NUMBER_FLOAT:
        value = Double.parseDouble(text);
        break;
      case ID_TRUE:
        value = Boolean.TRUE;
        break;
      case ID_FALSE:
        value = Boolean.FALSE;
        break;
      default:
        // Callers pass only scalar tokens, so this is reached only if those call sites change.
        throw new IllegalArgumentException("Unexpected token " + token.id());
    }
    return value;
  }

  @Nullable
  private Object convertScalarValue(FormattedJsonType formattedType, String propertyName, String text, String messageKey) {
    // Failures use the parser's current line, which is still the scalar token being converted.
    JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedType);
    try {
      return dataConverter.stringToObject(text);
    } catch (JsonDataConversionException ex) {
      addValidationError(messageKey, text, propertyName, formattedTypeName(formattedType), ex.getMessage());
      return null;
    }
  }

  /**
   * Integer and number both accept integer and float tokens, so 1.5 for an integer property passes
   * here and is left to the converter; any other native type returns false and is reported as a
   * wrong type.
   */
  private boolean nativeTypesMatch(JsonToken currentTokenType, NativeJsonType expectedType) {
    switch (expectedType) {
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
   * Supplies the actual-type word for WrongJsonType messages and is called only after a scalar
   * token.
   */
  private String tokenTypeName(JsonToken currentTokenType) {
    switch (currentTokenType) {
      case VALUE_TRUE:
      case VALUE_FALSE:
        return "boolean";
      case VALUE_NUMBER_INT:
      case VALUE_NUMBER_FLOAT:
        return "number";
      case VALUE_STRING:
        return "string";
      default:
        throw new IllegalArgumentException("Unexpected token type " + currentTokenType.toString());
    }
  }

  /**
   * A property that is neither kind of array records one error and is cleared, so the elements
   * parse schema-less without repeated per-element errors and the result becomes null.
   */
  private Object deserializeArrayProperty(JsonSchemaPropertyImpl property, String propertyName, final int fieldLineNumber) throws IOException {
    boolean errant = false;
    if (property != null && !property.isObjectArray() && !property.isScalarArray()) {
      // improper property value - an array is not expected
      addUnexpectedPropertyErrorMessage(property, propertyName);
      property = null;
      errant = true;
    }
    Object result = deserializeArray(property, propertyName, fieldLineNumber);
    return errant ? null : result;
  }

  /**
   * Consumes elements up to the matching END_ARRAY and leaves the parser there; [] returns an
   * empty list.
   */
  private List deserializeArray(JsonSchemaPropertyImpl property, String propertyName, final int fieldLineNumber) throws IOException {
    List results = new ArrayList();

    JsonToken t;
    while (true) {
      t = _parser.nextToken();
      // The loop reads one element per pass, so nextToken must not run out before the closing
      // bracket.
      if (t == null) {
        // this should not be possible
        throw new IllegalStateException("Unexpected null token when parsing an array");
      }

      Object value;
      switch (t.id()) {
        case ID_START_OBJECT:
          value = deserializeObjectArrayElement(property, propertyName);
          break;

        case ID_START_ARRAY:
          value = deserializeNestedArrayElement(property, propertyName);
          break;

        case ID_END_ARRAY:
          // end of array
          return results;

        case ID_STRING:
        case ID_NUMBER_INT:
        case ID_NUMBER_FLOAT:
        case ID_TRUE:
        case ID_FALSE:
          value = deserializeScalarArrayElement(t, property, propertyName);
          break;

        // Null elements are allowed only when the item schema is nullable; the issue uses the
        // field's line, not the element's.
        case ID_NULL:
          if (property != null && (property.getItems().getConstraints().getXGwNullable() == null || Boolean.FALSE.equals(property.getItems().getConstraints().getXGwNullable()))) {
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

  /**
   * Like deserializeObjectProperty, but the definition comes from the property's item schema.
   */
  private Object deserializeObjectArrayElement(JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    boolean errant = false;
    JsonSchemaDefinitionImpl objectDefinition;
    if (property == null) {
      objectDefinition = null;
    } else if (!property.isObjectArray()) {
      // array element is an object, but the property is described as an array of something else
      addUnexpectedPropertyErrorMessage(property, propertyName);
      errant = true;
      objectDefinition = null;
    } else {
      objectDefinition = property.getItems().getReferencedDefinition();
    }

    Object result = deserializeObject(objectDefinition);
    return errant ? null : result;
  }

  /**
   * Unlike single scalar properties, the token type is not compared with the item type; the text
   * goes straight to the converter, whose failures use BadArrayPropertyValue.
   */
  private Object deserializeScalarArrayElement(JsonToken t, JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    String text = _parser.getText();
    if (property == null) {
      // no schema definition - default scalar conversion
      return defaultScalarConversion(t, text);
    }

    if (!property.isScalarArray()) {
      // improper array item type
      addUnexpectedPropertyErrorMessage(property, propertyName);
      return null;
    }

    return convertScalarValue(property.getItems().getFormattedType(), propertyName, text, "Java.REST.Runtime.Validation.Schema.BadArrayPropertyValue");
  }

  /**
   * Nested arrays have no schema here: a known property records an error, but the inner list is
   * still parsed schema-less and kept as the element.
   */
  private Object deserializeNestedArrayElement(JsonSchemaPropertyImpl property, String propertyName) throws IOException {
    if (property != null) {
      // improper array item type
      addUnexpectedPropertyErrorMessage(property, propertyName);
    }

    // With no property, null inner elements are never reported, so the 0 line number is never
    // used.
    return deserializeArray(null, propertyName, 0);
  }

  /**
   * Chooses the message from what the schema expected; a property matching none of the four kinds
   * records nothing.
   */
  private void addUnexpectedPropertyErrorMessage(JsonSchemaPropertyImpl property, String propertyName) {
    if (property.isObjectArray()) {
      addValidationError("Java.REST.Runtime.Validation.Schema.ExpectedObjectArray", propertyName);
    } else if (property.isScalarArray()) {
      addValidationError("Java.REST.Runtime.Validation.Schema.ExpectedScalarArray", propertyName, property.getItems().getType());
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
   * Uses the parser's current line, the token being examined when the problem is found.
   */
  private void addValidationError(@PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    addValidationError(_parser.getCurrentLocation().getLineNr(), messageKey, messageArgs);
  }

  private void addValidationError(int lineNumber, @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    // Each issue carries a one-line location list plus the message key and arguments; issues are
    // added, never thrown.
    _validationResult.addIssue(new JsonLocation(null, Collections.singletonList(lineNumber)), JsonValidationIssueSeverity.Error, messageKey, messageArgs);
  }

  /**
   * Used for unknown properties under the LOG option, so they are noted without counting as
   * errors.
   */
  private void addValidationInfo(int lineNumber, @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonLocation(null, Collections.singletonList(lineNumber)), JsonValidationIssueSeverity.Info, messageKey, messageArgs);
  }
}
