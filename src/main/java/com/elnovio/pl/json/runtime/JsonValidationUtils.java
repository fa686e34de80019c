package com.elnovio.pl.json.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.schema.CustomItemsValidator;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.json.schema.JsonValidatorContextImpl;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidationError;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonLocation;
import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.validation.JsonObjectValidator;
import gw.api.rest.validation.JsonPropertyValidator;
import gw.api.rest.validation.JsonValidatorContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for performing value validation during JSON serialization and deserialization.
 */
public class JsonValidationUtils {

  /**
   * Executes all registered custom property validators found in the specified schema definition.
   *
   * @param schemaDefinition The {@link JsonSchemaDefinitionImpl} containing all the property schemas whose custom
   *                         validators should be executed.
   * @param jsonObject The raw {@link JsonObject} that is being validated
   * @param objectLineNumber The line number of the JSON object which contains the property whose value is being validated
   * @param propertyFieldNumbers A map from property name to line number of the property value that is being validated
   * @param errantPropertyNames The set of property names whose values are in error already before calling this method
   * @param validationResult The {@link JsonValidationResult} to which issues should be reported
   */
  public static void executeCustomPropertyValidators(JsonSchemaDefinitionImpl schemaDefinition,
                                                     JsonObject jsonObject,
                                                     Integer objectLineNumber,
                                                     Map<String, Integer> propertyFieldNumbers,
                                                     Set<String> errantPropertyNames,
                                                     JsonValidationResult validationResult) {
    // Only properties that declare custom validators are visited. A property already in
    // errantPropertyNames is skipped, so its custom validators never see a value that failed
    // earlier checks.
    for (JsonSchemaPropertyImpl schemaProperty : schemaDefinition.getPropertiesWithCustomValidators()) {
      if (!errantPropertyNames.contains(schemaProperty.getName())) {
        // Each property gets its own context. The field line number is null when no line map is
        // supplied or the property has no entry in it.
        JsonValidatorContext validatorContext = new JsonValidatorContextImpl(schemaDefinition, schemaProperty, null, objectLineNumber,
          propertyFieldNumbers != null ? propertyFieldNumbers.get(schemaProperty.getName()) : null, validationResult);
        for (JsonPropertyValidator customValidator : schemaProperty.getCustomValidators()) {
          try {
            // The validator receives both the property's value and the whole object, so it can
            // check the value against sibling properties.
            customValidator.validate(jsonObject.get(schemaProperty.getName()), jsonObject, validatorContext);
          } catch (RuntimeException e) {
            Class<?> validatorClass;
            // This exception carries the validator that really failed and its original exception.
            // Unwrapping it makes the log name that validator and exception rather than the
            // wrapper.
            if (e instanceof CustomItemsValidator.CustomItemsValidatorException) {
              validatorClass = ((CustomItemsValidator.CustomItemsValidatorException)e).getValidatorClass();
              e = ((CustomItemsValidator.CustomItemsValidatorException)e).getWrappedException();
            } else {
              validatorClass = customValidator.getClass();
            }

            // hasErrors() is read at the moment of failure, so errors added by earlier validators
            // in this same loop also make the failure non-fatal.
            if (validationResult.hasErrors()) {
              // If we have some typically more meaningful validation errors, then use a non-fatal error
              PLLoggerCategory.JSON_RUNTIME.error(DisplayKey.get("Java.Json.Runtime.Error.CustomValidatorException.NonFatal",
                validatorClass.getName(), e.getClass()), e);
            } else {
              // If the custom validator failed and there are no normal validation errors, then fatal
              PLLoggerCategory.JSON_RUNTIME.error(DisplayKey.get("Java.Json.Runtime.Error.CustomValidatorException.Fatal",
                validatorClass.getName(), e.getClass()), e);
              // Throwing here stops all remaining validators and properties; the issues gathered
              // so far are not returned.
              throw new JsonDeserializationException(e);
            }
          }
        }
      }
    }
  }

  /**
   * Executes all registered custom object validators found in the specified schema definition.
   *
   * @param schemaDefinition The {@link JsonSchemaDefinitionImpl} whose custom object validators should be executed.
   * @param jsonObject The raw {@link JsonObject} that is being validated
   * @param objectLineNumber The line number where the object starts that is being validated
   * @param validationResult The {@link JsonValidationResult} to which issues should be reported
   */
  public static void executeCustomObjectValidators(JsonSchemaDefinitionImpl schemaDefinition, JsonObject jsonObject, Integer objectLineNumber, JsonValidationResult validationResult) {
    // Object validators share one context with no property and no field line number, only the
    // object's starting line.
    List<? extends JsonObjectValidator> customValidators = schemaDefinition.getCustomValidators();
    if (!customValidators.isEmpty()) {
      JsonValidatorContext validatorContext = new JsonValidatorContextImpl(schemaDefinition, null, null, objectLineNumber,
        null, validationResult);
      for (JsonObjectValidator customValidator : customValidators) {
        try {
          customValidator.validate(jsonObject, validatorContext);
        } catch (RuntimeException e) {
          // As with property validators, errors reported before this failure, including ones from
          // earlier validators in this loop, turn it into a logged, non-fatal failure.
          if (validationResult.hasErrors()) {
            // If we have some typically more meaningful validation errors, then use a non-fatal error
            PLLoggerCategory.JSON_RUNTIME.error(DisplayKey.get("Java.Json.Runtime.Error.CustomValidatorException.NonFatal",
              customValidator.getClass().getName(), e.getClass()), e);
          } else {
            // If the custom validator failed and there are no normal validation errors, then fatal
            PLLoggerCategory.JSON_RUNTIME.error(DisplayKey.get("Java.Json.Runtime.Error.CustomValidatorException.Fatal",
              customValidator.getClass().getName(), e.getClass()), e);
            // Throwing here skips any object validators still left in the list.
            throw new JsonDeserializationException(e);
          }
        }
      }
    }
  }

  /**
   * Checks a property's constraints on the way out. It only runs when output validation is enabled
   * (off by default), the property is known and the raw value is non-null.
   */
  public static void validateSerializationConstraints(JsonSchemaPropertyImpl schemaProperty,
                                                      Object rawValue,
                                                      Object outputValue,
                                                      JsonSerializationOptions jsonSerializationOptions,
                                                      JsonValidationResult validationResult) {
    if (jsonSerializationOptions.getValidateOutput(false) && schemaProperty != null && rawValue != null) {
      String serializedText = null;
      // Only scalar nodes have a text form. For arrays, objects or non-JsonNode output, the
      // constraint validators get null text.
      if (outputValue instanceof JsonNode && !(outputValue instanceof ArrayNode) && !(outputValue instanceof ObjectNode)) {
        serializedText = ((JsonNode)outputValue).asText();
      }

      // The text form goes in the rawValue slot and the original value in the outputValue slot.
      // This gives validateConstraints the (text, typed value) pair it takes. There is no source
      // line during serialization, hence null.
      validateConstraints(schemaProperty, serializedText, rawValue, null, validationResult);
    }
  }

  /**
   * Runs every constraint validator of the property. Each returned error becomes an Error-severity
   * issue located only by line number. A null line number gives a location list holding a single
   * null.
   */
  public static void validateConstraints(JsonSchemaPropertyImpl schemaProperty,
                                         String rawValue,
                                         Object outputValue,
                                         Integer lineNumber,
                                         JsonValidationResult validationResult) {
    for (ConstraintValidator constraintValidator : schemaProperty.getConstraintValidators()) {
      // An empty list means the value passed this validator.
      List<ConstraintValidationError> errors = constraintValidator.validateValue(rawValue, outputValue);
      errors.forEach(e -> validationResult.addIssue(
        new JsonLocation((String)null, Collections.singletonList(lineNumber)),
        JsonValidationIssueSeverity.Error,
        e.getMessageKey(), e.getMessageArgs()));
    }
  }
}
