/*
 * Checks a parsed JSON schema and records errors and warnings into a validation result through the
 * inherited addError and addWarning. The static validate entry builds a one-off validator. Its
 * validateSchema first warns on definition names that collide once converted to GraphQL names,
 * then walks each definition, its named properties and any default property, and finally checks
 * imports. Each property is dispatched by its native type to array, object or scalar rules. These
 * reject keywords not allowed for that type, load data converters, resolve references and run the
 * property's own constraint and custom validators. Reserved property names come from a
 * configuration file read by loadReservedWords.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonBaseValidator;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.filter.QLUtils;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Validates a loaded JSON schema.
 */
public class JsonSchemaValidator extends JsonBaseValidator<JsonSchemaImpl> {
  /**
   * Reserved property names from loadReservedWords. get() is reached only for property names that
   * don't start with $GW-, and a match draws a warning rather than an error.
   */
  private static final Supplier<Set<String>> JS_RESERVED_WORDS = Suppliers.memoize(JsonSchemaValidator::loadReservedWords);
  /**
   * Label used in the ConstraintOnlyAllowedOnScalar error when the XML attribute flag appears on a
   * non-scalar property.
   */
  static final String XML_ATTRIBUTE_DESC = "x-gw-xml/attribute";

  /**
   * Sole entry point, since the constructor is private: each call checks one schema with a fresh
   * validator and adds its findings to the given validationResult.
   */
  public static void validate(@NotNull JsonSchemaImpl schema, JsonValidationResult validationResult) {
    new JsonSchemaValidator(schema, validationResult).validateSchema();
  }

  private JsonSchemaValidator(@NotNull JsonSchemaImpl schema, JsonValidationResult validationResult) {
    super(schema, validationResult);
  }

  /**
   * validateImports runs last, after every definition has been walked and each reference it holds
   * has been passed to markReferenceAsInUse.
   */
  private void validateSchema() {
    validateDefinitionNamesAreUniqueInGraphQL();
    _document.getDefinitions().values().forEach(this::validateDefinition);
    validateImports();
  }

  @Override
  protected void addUnusedImportWarning(String alias) {
    // Import problems are reported at the schema document's location, with its qualified name and
    // the import alias as message arguments.
    addWarning(_document.getLocation(), "Java.Json.Schema.Validation.ImportUnused", _document.getFullyQualifiedName(), alias);
  }

  @Override
  protected void addBadImportError(String alias, String schemaName, RuntimeException e) {
    // The exception's message is passed through as the reason, after schema name, document name
    // and alias.
    addError(_document.getLocation(), "Java.Json.Schema.Validation.BadImportWithReason", schemaName, _document.getFullyQualifiedName(), alias, e.getMessage());
  }

  /**
   * Maps each GraphQL name to the first definition name that produced it. A later definition with
   * the same GraphQL name gets a warning naming both, while names QLUtils rejects with
   * JsonValidationException are left out of the check.
   */
  private void validateDefinitionNamesAreUniqueInGraphQL() {
    Map<String, String> graphQLNames = new HashMap<>();
    _document.getDefinitions().keySet().forEach(name -> {
      try {
        String graphQLName = QLUtils.toGraphQLName(name);
        if (graphQLNames.containsKey(graphQLName)) {
          addWarning(_document.getLocation(), "Java.Json.Schema.Validation.DuplicateGraphQLDefinitionNames", _document.getFullyQualifiedName(), graphQLNames.get(graphQLName), name, graphQLName);
        } else {
          graphQLNames.put(graphQLName, name);
        }
      } catch (JsonValidationException e) {
        // Skip this name
      }
    });
  }

  /**
   * Named properties are always validated. Required names are checked against them only when there
   * is no default property, so with a default property a required name missing from the named
   * properties raises no error. The definition's custom validators run last.
   */
  private void validateDefinition(@NotNull JsonSchemaDefinitionImpl definition) {
    // Validate the definition's local properties
    validateDefinitionName(definition);
    validatePropertyNamesAreUniqueInGraphQL(definition);
    definition.getNamedProperties().values().forEach(this::validateProperty);
    if (definition.getDefaultProperty() == null) {
      for (String requiredProperty : definition.getRequiredPropertyNames()) {
        if (!definition.getNamedProperties().containsKey(requiredProperty)) {
          addError(definition.getLocation(), "Java.Json.Schema.Validation.InvalidRequiredProperty", definition.getJsonPath().toJsonPathString(), requiredProperty);
        }
      }
    } else {
      validateProperty(definition.getDefaultProperty());
    }
    definition.validateCustomValidators(_validationResult);
  }

  private void validateDefinitionName(JsonSchemaDefinitionImpl definition) {
    String name = definition.getName();

    // Blank names, names with whitespace and non-identifier names are all errors here, whereas
    // validatePropertyName only warns on a non-identifier name.
    validateIdentifier(name, () -> addError(definition.getLocation(), "Java.Json.Schema.Validation.DefinitionNameIsEmpty", definition.getJsonPath().toJsonPathString()), () -> addError(definition.getLocation(), "Java.Json.Schema.Validation.DefinitionNameContainsWhitespace", definition.getJsonPath().toJsonPathString(), name), () -> addError(definition.getLocation(), "Java.Json.Schema.Validation.DefinitionNameIsInvalidIdentifier", definition.getJsonPath().toJsonPathString(), name));
  }

  /**
   * The same first-wins collision check as for definitions, limited to one definition's named
   * properties and reported at the definition's location.
   */
  private void validatePropertyNamesAreUniqueInGraphQL(JsonSchemaDefinitionImpl definition) {
    Map<String, String> graphQLNames = new HashMap<>();
    definition.getNamedProperties().keySet().forEach(name -> {
      try {
        String graphQLName = QLUtils.toGraphQLName(name);
        if (graphQLNames.containsKey(graphQLName)) {
          addWarning(definition.getLocation(), "Java.Json.Schema.Validation.DuplicateGraphQLPropertyNames", definition.getJsonPath().toJsonPathString(), graphQLNames.get(graphQLName), name, graphQLName);
        } else {
          graphQLNames.put(graphQLName, name);
        }
      } catch (JsonValidationException e) {
        // Skip this name
      }
    });
  }

  private void validateProperty(JsonSchemaPropertyImpl property) {
    NativeJsonType propertyType = property.getType();
    // A property without a type gets this one error and no further checks, not even of its name.
    if (propertyType == null) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.RefOrTypeRequiredOnProperties", property.getJsonPath().toJsonPathString());
      return;
    }

    validatePropertyName(property);

    if (propertyType == NativeJsonType.array) {
      validateArrayProperty(property);
    } else if (propertyType == NativeJsonType.object) {
      validateObjectProperty(property);
    } else {
      validateScalarProperty(property);
    }
  }

  /**
   * The branches are exclusive: a $GW- prefix is an error and a reserved word is a warning, and
   * neither goes on to the identifier checks. Otherwise blank and whitespace names are errors, but
   * a non-identifier name is only a warning.
   */
  private void validatePropertyName(JsonSchemaPropertyImpl property) {
    String name = property.getName();
    if (name.startsWith("$GW-")) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.PropertyNameStartsWithGW", property.getJsonPath().toJsonPathString());
    } else if (JS_RESERVED_WORDS.get().contains(name)) {
      addWarning(property.getLocation(), "Java.Json.Schema.Validation.PropertyNameIsReservedWord", property.getJsonPath().toJsonPathString(), name);
    } else {
      validateIdentifier(name, () -> addError(property.getLocation(), "Java.Json.Schema.Validation.PropertyNameIsEmpty", property.getJsonPath().toJsonPathString()), () -> addError(property.getLocation(), "Java.Json.Schema.Validation.PropertyNameContainsWhitespace", property.getJsonPath().toJsonPathString(), name), () -> addWarning(property.getLocation(), "Java.Json.Schema.Validation.PropertyNameIsInvalidIdentifier", property.getJsonPath().toJsonPathString(), name));
    }
  }

  /**
   * Each callback runs at most once. A blank name, whether empty or only whitespace, triggers
   * onEmpty alone; otherwise onWhitespace and onInvalid can both fire. Whitespace is skipped by
   * the identifier test, and only index 0 is held to the identifier-start rule. So "1ab" fires
   * onInvalid, "a b" fires only onWhitespace, and " x" fires only onWhitespace because the x at
   * index 1 is tested as an identifier part.
   */
  private void validateIdentifier(String name, Runnable onEmpty, Runnable onWhitespace, Runnable onInvalid) {
    if (name.trim().isEmpty()) {
      onEmpty.run();
      return;
    }
    boolean hasWhitespace = false;
    boolean isValid = true;
    for (int i = 0; i < name.length(); i++) {
      int codePoint = name.codePointAt(i);
      if (Character.isWhitespace(codePoint)) {
        if (!hasWhitespace) {
          onWhitespace.run();
          hasWhitespace = true;
        }

      } else {
        boolean validCharacter = i == 0 ? Character.isJavaIdentifierStart(codePoint) : Character.isJavaIdentifierPart(codePoint);
        if (isValid && !validCharacter) {
          onInvalid.run();
          isValid = false;
        }
      }
    }
  }

  /**
   * The array property itself may not carry a ref or scalar keywords. A missing items block is an
   * error that ends the checks here, skipping the constraint and custom validators below.
   */
  private void validateArrayProperty(@NotNull JsonSchemaPropertyImpl property) {
    // Validate there's no disallowed constraints
    checkForDisallowedRef(property);
    checkForDisallowedScalarConstraints(property);

    JsonSchemaItemsImpl items = property.getItems();
    if (items == null) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.ArrayItemsRequired", property.getJsonPath().toJsonPathString());
      return;
    }

    NativeJsonType itemType = items.getType();
    if (itemType == null) {
      addError(items.getLocation(), "Java.Json.Schema.Validation.RefOrTypeRequiredOnItems", items.getJsonPath().toJsonPathString());
    } else if (items.getType() == NativeJsonType.object) {
      checkForDisallowedScalarArrayConstraints(items);
      validateReference(items);
    } else if (items.getType() == NativeJsonType.boolean_type || items.getType() == NativeJsonType.string || items.getType() == NativeJsonType.number || items.getType() == NativeJsonType.integer) {
      if (items.getRef() != null) {
        addError(items.getLocation(), "Java.Json.Schema.Validation.RefOnlyAllowedOnObjectItems", property.getJsonPath().toJsonPathString());
      }
      loadDataConverter(property, items.getFormattedType());
      validatePropertyIsOkayToExportEnum(items, items.getXGwType(), items.getConstraints().getExportEnumeration(), items.getConstraints().getEnumValues());
    }

    // Run constraint and custom validators
    property.validateConstraintValidators(_validationResult);
    property.validateCustomValidators(_validationResult);
  }

  /**
   * Object properties may not carry items, scalar or array keywords. Only custom validators run;
   * constraint validators are not called for objects.
   */
  private void validateObjectProperty(@NotNull JsonSchemaPropertyImpl property) {
    checkForDisallowedItems(property);
    checkForDisallowedScalarConstraints(property);
    checkForDisallowedArrayConstraints(property);
    validateReference(property);
    property.validateCustomValidators(_validationResult);
  }

  private void validateScalarProperty(@NotNull JsonSchemaPropertyImpl property) {
    checkForDisallowedItems(property);
    checkForDisallowedRef(property);
    checkForDisallowedArrayConstraints(property);
    // Null when the factory rejected the type or format; that error is already recorded, so a
    // default value is then not converted.
    JsonDataConverter dataConverter = loadDataConverter(property, property.getFormattedType());

    // A default on a required property is an error and is not converted. On an optional property
    // it is converted with the property's formatted type, and the callback reports each rejected
    // value and type.
    if (property.getRawDefaultValue() != null) {
      // If there's a default value on a required property, that's probably a mistake in the schema
      if (property.isRequired()) {
        addError(property.getLocation(), "Java.Json.Schema.Validation.RequiredPropertiesShouldNotHaveDefaults", property.getJsonPath().toJsonPathString());
      } else if (dataConverter != null) {
        DefaultValueConverter.convertRawValueToRuntimeValue(property.getRawDefaultValue(), dataConverter, property.getFormattedType(), (value, type) -> addError(property.getLocation(),
                    "Java.Json.Schema.Validation.InvalidDefaultValue", property.getJsonPath().toJsonPathString(), value, type));
      }
    }

    JsonSchemaPropertyConstraints constraints = property.getConstraints();

    // Boolean.TRUE.equals treats null like false, so this error needs both flags explicitly true.
    if (Boolean.TRUE.equals(constraints.isXmlAttribute()) && Boolean.TRUE.equals(constraints.getXGwNullable())) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.XmlAttributeNotNullable", property.getJsonPath().toJsonPathString());
    }

    // Verify we don't have an invalid TypeKey export property
    validatePropertyIsOkayToExportEnum(property, property.getXGwType(), constraints.getExportEnumeration(), constraints.getEnumValues());

    // Run constraint and custom validators
    property.validateConstraintValidators(_validationResult);
    property.validateCustomValidators(_validationResult);
  }

  /**
   * Any original reference string on an array or scalar property is an error.
   */
  private void checkForDisallowedRef(@NotNull JsonSchemaPropertyImpl property) {
    if (property.getOriginalReferenceString() != null) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.RefOnlyAllowedOnObjectProperties", property.getJsonPath().toJsonPathString());
    }
  }

  private void checkForDisallowedItems(@NotNull JsonSchemaPropertyImpl property) {
    if (property.getItems() != null) {
      addError(property.getItems().getLocation(), "Java.Json.Schema.Validation.ItemsOnlyAllowedOnArray", property.getItems().getJsonPath().toJsonPathString());
    }
  }

  /**
   * Each keyword counts as present when its value is non-null, whatever that value is; the value
   * itself is never inspected.
   */
  private void checkForDisallowedArrayConstraints(@NotNull JsonSchemaPropertyImpl property) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    checkForDisallowedArrayConstraint(property, constraints.getMinItems(), "minItems");
    checkForDisallowedArrayConstraint(property, constraints.getMaxItems(), "maxItems");
    checkForDisallowedArrayConstraint(property, constraints.getUniqueItems(), "uniqueItems");
  }

  /**
   * Unlike the items version below, this also rejects the XML attribute flag and a default value.
   */
  private void checkForDisallowedScalarConstraints(@NotNull JsonSchemaPropertyImpl property) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    checkForDisallowedScalarConstraint(property, constraints.getExclusiveMaximum(), "exclusiveMaximum");
    checkForDisallowedScalarConstraint(property, constraints.getExclusiveMinimum(), "exclusiveMinimum");
    checkForDisallowedScalarConstraint(property, constraints.getMaximum(), "maximum");
    checkForDisallowedScalarConstraint(property, constraints.getMinimum(), "minimum");
    checkForDisallowedScalarConstraint(property, constraints.getMaxLength(), "maxLength");
    checkForDisallowedScalarConstraint(property, constraints.getMinLength(), "minLength");
    checkForDisallowedScalarConstraint(property, constraints.getMultipleOf(), "multipleOf");
    checkForDisallowedScalarConstraint(property, constraints.getPattern(), "pattern");
    checkForDisallowedScalarConstraint(property, constraints.getEnumValues(), "enum");
    checkForDisallowedScalarConstraint(property, constraints.getExportEnumeration(), "x-gw-export-enumeration");
    checkForDisallowedScalarConstraint(property, constraints.isXmlAttribute(), XML_ATTRIBUTE_DESC);
    checkForDisallowedScalarConstraint(property, property.getRawDefaultValue(), "default");
  }

  /**
   * Used for items of object type; the constraints come from the items block, not from the
   * enclosing property.
   */
  private void checkForDisallowedScalarArrayConstraints(@NotNull JsonSchemaItemsImpl items) {
    JsonSchemaPropertyConstraints constraints = items.getConstraints();
    checkForDisallowedScalarArrayConstraint(items, constraints.getExclusiveMaximum(), "exclusiveMaximum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getExclusiveMinimum(), "exclusiveMinimum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMaximum(), "maximum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMinimum(), "minimum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMaxLength(), "maxLength");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMinLength(), "minLength");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMultipleOf(), "multipleOf");
    checkForDisallowedScalarArrayConstraint(items, constraints.getPattern(), "pattern");
    checkForDisallowedScalarArrayConstraint(items, constraints.getEnumValues(), "enum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getExportEnumeration(), "x-gw-export-enumeration");
  }

  private void checkForDisallowedScalarConstraint(@NotNull JsonSchemaPropertyImpl property, Object constraint, String name) {
    if (constraint != null) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.ConstraintOnlyAllowedOnScalar", property.getJsonPath().toJsonPathString(), name);
    }
  }

  private void checkForDisallowedScalarArrayConstraint(@NotNull JsonSchemaItemsImpl items, Object constraint, String name) {
    if (constraint != null) {
      addError(items.getLocation(), "Java.Json.Schema.Validation.ConstraintOnlyAllowedOnScalarArray", items.getJsonPath().toJsonPathString(), name);
    }
  }

  private void checkForDisallowedArrayConstraint(@NotNull JsonSchemaPropertyImpl property, Object constraint, String name) {
    if (constraint != null) {
      addError(property.getLocation(), "Java.Json.Schema.Validation.ConstraintOnlyAllowedOnArray", property.getJsonPath().toJsonPathString(), name);
    }
  }

  /**
   * On rejection, records an error and returns null. A property with no context gets the
   * additional-properties wording. validateScalarProperty checks for that null before converting a
   * default.
   */
  private JsonDataConverter loadDataConverter(@NotNull JsonSchemaPropertyImpl property, FormattedJsonType formattedJsonType) {
    try {
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    } catch (JsonValidationException e) {
      if (property.getContext() == null) {
        addError(property.getLocation(), "Java.Json.Schema.Validation.InvalidAdditionalPropertiesType", property.getJsonPath().toJsonPathString(), e.getMessage());
      } else {
        addError(property.getLocation(), "Java.Json.Schema.Validation.InvalidPropertyType", property.getJsonPath().toJsonPathString(), e.getMessage());
      }
    }
    return null;
  }

  /**
   * markReferenceAsInUse is called before the resolution attempt, so it happens even when
   * resolution throws. As in loadDataConverter, the error key depends on whether the property has
   * a context.
   */
  private void validateReference(@NotNull JsonSchemaPropertyImpl property) {
    markReferenceAsInUse(property::getReferencedTypeString);
    try {
      property.getRequiredReferencedType();
    } catch (JsonValidationException e) {
      if (property.getContext() == null) {
        addError(property.getLocation(), "Java.Json.Schema.Validation.InvalidAdditionalPropertyReference", property.getJsonPath().toJsonPathString(), e.getMessage());
      } else {
        addError(property.getLocation(), "Java.Json.Schema.Validation.InvalidPropertyReference", property.getJsonPath().toJsonPathString(), e.getMessage());
      }
    }

  }

  /**
   * Items resolve their ref directly against this document's definitions and always use the
   * InvalidPropertyReference key.
   */
  private void validateReference(@NotNull JsonSchemaItemsImpl items) {
    markReferenceAsInUse(items::getRef);
    try {
      _document.resolveDefinitionReference(items.getRef());
    } catch (JsonValidationException e) {
      addError(items.getLocation(), "Java.Json.Schema.Validation.InvalidPropertyReference", items.getJsonPath().toJsonPathString(), e.getMessage());
    }
  }

  /**
   * Acts only when the export flag is Boolean.TRUE. A type that is missing or doesn't start with
   * "typekey." is an error, and an enum list alongside the flag is a warning; both can fire. For
   * example, "typekey.Foo" with an enum list gives only the warning.
   */
  private void validatePropertyIsOkayToExportEnum(BaseJsonParseObject context, String xGwType, Boolean xGwExportEnumeration, List<Object> enums) {
    if (Boolean.TRUE.equals(xGwExportEnumeration)) {
      if (xGwType == null || !xGwType.startsWith("typekey.")) {
        addError(context.getLocation(), "Java.Json.Schema.Validation.ExportEnumerationNotAllowed", context.getJsonPath().toJsonPathString());
      }
      if (enums != null) {
        addWarning(context.getLocation(), "Java.Json.Schema.Validation.TypeListExportAndEnum", context.getJsonPath().toJsonPathString());
      }
    }
  }

  /**
   * Reads one word per line, trimming each line and dropping blank lines and lines starting with
   * #. Trimming also strips a trailing carriage return, so "  class \r" yields "class". A missing
   * file logs a warning and yields an empty set, so no name is reported as reserved. A read
   * failure is rethrown as UncheckedIOException.
   */
  private static Set<String> loadReservedWords() {
    File reservedWordsFile = PLConfigResourceKeys.JSON_SCHEMA_RESERVED_WORDS.getFile();
    if (!reservedWordsFile.exists()) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Could not find the " + PLConfigResourceKeys.JSON_SCHEMA_RESERVED_WORDS.getPath() + " file");
      return Collections.emptySet();
    }
    try {
      String contents = FileUtil.readFile(reservedWordsFile);
      Set<String> words = Arrays.stream(contents.split("\\n"))
              .map(String::trim)
              .filter(s -> !s.isEmpty() && !s.startsWith("#"))
              .collect(Collectors.toSet());
      return Collections.unmodifiableSet(words);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
