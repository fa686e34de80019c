package com.elnovio.pl.json.schema;

import com.google.common.collect.Sets;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonBaseValidator;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.filter.QLUtils;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.rest.swagger.SwaggerJsonSchemaImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Handles validation of JSON schemas
 */
public class JsonSchemaValidator extends JsonBaseValidator<JsonSchemaImpl> {
  /**
   * The words are loaded once, on first use. A missing file yields an empty set, so no name is
   * then reported as reserved.
   */
  private static final Supplier<Set<String>> JS_RESERVED_WORDS = Suppliers.memoize(JsonSchemaValidator::loadReservedWords);
  static final String XML_ATTRIBUTE_DESC = "x-gw-xml/attribute";

  /**
   * Each call builds a fresh validator, so no state is shared between schemas.
   */
  public static void validate(@NotNull JsonSchemaImpl schema, JsonValidationResult validationResult) {
    new JsonSchemaValidator(schema, validationResult).validateSchema();
  }

  private JsonSchemaValidator(@NotNull JsonSchemaImpl schema, JsonValidationResult validationResult) {
    super(schema, validationResult);
  }

  /**
   * Top level validation method. Validates all the definitions
   */
  private void validateSchema() {
    validateDefinitionNamesAreUniqueInGraphQL();
    _document.getDefinitions().values().forEach(this::validateDefinition);
    // Imports are checked after every definition, because definition validation marks the
    // references it uses as in use.
    validateImports();
    validateXGwSuppressWarnings();
  }

  @Override
  protected void addUnusedImportWarning(@NotNull String alias, @NotNull List<JsonLocation> aliasLocations) {
    // Swagger documents never get an unused-import warning.
    if(!(_document instanceof SwaggerJsonSchemaImpl)) {
      addWarning(aliasLocations, "Java.Json.Schema.Validation.ImportUnused", _document.getFullyQualifiedName(), alias);
    }
  }

  @Override
  protected void addBadImportError(@NotNull String alias, @NotNull List<JsonLocation> aliasLocations, @NotNull String schemaName, @NotNull RuntimeException e) {
    addError(aliasLocations, "Java.Json.Schema.Validation.BadImportWithReason", schemaName, _document.getFullyQualifiedName(), alias, e.getMessage());
  }

  /**
   * The first definition to claim a GraphQL name keeps it. Each later collision is a warning
   * naming both definitions, and only when warnings are allowed.
   */
  private void validateDefinitionNamesAreUniqueInGraphQL() {
    Map<String, String> graphQLNames = new HashMap<>();
    _document.getDefinitions().keySet()
      .forEach(name -> {
        try {
          String graphQLName = QLUtils.toGraphQLName(name);
          if(graphQLNames.containsKey(graphQLName)) {
            if(_document.validationWarningsAllowed()) {
              addWarning(_document, "Java.Json.Schema.Validation.DuplicateGraphQLDefinitionNames", _document.getFullyQualifiedName(), graphQLNames.get(graphQLName), name, graphQLName);
            }
          } else {
            graphQLNames.put(graphQLName, name);
          }
        } catch (JsonValidationException e) {
          // Names that can't be converted to GraphQL names are skipped
        }
      });
  }

  /**
   * Validates the specified definition
   */
  private void validateDefinition(@NotNull JsonSchemaDefinitionImpl definition) {
    validateDefinitionName(definition);
    validatePropertyNamesAreUniqueInGraphQL(definition);
    definition.getNamedProperties().values().forEach(this::validateProperty);

    // Required names are checked against named properties only when there is no default property.
    // With a default property, any required name may be matched by it.
    if(definition.getDefaultProperty() == null) {
      // Validate required properties exist if no default property was found
      for (String requiredProperty : definition.getRequiredPropertyNames()) {
        if(!definition.getNamedProperties().containsKey(requiredProperty)) {
          addError(definition, "Java.Json.Schema.Validation.InvalidRequiredProperty", definition.getJsonPath().toJsonPathString(), requiredProperty);
        }
      }
    } else {
      validateProperty(definition.getDefaultProperty()); // Validate the default property
      // This is a named property literally called "additionalProperties", which coexists with the
      // default property.
      JsonSchemaPropertyImpl additionalProperty = definition.getNamedProperties().get("additionalProperties");
      if (additionalProperty != null) {
        addWarning(additionalProperty, "Java.Json.Schema.Validation.ContainsAdditionalPropertyPropertyAndAdditionalProperties",
            definition.getJsonPath().toJsonPathString(), definition.getDefaultProperty());
      }
    }
    // Custom validators run even when earlier checks on the definition reported errors.
    definition.validateCustomValidators(_validationResult);
    validateExtendedSchemas(definition);
  }

  /**
   * Validates the specified definition's name
   */
  private void validateDefinitionName(JsonSchemaDefinitionImpl definition) {
    String name = definition.getName();

    validateIdentifier(name,
      () -> addError(definition, "Java.Json.Schema.Validation.DefinitionNameIsEmpty", definition.getJsonPath().toJsonPathString()),
      () -> addError(definition, "Java.Json.Schema.Validation.DefinitionNameContainsWhitespace", definition.getJsonPath().toJsonPathString(), name),
      () -> addError(definition, "Java.Json.Schema.Validation.DefinitionNameIsInvalidIdentifier",  definition.getJsonPath().toJsonPathString(), name));
  }

  /**
   * The first property to claim a GraphQL name keeps it. Each later collision is a warning naming
   * both properties, and only when warnings are allowed.
   */
  private void validatePropertyNamesAreUniqueInGraphQL(JsonSchemaDefinitionImpl definition) {
    Map<String, String> graphQLNames = new HashMap<>();
    definition.getNamedProperties().keySet()
        .forEach(name -> {
          try {
            String graphQLName = QLUtils.toGraphQLName(name);
            if(graphQLNames.containsKey(graphQLName)) {
              if(_document.validationWarningsAllowed()) {
                addWarning(definition, "Java.Json.Schema.Validation.DuplicateGraphQLPropertyNames", definition.getJsonPath().toJsonPathString(), graphQLNames.get(graphQLName), name, graphQLName);
              }
            } else {
              graphQLNames.put(graphQLName, name);
            }
          } catch (JsonValidationException e) {
            // Names that can't be converted to GraphQL names are skipped
          }
        });
  }

  /**
   * Validates the specified property
   */
  private void validateProperty(JsonSchemaPropertyImpl property) {
    NativeJsonType propertyType = property.getType();

    // Without a type, nothing else about the property is checked, including its name.
    if(propertyType == null) {
      addError(property, "Java.Json.Schema.Validation.RefOrTypeRequiredOnProperties", property.getJsonPath().toJsonPathString());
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
   * Validates the specified property's name
   */
  private void validatePropertyName(JsonSchemaPropertyImpl property) {
    String name = property.getName();

    // These branches are exclusive. A "$GW-" name gets only that error, and a reserved word gets
    // only the warning, with no identifier check.
    if(name.startsWith("$GW-")) {
      addError(property, "Java.Json.Schema.Validation.PropertyNameStartsWithGW", property.getJsonPath().toJsonPathString());
    } else if(JS_RESERVED_WORDS.get().contains(name)) {
      if(_document.validationWarningsAllowed()) {
        addWarning(property, "Java.Json.Schema.Validation.PropertyNameIsReservedWord", property.getJsonPath().toJsonPathString(), name);
      }
    } else {
      validateIdentifier(name,
        () -> addError(property, "Java.Json.Schema.Validation.PropertyNameIsEmpty", property.getJsonPath().toJsonPathString()),
        () -> addError(property, "Java.Json.Schema.Validation.PropertyNameContainsWhitespace", property.getJsonPath().toJsonPathString(), name),
        () -> {
          if (_document.validationWarningsAllowed()) {
            addWarning(property, "Java.Json.Schema.Validation.PropertyNameIsInvalidIdentifier", property.getJsonPath().toJsonPathString(), name);
          }
        });
    }
  }

  /**
   * Validates the identifier that is the specified name. A valid identifier matches the rules for Java's
   * variable names.
   * <p>
   * Errors and warnings are reported to the passed in callbacks
   *
   * @param name          The name to validate
   * @param onEmpty       Callback called if the name is empty
   * @param onWhitespace  Callback called if the name contains whitespace
   * @param onInvalid     Callback called if the name is not a valid identifier
   */
  private void validateIdentifier(String name, Runnable onEmpty, Runnable onWhitespace, Runnable onInvalid) {
    // Blank names are reported as empty
    if(name.trim().isEmpty()) {
      onEmpty.run();
      return;
    }

    // instead of having multiple loops through each character in the string, just do one loop
    // and check each requirement for each character
    boolean hasWhitespace = false;
    boolean isValid = true;
    for(int i = 0; i < name.length(); ++i) {
      // Each char index is checked separately. Whitespace and invalid characters are each reported
      // at most once, and both can fire for one name. For example, "my name!" triggers
      // onWhitespace at index 2 and onInvalid at index 7.
      int codePoint = name.codePointAt(i);
      if(Character.isWhitespace(codePoint)) {

        // only bother reporting whitespace once
        if(!hasWhitespace) {
          onWhitespace.run();
          hasWhitespace = true;
        }
      } else {

        // first letter uses different rules
        boolean validCharacter = (i == 0) ? Character.isJavaIdentifierStart(codePoint) : Character.isJavaIdentifierPart(codePoint);

        // only bother reporting invalid character once
        if(isValid && !validCharacter) {
          onInvalid.run();
          isValid = false;
        }
      }
    }
  }

  /**
   * Validates the specified property when it is an array
   */
  private void validateArrayProperty(@NotNull JsonSchemaPropertyImpl property) {
    // An array property may carry neither $ref nor scalar constraints on itself. Constraints for
    // its elements belong on items.
    checkForDisallowedRef(property);
    checkForDisallowedScalarConstraints(property);

    JsonSchemaItemsImpl items = property.getItems();
    // With no items, the constraint and custom validators below are skipped.
    if(items == null) {
      addError(property, "Java.Json.Schema.Validation.ArrayItemsRequired", property.getJsonPath().toJsonPathString());
      return;
    }

    // Object items must have a resolvable reference and no scalar constraints. Scalar items must
    // have no $ref and need a loadable converter. Any other items type gets only the validators
    // below.
    if (items.getType() == null) {
      addError(items, "Java.Json.Schema.Validation.RefOrTypeRequiredOnItems", items.getJsonPath().toJsonPathString());
    } else if (items.getType() == NativeJsonType.object) {
      checkForDisallowedScalarArrayConstraints(items);
      validateReference(items);
    } else if (items.getType() == NativeJsonType.boolean_type || items.getType() == NativeJsonType.string || items.getType() == NativeJsonType.number || items.getType() == NativeJsonType.integer) {
      if (items.getRef() != null) {
        addError(items, "Java.Json.Schema.Validation.RefOnlyAllowedOnObjectItems", property.getJsonPath().toJsonPathString());
      }
      // The converter itself is not needed here; only the error reported on failure matters.
      loadDataConverter(property, items.getFormattedType());
      validatePropertyIsOkayToExportEnum(items, items.getXGwType(), items.getConstraints().getExportEnumeration(), items.getConstraints().getEnumValues());
    }

    property.validateConstraintValidators(_validationResult);
    property.validateCustomValidators(_validationResult);
  }

  /**
   * Validates the specified property when it is an Object
   */
  private void validateObjectProperty(@NotNull JsonSchemaPropertyImpl property) {
    // Object properties allow no items and no array or scalar constraints, and their reference
    // must resolve.
    checkForDisallowedItems(property);
    checkForDisallowedScalarConstraints(property);
    checkForDisallowedArrayConstraints(property);
    validateReference(property);

    property.validateCustomValidators(_validationResult);
  }

  /**
   * Validates the specified property when it is a scalar type
   */
  private void validateScalarProperty(@NotNull JsonSchemaPropertyImpl property) {
    checkForDisallowedItems(property);
    checkForDisallowedRef(property);
    checkForDisallowedArrayConstraints(property);

    // A null converter means the type failed to load and an error was already reported. The
    // default-value check is skipped so that the same type does not produce a second error.
    JsonDataConverter dataConverter = loadDataConverter(property, property.getFormattedType());
    if (property.getRawDefaultValue() != null) {
      // A required property with a default gets this error only. Its default value is not
      // converted.
      if(property.isRequired()) {
       addError(property, "Java.Json.Schema.Validation.RequiredPropertiesShouldNotHaveDefaults", property.getJsonPath().toJsonPathString());
      } else if(dataConverter != null) {
        DefaultValueConverter.convertRawValueToRuntimeValue(property.getRawDefaultValue(), dataConverter, property.getFormattedType(),
          (value, type) -> addError(property, "Java.Json.Schema.Validation.InvalidDefaultValue", property.getJsonPath().toJsonPathString(),
            value, type));
      }
    }

    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    // Boolean.TRUE.equals treats an unset (null) flag as false.
    if(Boolean.TRUE.equals(constraints.isXmlAttribute()) && Boolean.TRUE.equals(constraints.getXGwNullable())) {
      addError(property, "Java.Json.Schema.Validation.XmlAttributeNotNullable", property.getJsonPath().toJsonPathString());
    }

    validatePropertyIsOkayToExportEnum(property, property.getXGwType(), constraints.getExportEnumeration(), constraints.getEnumValues());

    property.validateConstraintValidators(_validationResult);
    property.validateCustomValidators(_validationResult);
  }

  /**
   * Report an error if the specified property has a disallowed "$ref" attribute
   */
  private void checkForDisallowedRef(@NotNull JsonSchemaPropertyImpl property) {
    if(property.getOriginalReferenceString() != null) {
      addError(property, "Java.Json.Schema.Validation.RefOnlyAllowedOnObjectProperties", property.getJsonPath().toJsonPathString());
    }
  }

  /**
   * Report an error if the specified property has a disallowed "items" attribute
   */
  private void checkForDisallowedItems(@NotNull JsonSchemaPropertyImpl property) {
    if(property.getItems() != null) {
      addError(property.getItems(), "Java.Json.Schema.Validation.ItemsOnlyAllowedOnArray", property.getItems().getJsonPath().toJsonPathString());
    }
  }

  /**
   * Report errors if the specified property has disallowed array constraints (minItems, maxItems, uniqueItems)
   */
  private void checkForDisallowedArrayConstraints(@NotNull JsonSchemaPropertyImpl property) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();

    checkForDisallowedArrayConstraint(property, constraints.getMinItems(),          "minItems");
    checkForDisallowedArrayConstraint(property, constraints.getMaxItems(),          "maxItems");
    checkForDisallowedArrayConstraint(property, constraints.getUniqueItems(),       "uniqueItems");
  }

  /**
   * Report errors if the specified property has disallowed scalar constraints (everything except arrayConstraints)
   */
  private void checkForDisallowedScalarConstraints(@NotNull JsonSchemaPropertyImpl property) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();

    checkForDisallowedScalarConstraint(property, constraints.getExclusiveMaximum(),       "exclusiveMaximum");
    checkForDisallowedScalarConstraint(property, constraints.getExclusiveMinimum(),       "exclusiveMinimum");
    checkForDisallowedScalarConstraint(property, constraints.getMaximum(),                "maximum");
    checkForDisallowedScalarConstraint(property, constraints.getMinimum(),                "minimum");
    checkForDisallowedScalarConstraint(property, constraints.getMaxLength(),              "maxLength");
    checkForDisallowedScalarConstraint(property, constraints.getMinLength(),              "minLength");
    checkForDisallowedScalarConstraint(property, constraints.getMultipleOf(),             "multipleOf");
    checkForDisallowedScalarConstraint(property, constraints.getPattern(),                "pattern");
    checkForDisallowedScalarConstraint(property, constraints.getEnumValues(),             "enum");
    checkForDisallowedScalarConstraint(property, constraints.getExportEnumeration(),      "x-gw-export-enumeration");
    // The XML attribute flag is rejected on non-scalar properties, but it is not part of the items
    // check below.
    checkForDisallowedScalarConstraint(property, constraints.isXmlAttribute(),         XML_ATTRIBUTE_DESC);

    // A default value counts as a scalar-only constraint.
    checkForDisallowedScalarConstraint(property, property.getRawDefaultValue(),           "default");
  }

  /**
   * Report errors if the specified items has disallowed scalar constraints (everything except arrayConstraints)
   */
  private void checkForDisallowedScalarArrayConstraints(@NotNull JsonSchemaItemsImpl items) {
    JsonSchemaPropertyConstraints constraints = items.getConstraints();

    checkForDisallowedScalarArrayConstraint(items, constraints.getExclusiveMaximum(),       "exclusiveMaximum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getExclusiveMinimum(),       "exclusiveMinimum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMaximum(),                "maximum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMinimum(),                "minimum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMaxLength(),              "maxLength");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMinLength(),              "minLength");
    checkForDisallowedScalarArrayConstraint(items, constraints.getMultipleOf(),             "multipleOf");
    checkForDisallowedScalarArrayConstraint(items, constraints.getPattern(),                "pattern");
    checkForDisallowedScalarArrayConstraint(items, constraints.getEnumValues(),             "enum");
    checkForDisallowedScalarArrayConstraint(items, constraints.getExportEnumeration(),      "x-gw-export-enumeration");
  }

  /**
   * Reports an error if the specified scalar constraint is not null.
   */
  private void checkForDisallowedScalarConstraint(@NotNull JsonSchemaPropertyImpl property, Object constraint, String name) {
    if(constraint != null) {
      addError(property, "Java.Json.Schema.Validation.ConstraintOnlyAllowedOnScalar", property.getJsonPath().toJsonPathString(), name);
    }
  }

  /**
   * Reports an error if the specified scalar array constraint is not null.
   */
  private void checkForDisallowedScalarArrayConstraint(@NotNull JsonSchemaItemsImpl items, Object constraint, String name) {
    if(constraint != null) {
      addError(items, "Java.Json.Schema.Validation.ConstraintOnlyAllowedOnScalarArray", items.getJsonPath().toJsonPathString(), name);
    }
  }

  /**
   * Reports an error if the specified array constraint is not null.
   */
  private void checkForDisallowedArrayConstraint(@NotNull JsonSchemaPropertyImpl property, Object constraint, String name) {
    if(constraint != null) {
      addError(property, "Java.Json.Schema.Validation.ConstraintOnlyAllowedOnArray", property.getJsonPath().toJsonPathString(), name);
    }
  }

  /**
   * Helper method that loads the JSON data converter for the specified formatted type
   *
   * If the data converter cannot be loaded, an error is reported and null is returned.
   */
  private JsonDataConverter loadDataConverter(@NotNull JsonSchemaPropertyImpl property, FormattedJsonType formattedJsonType) {
    try {
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    } catch (JsonValidationException e) {
      // A property without a context gets the additionalProperties wording of the message.
      if(property.getContext() == null) {
        addError(property, "Java.Json.Schema.Validation.InvalidAdditionalPropertiesType", property.getJsonPath().toJsonPathString(), e.getMessage());
      } else {
        addError(property, "Java.Json.Schema.Validation.InvalidPropertyType", property.getJsonPath().toJsonPathString(), e.getMessage());
      }
      return null;
    }
  }

  /**
   * Makes sure the reference in the passed in object is valid
   *
   * If the reference is not valid, an error is reported.
   */
  private void validateReference(@NotNull JsonSchemaPropertyImpl property) {
    // The reference is marked in use before it is resolved, so a reference that fails to resolve
    // still counts as used.
    markReferenceAsInUse(property::getReferencedTypeString);
    try {
      property.getRequiredReferencedType();
    } catch (JsonValidationException e) {
      // A property without a context gets the additionalProperties wording of the message.
      if(property.getContext() == null) {
        addError(property, "Java.Json.Schema.Validation.InvalidAdditionalPropertyReference", property.getJsonPath().toJsonPathString(), e.getMessage());
      } else {
        addError(property, "Java.Json.Schema.Validation.InvalidPropertyReference", property.getJsonPath().toJsonPathString(), e.getMessage());
      }
    }
  }

  /**
   * Makes sure the reference in the passed in object is valid
   *
   * If the reference is not valid, an error is reported.
   */
  private void validateReference(@NotNull JsonSchemaItemsImpl items) {
    markReferenceAsInUse(items::getRef);
    try {
      _document.resolveDefinitionReference(items.getRef());
    } catch (JsonValidationException e) {
      addError(items, "Java.Json.Schema.Validation.InvalidPropertyReference", items.getJsonPath().toJsonPathString(), e.getMessage());
    }
  }

  /**
   * Reports warnings and errors if the specified property has enumerations or typekey list exports when it shouldn't.
   */
  private void validatePropertyIsOkayToExportEnum(BaseJsonParseObject context, String xGwType, Boolean xGwExportEnumeration, List<Object> enums) {
    // Only an explicit true triggers these checks; null and false return at once.
    if(!Boolean.TRUE.equals(xGwExportEnumeration)) {
      return;
    }

    // The type must begin with "typekey.", as in "typekey.State". The enum warning below is raised
    // independently of this error.
    if(xGwType == null || !xGwType.startsWith("typekey.")) {
      addError(context, "Java.Json.Schema.Validation.ExportEnumerationNotAllowed", context.getJsonPath().toJsonPathString());
    }

    if(_document.validationWarningsAllowed()) {
      if(enums != null) {
        addWarning(context, "Java.Json.Schema.Validation.TypeListExportAndEnum", context.getJsonPath().toJsonPathString());
      }
    }
  }

  /**
   * Loads the set of reserved words that should not be used for property names.
   *
   * The returned set is immutable
   */
  private static Set<String> loadReservedWords() {
    File reservedWordsFile = PLConfigResourceKeys.JSON_SCHEMA_RESERVED_WORDS.getFile();
    if(!reservedWordsFile.exists()) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Could not find the " + PLConfigResourceKeys.JSON_SCHEMA_RESERVED_WORDS.getPath() + " file");
      return Collections.emptySet();
    }

    try {
      String contents = FileUtil.readFile(reservedWordsFile);
      // The file holds one word per line. trim() also strips a trailing '\r', so CRLF files work.
      // Blank lines and lines starting with '#' are dropped, and duplicates collapse into one
      // entry.
      Set<String> words = Arrays.stream(contents.split("\\n")) // break into words
        .map(String::trim)                                        // trim whitespace
        .filter(s -> !s.isEmpty() && !s.startsWith("#"))   // remove empty lines or comments
        .collect(Collectors.toSet());                   // create the set
      return Collections.unmodifiableSet(words);
    } catch (IOException e) {
      // A read failure surfaces as an unchecked exception from the first property-name check.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Validates the list of schemas that the passed in schema extends.
   */
  private void validateExtendedSchemas(@NotNull JsonSchemaDefinitionImpl definition) {
    // Make sure all the extended schemas are valid
    if(definition.getExtendedSchemas().isEmpty()) {
      return;
    }

    // This set collects the properties of the extended schemas already processed. Each later
    // schema's overlap with it is reported under that later schema's name. For example, extending
    // A{x,y} and then B{y,z} reports B with "[y]". Schemas that fail to resolve are not added.
    Set<String> extendedPropertyNames = new HashSet<>();
    for(String extendedSchemaName : definition.getExtendedSchemas()) {
      JsonSchemaDefinitionImpl extendedSchema = validateExtendedSchema(definition, extendedSchemaName);
      if(extendedSchema != null) {

        // make sure none of the properties from any of the extended schema are duplicated
        Sets.SetView<String> duplicateNames = Sets.intersection(extendedPropertyNames, extendedSchema.getNamedProperties().keySet());
        if (!duplicateNames.isEmpty()) {
          addError(definition, "Java.Json.Schema.Validation.ExtendedSchemasHaveDuplicateProperties", definition.getJsonPath().toJsonPathString(), extendedSchemaName, "[" + duplicateNames.stream().collect(Collectors.joining(", ")) + "]");
        }
        extendedPropertyNames.addAll(extendedSchema.getNamedProperties().keySet());
      }
    }

    // Now make sure none of the extended properties are duplicated by any of the properties declared on this schema
    Sets.SetView<String> duplicateNames = Sets.intersection(extendedPropertyNames, definition.getDeclaredProperties().keySet());
    if (!duplicateNames.isEmpty()) {
      addError(definition, "Java.Json.Schema.Validation.PropertyDuplicatesInheritedProperty", definition.getJsonPath().toJsonPathString(), "[" + duplicateNames.stream().collect(Collectors.joining(", ")) + "]");
    }
  }

  /**
   * Validates and returns the schema with the specified name. If validation fails, null is returned and an error is reported
   */
  private JsonSchemaDefinitionImpl validateExtendedSchema(@NotNull JsonSchemaDefinitionImpl definition, @NotNull String extendedSchemaName) {
    markReferenceAsInUse(() -> extendedSchemaName);

    JsonSchemaDefinitionImpl extendedSchema;
    try {
      extendedSchema = _document.resolveDefinitionReference(extendedSchemaName);
    } catch (JsonValidationException e) {
      addError(definition, "Java.Json.Schema.Validation.InvalidExtendedSchema", definition.getJsonPath().toJsonPathString(), e.getMessage());
      return null;
    }

    // An extended schema must not use required, additionalProperties or x-gw-extensions. Each
    // violation is a separate error. The schema is still returned, so the duplicate-property
    // checks still run.
    if(!extendedSchema.getRequiredPropertyNames().isEmpty()) {
      addError(definition, "Java.Json.Schema.Validation.ExtendedSchemaHasIllegalProperty", definition.getJsonPath().toJsonPathString(), extendedSchemaName, "required");
    }
    if(extendedSchema.getDefaultProperty() != null) {
      addError(definition, "Java.Json.Schema.Validation.ExtendedSchemaHasIllegalProperty", definition.getJsonPath().toJsonPathString(), extendedSchemaName, "additionalProperties");
    }
    if(!extendedSchema.getExtensions().keySet().isEmpty()) {
      addError(definition, "Java.Json.Schema.Validation.ExtendedSchemaHasIllegalProperty", definition.getJsonPath().toJsonPathString(), extendedSchemaName, "x-gw-extensions");
    }

    // The path is seeded with the definition's own name, so a chain that returns to it is caught.
    // For example, A extends B and B extends A reports "A -> B -> A".
    ArrayList<String> schemaNames = new ArrayList<>();
    schemaNames.add(definition.getFullyQualifiedName());
    checkForCircularExtension(definition, extendedSchema, schemaNames);
    return extendedSchema;
  }

  /**
   * Recursively digs down through the extended schema to look for schemas that extend (possibly indirectly) back to
   * the original schema
   */
  private void checkForCircularExtension(@NotNull JsonSchemaDefinitionImpl definition, @NotNull JsonSchemaDefinitionImpl extendedSchema, List<String> schemaList) {
    // Any repeated name ends the recursion, so the walk always terminates. This also catches a
    // cycle that does not pass through the original schema (B -> C -> B). The error is still
    // reported on the original definition.
    if(schemaList.contains(extendedSchema.getFullyQualifiedName())) {
      schemaList.add(extendedSchema.getFullyQualifiedName());
      addError(definition, "Java.Json.Schema.Validation.ExtendedSchemaCycle", definition.getJsonPath().toJsonPathString(), schemaList.stream().collect(Collectors.joining(" -> ")));
    } else {
      schemaList.add(extendedSchema.getFullyQualifiedName());

      for(String name : extendedSchema.getExtendedSchemas()) {
        try {
          // Names are resolved through the container of the schema that declares them, not through
          // this document.
          JsonSchemaDefinitionImpl otherSchema = extendedSchema.getContainer().resolveDefinitionReference(name);
          // Each branch gets its own copy of the path, so sibling branches never see each other's
          // names. A diamond (A extends B and C, and both extend D) is therefore not reported as a
          // cycle.
          ArrayList<String> schemaListCopy = new ArrayList<>(schemaList);
          checkForCircularExtension(definition, otherSchema, schemaListCopy);
        } catch (JsonValidationException ignore) {
          // Unresolvable extended schemas are skipped by the cycle check
        }
      }
    }
  }
}
