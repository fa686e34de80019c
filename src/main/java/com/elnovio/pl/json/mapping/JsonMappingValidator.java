/*
 * Checks a JSON mapping document against the JSON schema it targets and records errors and
 * warnings in a JsonValidationResult. The static entry point builds a validator and runs
 * validateMapping. That method loads the target schema, then walks each mapper. For each mapper it
 * resolves the schema definition, checks that the root type resolves, and checks each property's
 * path, predicate and shape (scalar, object, object array, scalar array) against the matching
 * schema property. The additionalProperties entry is checked the same way. When the document
 * allows warnings, schema definitions and properties that no mapper covers become warnings. Import
 * and suppress-warnings checks run last.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.JsonBaseValidator;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaItemsImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.util.TypeUtil;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance is built and used once by validate. It carries the mapping document and result
 * passed to the base constructor, read here as _document.
 */
public class JsonMappingValidator
  extends JsonBaseValidator<JsonMappingImpl>
{
  /**
   * Builds the validator and runs the whole check. All findings go into jsonValidationResult
   * rather than being thrown.
   */
  public static void validate(@NotNull JsonMappingImpl mapping, @NotNull JsonValidationResult jsonValidationResult) {
    new JsonMappingValidator(mapping, jsonValidationResult).validateMapping();
  }

  private JsonMappingValidator(@NotNull JsonMappingImpl mapping, @NotNull JsonValidationResult jsonValidationResult) {
    super(mapping, jsonValidationResult);
  }

  /**
   * If the schema cannot be loaded, targetSchema is null. Schema-dependent checks are then
   * skipped, but each mapper's own expressions are still compiled.
   */
  private void validateMapping() {
    JsonSchemaImpl targetSchema = loadTargetSchema();
    // LinkedHashSet keeps schema declaration order in the warning text. For example, with
    // definitions A, B and C, and mappers for A and C, the warning lists only B's fully qualified
    // name.
    Set<String> unreferencedSchemaDefinitions = new LinkedHashSet<>();
    if (targetSchema != null) {
      unreferencedSchemaDefinitions.addAll(targetSchema.getDefinitions().keySet());
    }

    _document.getTypes().forEach((name, mapper) -> {
      validateMapper(mapper, targetSchema);
      // A mapper with no schemaDefinition name removes null, which matches nothing and leaves the
      // set unchanged.
      unreferencedSchemaDefinitions.remove(mapper.getSchemaDefinitionName());
    });

    if (_document.validationWarningsAllowed() && targetSchema != null && !unreferencedSchemaDefinitions.isEmpty()) {
      addWarning(_document, "Java.Json.Mapping.Validation.MissingMappers",
        _document.getFullyQualifiedName(), unreferencedSchemaDefinitions.stream()
        .map(s -> targetSchema.getDefinitions().get(s).getFullyQualifiedName())
        .collect(Collectors.joining(", ")));
    }

    // Runs after the mapper walk. During that walk, validateMapperProperty has already called
    // markReferenceAsInUse for each referenced mapper type.
    validateImports();
    validateXGwSuppressWarnings();
  }

  /**
   * Returns null on any failure, after recording an error. The caller treats null as "no
   * schema-based checks".
   */
  @Nullable
  private JsonSchemaImpl loadTargetSchema()
  {
    try {
      JsonSchemaWithValidation targetSchemaWithValidation = _document.getTargetSchemaWithValidation();
      JsonSchemaImpl targetSchema = targetSchemaWithValidation.getBase();
      if (targetSchema == null) {
        // processErrors gets two callbacks. The first adds a reasoned error for each issue. The
        // second adds the plain bad-reference error with no reason.
        targetSchemaWithValidation.processErrors(
          issue -> addError(_document, "Java.Json.Mapping.Validation.BadSchemaReferenceWithReason",
            _document.getFullyQualifiedName(), _document.getTargetSchemaName(), issue.localizeMessage()),
          () -> addError(_document, "Java.Json.Mapping.Validation.BadSchemaReference",
            _document.getFullyQualifiedName(), _document.getTargetSchemaName())
        );
      }
      return targetSchema;
    }
    catch (Exception e) {
      // An exception from resolving the schema is reported with its message rather than
      // propagated, so validation of the rest of the document continues.
      addError(_document, "Java.Json.Mapping.Validation.BadSchemaReferenceWithReason",
        _document.getFullyQualifiedName(), _document.getTargetSchemaName(), e.getMessage());
      return null;
    }
  }

  /**
   * Hook for the base import check. The warning is placed at every location where the unused alias
   * appears.
   */
  @Override
  protected void addUnusedImportWarning(@NotNull String alias, @NotNull List<JsonLocation> aliasLocations) {
    addWarning(aliasLocations, "Java.Json.Mapping.Validation.ImportUnused", _document.getFullyQualifiedName(), alias);
  }

  /**
   * Hook for the base import check when an imported schema cannot be loaded. The error carries the
   * exception message as its reason.
   */
  @Override
  protected void addBadImportError(@NotNull String alias, @NotNull List<JsonLocation> aliasLocations, @NotNull String schemaName, @NotNull RuntimeException e) {
    addError(aliasLocations, "Java.Json.Mapping.Validation.BadImportWithReason", schemaName, _document.getFullyQualifiedName(), alias, e.getMessage());
  }

  /**
   * The definition and the root check are resolved once, up front, because every property of the
   * mapper needs both. A null definition or a false root flag switches off the dependent checks
   * for each property instead of aborting the mapper.
   */
  private void validateMapper(@NotNull JsonMapperImpl mapper, @Nullable JsonSchemaImpl targetSchema)
  {
    JsonSchemaDefinitionImpl targetSchemaDefinition = validateTargetSchemaDefinition(mapper, targetSchema);
    boolean rootTypeValid = validateRootType(mapper);

    mapper.getProperties().forEach((name, property) -> validateProperty(property, targetSchemaDefinition, rootTypeValid));

    if(mapper.getAdditionalPropertiesProperty() != null)
      validateAdditionalProperties(mapper.getAdditionalPropertiesProperty(), targetSchemaDefinition, rootTypeValid);

    if (_document.validationWarningsAllowed() && targetSchemaDefinition != null) {
      // The set starts with the schema definition's named properties, and each mapper property
      // name is removed. For example, schema properties id, name and email with mapper properties
      // id and name leave email, which is warned about by its fully qualified name.
      Set<String> unreferencedSchemaDefinitionPropertyNames = new LinkedHashSet<>(targetSchemaDefinition.getNamedProperties().keySet());
      mapper.getProperties().forEach((name, property) -> unreferencedSchemaDefinitionPropertyNames.remove(name));

      if (!unreferencedSchemaDefinitionPropertyNames.isEmpty()) {
        addWarning(mapper, "Java.Json.Mapping.Validation.MapperMissingProperties",
          mapper.getJsonPath().toJsonPathString(), unreferencedSchemaDefinitionPropertyNames.stream()
          .map(s -> targetSchemaDefinition.getNamedProperties().get(s).getFullyQualifiedName())
          .collect(Collectors.joining(", ")));
      }
    }
  }

  /**
   * A null target schema returns null with no new error, because loadTargetSchema has already
   * reported it.
   */
  @Nullable
  private JsonSchemaDefinitionImpl validateTargetSchemaDefinition(@NotNull JsonMapperImpl mapper, @Nullable JsonSchemaImpl targetSchema) {
    if (targetSchema == null) {
      return null;
    }

    if (mapper.getSchemaDefinitionName() == null) {
      addError(mapper, "Java.Json.Mapping.Validation.RequiredProperty", mapper.getJsonPath().toJsonPathString(), "schemaDefinition");
      return null;
    }

    // A failed definition lookup is reported with the schema's fully qualified name and the
    // exception message, then treated as unresolved.
    try {
      return mapper.getSchemaDefinition();
    }
    catch (Exception e) {
      addError(mapper, "Java.Json.Mapping.Validation.BadSchemaDefinitionReference",
        mapper.getJsonPath().toJsonPathString(), targetSchema.getFullyQualifiedName(), e.getMessage());
      return null;
    }
  }

  /**
   * The root is required and must resolve through TypeSystem.getByFullName. Any exception from the
   * lookup becomes InvalidRootType. The boolean result decides whether path and predicate
   * expressions are compiled at all.
   */
  private boolean validateRootType(@NotNull JsonMapperImpl mapper) {
    if (mapper.getRoot() == null) {
      addError(mapper, "Java.Json.Mapping.Validation.RequiredProperty", mapper.getJsonPath().toJsonPathString(), "root");
      return false;
    }

    try {
      TypeSystem.getByFullName(mapper.getRoot());
      return true;
    }
    catch (Exception e) {
      addError(mapper, "Java.Json.Mapping.Validation.InvalidRootType", mapper.getJsonPath().toJsonPathString(), mapper.getRoot());
      return false;
    }
  }

  /**
   * A missing path stops all further checks for the property. Otherwise the path and predicate are
   * compiled even without a schema definition, and the shape checks run only when a schema
   * property was found. The shape tests run in the order scalar, object, object array, scalar
   * array. A property matching none of them throws IllegalStateException instead of being
   * reported.
   */
  private void validateProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @Nullable JsonSchemaDefinitionImpl schemaDefinition, boolean rootTypeIsValid) {
    if (mappingProperty.getPath() == null) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.RequiredProperty", mappingProperty.getJsonPath().toJsonPathString(), "path");
      return;
    }

    JsonSchemaPropertyImpl schemaProperty = schemaDefinition != null ? validateSchemaProperty(mappingProperty, schemaDefinition) : null;
    // A null result here means the type is unknown, either because the root was invalid or because
    // compilation failed. Each shape check below then skips its type comparisons.
    IType expressionType = validatePathExpressionCompiles(mappingProperty, rootTypeIsValid);
    validatePredicateExpression(mappingProperty, rootTypeIsValid);

    if(schemaProperty == null)
      return;

    if (schemaProperty.isScalar()) {
      validateScalarProperty(mappingProperty, schemaProperty, expressionType);
    }
    else if (schemaProperty.isObject()) {
      validateObjectProperty(mappingProperty, schemaProperty, expressionType);
    }
    else if (schemaProperty.isObjectArray()) {
      validateObjectArrayProperty(mappingProperty, schemaProperty, expressionType);
    }
    else if (schemaProperty.isScalarArray()) {
      validateScalarArrayProperty(mappingProperty, schemaProperty, expressionType);
    }
    else {
      throw new IllegalStateException("Unexpected schema property " + schemaProperty.getName() + " that was not a scalar, object, scalar array, or object array");
    }
  }

  @Nullable
  private JsonSchemaPropertyImpl validateSchemaProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaDefinitionImpl schemaDefinition) {
    // A null result is reported as an unknown property of this schema definition and ends the
    // shape checks in validateProperty.
    JsonSchemaPropertyImpl schemaProperty = schemaDefinition.getPropertyOrDefault(mappingProperty.getName());
    if (schemaProperty == null) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.BadSchemaPropertyReference", mappingProperty.getJsonPath().toJsonPathString(), schemaDefinition.getFullyQualifiedName());
    }
    return schemaProperty;
  }

  /**
   * The expression is compiled against a symbol table built from the property's container type.
   * This is skipped when the root type is invalid. Both the skip and a compile failure return
   * null, but only the failure adds BadPathExpression.
   */
  @Nullable
  private IType validatePathExpressionCompiles(@NotNull JsonMappingPropertyImpl mappingProperty, boolean rootTypeIsValid)
  {
    if(rootTypeIsValid) {
      ISymbolTable symbols = mappingProperty.getContainerType().createSymbolTable(null);
      try {
        return mappingProperty.getPathExpressionIType(symbols);
      }
      catch (Exception e) {
        addError(mappingProperty, "Java.Json.Mapping.Validation.BadPathExpression", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), e.getMessage());
        return null;
      }
    }
    return null;
  }

  /**
   * The predicate is optional. When present, it must compile to exactly Boolean or boolean. Any
   * other type is reported with its name, and a compile failure is reported with the exception
   * message.
   */
  private void validatePredicateExpression(@NotNull JsonMappingPropertyImpl mappingProperty, boolean rootTypeIsValid)
  {
    if(rootTypeIsValid && mappingProperty.getPredicate() != null) {
      ISymbolTable symbols = mappingProperty.getContainerType().createSymbolTable(null);
      try {
        IType predicateType = mappingProperty.getPredicateExpressionIType(symbols);
        if(!predicateType.equals(JavaTypes.BOOLEAN()) && !predicateType.equals(JavaTypes.pBOOLEAN()))
          addError(mappingProperty, "Java.Json.Mapping.Validation.NonBooleanPredicateExpression", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPredicate(), predicateType.getName());
      }
      catch (Exception e) {
        addError(mappingProperty, "Java.Json.Mapping.Validation.BadPredicateExpression", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPredicate(), e.getMessage());
      }
    }
  }

  /**
   * A mapper reference on a scalar is reported, but checking continues so the path type is still
   * examined.
   */
  private void validateScalarProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    if (mappingProperty.getReferencedTypeString() != null) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.MapperOnScalarProperty", mappingProperty.getJsonPath().toJsonPathString());
    }

    if (expressionType == null) {
      return;
    }

    // Iterables and arrays count as non-scalar, except byte arrays. For example, String[] and
    // List<String> are rejected, while byte[] goes on to the converter check.
    if((expressionType.isArray() && !JavaTypes.pBYTE().equals(expressionType.getComponentType())) || TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.NotAScalarProperty",
        mappingProperty.getJsonPath().toJsonPathString(), errantPathPropertyName(mappingProperty), errantPathValue(mappingProperty), expressionType.getName());
      return;
    }

    // For a scalar, the element type and the whole expression type are the same type.
    validateFormattedJsonTypesMatch(mappingProperty, schemaProperty, schemaProperty.getFormattedType(), expressionType, expressionType);
  }

  /**
   * Compares the schema's formatted JSON type with a Java type through a converter. When there is
   * no formatted type, nothing is checked.
   */
  private void validateFormattedJsonTypesMatch(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty,
                                               @Nullable FormattedJsonType componentJsonType, @Nullable IType componentType, @NotNull IType expressionType) {
    if (componentJsonType == null) {
      return;
    }

    JsonDataConverter dataConverter = null;
    try {
      // If the factory rejects the JSON type, the error is recorded and dataConverter stays null.
      // This skips the mismatch check below, so one bad type yields a single error.
      dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(componentJsonType);
    }
    catch (JsonValidationException e) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.InvalidPropertyType", mappingProperty.getJsonPath().toJsonPathString(), e.getMessage());
    }

    // Only componentType is tested, but the message names expressionType. For a scalar array such
    // as List<Integer>, the element type Integer is tested and List<Integer> is reported.
    if(dataConverter != null && !dataConverter.canAcceptType(componentType)) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.JsonTypeMismatch",
        mappingProperty.getJsonPath().toJsonPathString(), expressionType.getName(), schemaProperty.getName(), componentJsonType.toString());
    }
  }

  /**
   * A usable nested mapper is required first. Type checks then run only when the schema property
   * references a definition and validateMapperRefMatchesSchemaRef returns false, meaning the
   * references agree.
   */
  private void validateObjectProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    JsonMapperImpl nestedMapper = validateMapperProperty(mappingProperty);
    if(nestedMapper == null) {
      return;
    }

    JsonSchemaDefinitionImpl referencedType = schemaProperty.getReferencedDefinition();
    if(referencedType != null && !validateMapperRefMatchesSchemaRef(mappingProperty, nestedMapper, referencedType)) {
      if(expressionType == null) {
        return;
      }

      // An object property needs a single value, so an array or Iterable expression is reported as
      // NotAnObjectProperty.
      if(!expressionType.isArray() && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
        IType nestedMapperTypeRootIType = TypeSystem.getByFullNameIfValid(nestedMapper.getRoot());
        // The nested mapper's root must be assignable from the expression type. For example, a
        // root type that is a supertype of the path's type passes. An unresolvable root, where
        // getByFullNameIfValid returns null, skips the check.
        if (nestedMapperTypeRootIType != null && !TypeUtil.isNominallyOrStructurallyAssignable(nestedMapperTypeRootIType, expressionType)) {
          addError(mappingProperty, "Java.Json.Mapping.Validation.MapperRootMismatch",
          mappingProperty.getJsonPath().toJsonPathString(), errantPathPropertyName(mappingProperty), errantPathValue(mappingProperty), expressionType.getName(),
            mappingProperty.getReferencedTypeString(), nestedMapperTypeRootIType.getName());
        }
      }
      else {
        addError(mappingProperty, "Java.Json.Mapping.Validation.NotAnObjectProperty",
          mappingProperty.getJsonPath().toJsonPathString(), errantPathPropertyName(mappingProperty), errantPathValue(mappingProperty), expressionType.getName());
      }
    }
  }

  /**
   * Names the mapping field to blame in messages. This is propertyValue whenever that expression
   * is set, and path otherwise.
   */
  private String errantPathPropertyName(JsonMappingPropertyImpl mappingProperty) {
    return mappingProperty.getPropertyValue() == null ? "path" : "propertyValue";
  }

  /**
   * Returns the text of the same field chosen by errantPathPropertyName, so the two always
   * describe one expression.
   */
  private String errantPathValue(JsonMappingPropertyImpl mappingProperty) {
    return mappingProperty.getPropertyValue() == null ? mappingProperty.getPath() : mappingProperty.getPropertyValue();
  }

  @Nullable
  private JsonMapperImpl validateMapperProperty(@NotNull JsonMappingPropertyImpl mappingProperty)
  {
    // The reference is marked in use before resolution is attempted, so it is marked even when
    // resolution fails below.
    markReferenceAsInUse(mappingProperty::getReferencedTypeString);

    try {
      return mappingProperty.getRequiredReferencedMapper();
    }
    catch (Exception e) {
      // A named reference that fails gives BadMapperReference with the reason. With no reference
      // at all, the property is reported as missing a required mapper.
      String referencedTypeString = mappingProperty.getReferencedTypeString();
      if(referencedTypeString != null) {
        addError(mappingProperty, "Java.Json.Mapping.Validation.BadMapperReference", mappingProperty.getJsonPath().toJsonPathString(), referencedTypeString, e.getMessage());
      }
      else {
        addError(mappingProperty, "Java.Json.Mapping.Validation.MissingRequiredMapper", mappingProperty.getJsonPath().toJsonPathString());
      }
      return null;
    }
  }

  // Returns true if the references do not match or the nested mapper's schema definition cannot be resolved.
  private boolean validateMapperRefMatchesSchemaRef(@NotNull JsonMappingPropertyImpl mappingProperty,
  @NotNull JsonMapperImpl nestedMapper, @NotNull JsonSchemaDefinitionImpl schemaPropertyReferencedType) {
    JsonSchemaDefinitionImpl nestedMapperSchemaDefinition;
    try {
      nestedMapperSchemaDefinition = nestedMapper.getSchemaDefinition();
    }
    catch (RuntimeException e) {
      return true; // schema definition not found error will be emitted elsewhere
    }

    // Definitions are compared by short name first. A short-name mismatch is an error and returns
    // true, which stops the caller's type checks.
    String nestedMapperSchemaDefinitionName = nestedMapperSchemaDefinition.getName();

    if (!nestedMapperSchemaDefinitionName.contentEquals(schemaPropertyReferencedType.getName())) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.MapperRefMismatch",
        mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getReferencedTypeString(), nestedMapperSchemaDefinitionName, schemaPropertyReferencedType.getName());
      return true;
    }

    String nestedMapperSchemaDefinitionFQN = nestedMapperSchemaDefinition.getFullyQualifiedName();
    String schemaPropertyReferencedTypeFQN = schemaPropertyReferencedType.getFullyQualifiedName();
    // Equal short names with different fully qualified names, such as two schemas that both define
    // Address, only produce a warning. The method still returns false, so the caller goes on to
    // its type checks.
    if (_document.validationWarningsAllowed() && !nestedMapperSchemaDefinitionFQN.contentEquals(schemaPropertyReferencedTypeFQN)) {
      addWarning(mappingProperty, "Java.Json.Mapping.Validation.MapperRefPossibleMismatch",
        mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getReferencedTypeString(), nestedMapperSchemaDefinitionFQN, schemaPropertyReferencedTypeFQN);
    }
    return false;
  }

  /**
   * Works like validateObjectProperty, except that the expression must be a collection and each of
   * its elements is compared with the nested mapper's root.
   */
  private void validateObjectArrayProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    JsonMapperImpl nestedMapper = validateMapperProperty(mappingProperty);
    if(nestedMapper == null) {
      return;
    }

    JsonSchemaItemsImpl items = schemaProperty.getItems();
    // When the schema property has no items or its items reference no definition, the mapper
    // reference is resolved but no type checks follow.
    JsonSchemaDefinitionImpl referencedType = items == null ? null : items.getReferencedDefinition();
    if(referencedType != null && !validateMapperRefMatchesSchemaRef(mappingProperty, nestedMapper, referencedType)) {
      if(expressionType == null) {
        return;
      }

      if(!expressionType.isArray() && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
        addError(mappingProperty, "Java.Json.Mapping.Validation.NotAnArrayProperty",
          mappingProperty.getJsonPath().toJsonPathString(), errantPathPropertyName(mappingProperty), errantPathValue(mappingProperty), expressionType.getName());
      }
      else {
        // The element type comes from getComponentType. For example, List<Person> gives Person,
        // which must then be assignable to the nested mapper's root. A raw Iterable gives null,
        // and the check is skipped.
        IType componentType = getComponentType(expressionType);
        IType nestedMapperTypeRootIType = TypeSystem.getByFullNameIfValid(nestedMapper.getRoot());
        if (nestedMapperTypeRootIType != null && componentType != null && !TypeUtil.isNominallyOrStructurallyAssignable(nestedMapperTypeRootIType, componentType)) {
          addError(mappingProperty, "Java.Json.Mapping.Validation.MapperRootMismatch",
            mappingProperty.getJsonPath().toJsonPathString(), errantPathPropertyName(mappingProperty), errantPathValue(mappingProperty), expressionType.getName(),
            mappingProperty.getReferencedTypeString(), nestedMapperTypeRootIType.getName());
        }
      }
    }
  }

  /**
   * A scalar array needs an array or Iterable path, and its elements are checked against the
   * items' formatted type.
   */
  private void validateScalarArrayProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    if (mappingProperty.getReferencedTypeString() != null) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.MapperOnScalarProperty", mappingProperty.getJsonPath().toJsonPathString());
    }

    if (expressionType == null) {
      return;
    }

    if(!expressionType.isArray() && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
      addError(mappingProperty, "Java.Json.Mapping.Validation.NotAnArrayProperty",
        mappingProperty.getJsonPath().toJsonPathString(), errantPathPropertyName(mappingProperty), errantPathValue(mappingProperty), expressionType.getName());
      return;
    }

    // A raw Iterable has no known element type, so no element check can run.
    IType componentType = getComponentType(expressionType);
    if(componentType == null) {
      return;
    }

    // Schema items are required for a scalar array property. Their absence throws
    // IllegalStateException rather than producing a validation error.
    JsonSchemaItemsImpl items = schemaProperty.getItems();
    if (items == null) {
      throw new IllegalStateException("Unexpected schema scalar array property " + schemaProperty.getName() + " that does not have items");
    }

    validateFormattedJsonTypesMatch(mappingProperty, schemaProperty, items.getFormattedType(), componentType, expressionType);
  }

  /**
   * Resolves the element type of a collection expression. An array gives its component type, for
   * example String[] gives String. A parameterized Iterable gives its first type parameter, for
   * example List<Long> gives Long. A raw Iterable or a non-collection type gives null.
   */
  @Nullable
  private IType getComponentType(@NotNull IType expressionType) {
    if (expressionType.isArray()) {
      return expressionType.getComponentType();
    }
    else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType) && expressionType.isParameterizedType()) {
      return expressionType.getTypeParameters()[0];
    }
    return null;
  }

  /**
   * Checks the mapping entry that turns each element of a collection into an extra JSON property.
   * Each element is given a String key from propertyKey and a value from propertyValue, or the
   * element itself when propertyValue is absent. The value's type is then checked against the
   * schema's default property, using the same shape dispatch as validateProperty.
   */
  private void validateAdditionalProperties(@NotNull JsonMappingPropertyImpl additionalPropertiesProperty, @Nullable JsonSchemaDefinitionImpl schemaDefinition, boolean rootTypeIsValid) {
    JsonSchemaPropertyImpl schemaProperty = null;
    if(schemaDefinition != null) {
      schemaProperty = schemaDefinition.getDefaultProperty();
      if(schemaProperty == null) {
        // The error is recorded, but the checks carry on with schemaProperty null, so the
        // expressions are still compiled and checked.
        addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.NoAdditionalPropertiesInSchema", additionalPropertiesProperty.getJsonPath().toJsonPathString(), schemaDefinition.getFullyQualifiedName());
      }
    }

    if (additionalPropertiesProperty.getPath() == null) {
      addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.RequiredProperty", additionalPropertiesProperty.getJsonPath().toJsonPathString(), "path");
      return;
    }

    IType pathExpressionType = validatePathExpressionCompiles(additionalPropertiesProperty, rootTypeIsValid);
    validatePredicateExpression(additionalPropertiesProperty, rootTypeIsValid);
    if(pathExpressionType == null) {
      return;
    }

    // Unlike ordinary properties, the path here must produce a collection, because its elements
    // are what get mapped.
    if(!pathExpressionType.isArray() && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), pathExpressionType)) {
      addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.AdditionalPropertiesPathIsNotAnArray",
        additionalPropertiesProperty.getJsonPath().toJsonPathString(), additionalPropertiesProperty.getPath(), pathExpressionType.getName());
      return;
    }

    IType pathComponentType = getComponentType(pathExpressionType);
    if(pathComponentType == null) {
      // For a raw Iterable the element type is unknown, so Object is used as the fallback value
      // type.
      pathComponentType = JavaTypes.OBJECT();
    }

    validatePropertyKeyExpression(additionalPropertiesProperty);
    // Either the element type or the type of the compiled propertyValue expression. Null means the
    // propertyValue expression failed to compile.
    IType valueType = validatePropertyValueExpression(additionalPropertiesProperty, pathComponentType);

    // Without a known value type or a default schema property, there is nothing left to compare,
    // and any earlier errors stand.
    if(valueType == null || (schemaProperty == null)) {
      return;
    }

    if (schemaProperty.isScalar()) {
      validateScalarProperty(additionalPropertiesProperty, schemaProperty, valueType);
    }
    else if (schemaProperty.isObject()) {
      validateObjectProperty(additionalPropertiesProperty, schemaProperty, valueType);
    }
    else if (schemaProperty.isObjectArray()) {
      validateObjectArrayProperty(additionalPropertiesProperty, schemaProperty, valueType);
    }
    else if (schemaProperty.isScalarArray()) {
      validateScalarArrayProperty(additionalPropertiesProperty, schemaProperty, valueType);
    }
    else {
      throw new IllegalStateException("Unexpected schema property " + schemaProperty.getName() + " that was not a scalar, object, scalar array, or object array");
    }
  }

  /**
   * propertyKey is required. It is compiled against the container type's symbol table and must
   * produce a type assignable to String.
   */
  private void validatePropertyKeyExpression(@NotNull JsonMappingPropertyImpl additionalPropertiesProperty) {
    if (additionalPropertiesProperty.getPropertyKey() == null) {
      addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.RequiredProperty", additionalPropertiesProperty.getJsonPath().toJsonPathString(), "propertyKey");
      return;
    }

    ISymbolTable symbols = additionalPropertiesProperty.getContainerType().createSymbolTable(null);

    try {
      IType propertyKeyType = additionalPropertiesProperty.getPropertyKeyExpressionIType(symbols);
      if(!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.STRING(), propertyKeyType)) {
        addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.NonStringPropertyKeyExpression",
          additionalPropertiesProperty.getJsonPath().toJsonPathString(), "propertyKey", additionalPropertiesProperty.getPropertyKey(), propertyKeyType.getName());
      }
    }
    catch (Exception e) {
      addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.BadExpression", additionalPropertiesProperty.getJsonPath().toJsonPathString(),
        "propertyKey", additionalPropertiesProperty.getPropertyKey(), e.getMessage());
    }
  }

  /**
   * With no propertyValue, the path's element type is the value type. Otherwise the compiled
   * expression's type is returned, or null after a BadExpression error.
   */
  private IType validatePropertyValueExpression(@NotNull JsonMappingPropertyImpl additionalPropertiesProperty, IType pathComponentType)
  {
    if(additionalPropertiesProperty.getPropertyValue() == null) {
      return pathComponentType;
    }

    ISymbolTable symbols = additionalPropertiesProperty.getContainerType().createSymbolTable(null);
    IType propertyValueType;

    try {
      propertyValueType = additionalPropertiesProperty.getPropertyValueExpressionIType(symbols);
    }
    catch (Exception e) {
      addError(additionalPropertiesProperty, "Java.Json.Mapping.Validation.BadExpression", additionalPropertiesProperty.getJsonPath().toJsonPathString(),
        "propertyValue", additionalPropertiesProperty.getPropertyValue(), e.getMessage());
      return null;
    }

    return propertyValueType;
  }
}
