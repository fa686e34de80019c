/*
 * Validates a JSON mapping document against the schema it targets, recording problems through
 * addError and addWarning instead of throwing. The static entry point builds a one-shot validator,
 * which loads the target schema, checks each mapper in the document and then checks imports. For
 * each mapper it resolves the schema definition and root type, then checks every property: path
 * and predicate expressions are compiled against the property's container type, and the resulting
 * type is matched against whether the schema property is a scalar, object, object array or scalar
 * array. Schema definitions and schema properties that no mapper covers are reported as warnings.
 * A step that fails returns null or false, and later steps skip their checks on that value rather
 * than report the same problem again.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.JsonBaseValidator;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;

import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.util.TypeUtil;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonMappingValidator extends JsonBaseValidator<JsonMappingImpl> {
  /**
   * The constructor is private, so each validation goes through here with a fresh instance that
   * writes into the caller's result.
   */
  public static void validate(@NotNull JsonMappingImpl mapping, @NotNull JsonValidationResult jsonValidationResult) {
    new JsonMappingValidator(mapping, jsonValidationResult).validateMapping();
  }

  private JsonMappingValidator(@NotNull JsonMappingImpl mapping, @NotNull JsonValidationResult jsonValidationResult) {
    super(mapping, jsonValidationResult);
  }

  /**
   * The schema is loaded first so every mapper can be checked against it. If it cannot be loaded,
   * the mapper checks still run but skip all schema comparisons, and no missing-mapper warning is
   * raised.
   */
  private void validateMapping() {
    JsonSchemaImpl targetSchema = loadTargetSchema();

    // Starts with every definition name and loses each one a mapper claims, so what remains has no
    // mapper. For example, definitions {A, B, C} with mappers naming A and C leave {B}, and the
    // warning lists B's fully qualified name. The linked set keeps the definitions' key order in
    // that list.
    final Set<String> unreferencedSchemaDefinitions = new LinkedHashSet<>();
    if(targetSchema != null) {
      unreferencedSchemaDefinitions.addAll(targetSchema.getDefinitions().keySet());
    }

    _document.getTypes().forEach((name, mapper) -> {
      validateMapper(mapper, targetSchema);
      // A mapper with no schema definition name removes nothing here; it gets its own
      // RequiredProperty error in validateTargetSchemaDefinition.
      unreferencedSchemaDefinitions.remove(mapper.getSchemaDefinitionName());
    });
    if(targetSchema != null && !unreferencedSchemaDefinitions.isEmpty()) {
      addWarning(_document.getLocation(), "Java.Json.Mapping.Validation.MissingMappers", _document.getFullyQualifiedName(), unreferencedSchemaDefinitions.stream().map(s -> targetSchema.getDefinitions().get(s).getFullyQualifiedName()).collect(Collectors.joining(", ")));
    }

    // Runs after the mapper loop, and that loop is where markReferenceAsInUse is called for object
    // and object-array properties.
    validateImports();   
  }

  @Nullable
  private JsonSchemaImpl loadTargetSchema() {
    try {
      JsonSchemaWithValidation targetSchemaWithValidation = _document.getTargetSchemaWithValidation();
      JsonSchemaImpl targetSchema = targetSchemaWithValidation.getBase();
      if(targetSchema == null) {
        targetSchemaWithValidation.processErrors(i -> addError(_document.getLocation(), "Java.Json.Mapping.Validation.BadSchemaReferenceWithReason", _document.getFullyQualifiedName(), _document.getTargetSchemaName(), i.localizeMessage()), () -> {
          addError(_document.getLocation(), "Java.Json.Mapping.Validation.BadSchemaReference", _document.getFullyQualifiedName(), _document.getTargetSchemaName());
        });
      }
      return targetSchema;
    } catch (Exception e) {
      addError(_document.getLocation(), "Java.Json.Mapping.Validation.BadSchemaReferenceWithReason", _document.getFullyQualifiedName(), _document.getTargetSchemaName(), e.getMessage());
      return null;
    }
  }

  @Override
  protected void addUnusedImportWarning(String alias) {
    addWarning(_document.getLocation(), "Java.Json.Mapping.Validation.ImportUnused", _document.getFullyQualifiedName(), alias);
  }

  @Override
  protected void addBadImportError(String alias, String schemaName, RuntimeException e) {
    addError(_document.getLocation(), "Java.Json.Mapping.Validation.BadImportWithReason", schemaName, _document.getFullyQualifiedName(), alias, e.getMessage());
  }

  /**
   * The root type result is computed once and shared by every property, so a bad root stops each
   * property from compiling its path and predicate expressions. The missing-properties warning
   * uses the same subtraction as the missing-mapper warning. For example, a definition with id,
   * name and tags, mapped only for id and name, warns about tags.
   */
  private void validateMapper(@NotNull JsonMapperImpl mapper, @Nullable JsonSchemaImpl targetSchema) {
    JsonSchemaDefinitionImpl targetSchemaDefinition = validateTargetSchemaDefinition(mapper, targetSchema);

    boolean rootTypeValid = validateRootType(mapper);

    mapper.getProperties().forEach( (name, property) -> validateProperty(property, targetSchemaDefinition, rootTypeValid));

    if(targetSchemaDefinition != null) {
      final Set<String> unreferencedSchemaDefinitionPropertyNames = new LinkedHashSet<>(targetSchemaDefinition.getNamedProperties().keySet());
      mapper.getProperties().forEach( (name, property) -> unreferencedSchemaDefinitionPropertyNames.remove(name));
      if (!unreferencedSchemaDefinitionPropertyNames.isEmpty()) {
        addWarning(mapper.getLocation(), "Java.Json.Mapping.Validation.MapperMissingProperties", mapper.getJsonPath().toJsonPathString(),
                   unreferencedSchemaDefinitionPropertyNames.stream().map(s -> targetSchemaDefinition.getNamedProperties().get(s).getFullyQualifiedName()).collect(Collectors.joining(", ")));
      }
    }
  }

  @Nullable
  private JsonSchemaDefinitionImpl validateTargetSchemaDefinition(@NotNull JsonMapperImpl mapper, @Nullable JsonSchemaImpl targetSchema) {
    if(targetSchema == null) {
      return null;
    }
    else if(mapper.getSchemaDefinitionName() == null) {
      addError(mapper.getLocation(), "Java.Json.Mapping.Validation.RequiredProperty", mapper.getJsonPath().toJsonPathString(), "schemaDefinition");
      return null;
    }
    else {
      try {
        return mapper.getSchemaDefinition();
      } catch (Exception e) {
        addError(mapper.getLocation(), "Java.Json.Mapping.Validation.BadSchemaDefinitionReference", mapper.getJsonPath().toJsonPathString(), targetSchema.getFullyQualifiedName(), e.getMessage());
        return null;
      }
    }
  }

  /**
   * The type lookup is only a check and its result is discarded. Any exception means the root name
   * is not a known type.
   */
  private boolean validateRootType(@NotNull JsonMapperImpl mapper) {
    if(mapper.getRoot() == null) {
      addError(mapper.getLocation(), "Java.Json.Mapping.Validation.RequiredProperty", mapper.getJsonPath().toJsonPathString(), "root");
      return false;
    }
    else {
      try {
        TypeSystem.getByFullName(mapper.getRoot());
        return true;
      }
      catch (Exception e) {
        addError(mapper.getLocation(), "Java.Json.Mapping.Validation.InvalidRootType", mapper.getJsonPath().toJsonPathString(), mapper.getRoot());
        return false;
      }
    }
  }

  /**
   * A missing path stops everything for the property. Otherwise the schema lookup, the path
   * compile and the predicate check all run independently, so one property can report several
   * errors. The type checks below need both the schema property and, for most of them, the
   * compiled expression type.
   */
  private void validateProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @Nullable JsonSchemaDefinitionImpl schemaDefinition, boolean rootTypeIsValid) {
    if(mappingProperty.getPath() == null) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.RequiredProperty", mappingProperty.getJsonPath().toJsonPathString(), "path");
      return;
    }

    JsonSchemaPropertyImpl schemaProperty = schemaDefinition != null ? validateSchemaProperty(mappingProperty, schemaDefinition) : null;
    IType expressionType = validatePathExpressionCompiles(mappingProperty, rootTypeIsValid);
    validatePredicateExpression(mappingProperty, rootTypeIsValid);

    // If we don't have a schema property, we can't safely do any more validation
    if(schemaProperty == null) {
      return;
    }

    if(schemaProperty.isScalar()) {
      validateScalarProperty(mappingProperty, schemaProperty, expressionType);
    }
    else if(schemaProperty.isObject()) {
      validateObjectProperty(mappingProperty, schemaProperty, expressionType);
    }
    else if(schemaProperty.isObjectArray()) {
      validateObjectArrayProperty(mappingProperty, schemaProperty, expressionType);
    }
    else if(schemaProperty.isScalarArray()) {
      validateScalarArrayProperty(mappingProperty, schemaProperty, expressionType);
    }
    else {
      // The four kinds are treated as covering every schema property. Anything else is a program
      // error, thrown rather than recorded.
      throw new IllegalStateException("Unexpected schema property " + schemaProperty.getName() + " that was not a scalar, object, scalar array, or object array");
    }
  }

  @Nullable
  private JsonSchemaPropertyImpl validateSchemaProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaDefinitionImpl schemaDefinition) {
    // A null result means the definition has no property with this name and no default to fall
    // back on, which is reported as an error.
    JsonSchemaPropertyImpl schemaProperty = schemaDefinition.getPropertyOrDefault(mappingProperty.getName());
    if(schemaProperty == null) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.BadSchemaPropertyReference", mappingProperty.getJsonPath().toJsonPathString(), schemaDefinition.getFullyQualifiedName());
    }
    return schemaProperty;
  }

  @Nullable
  private IType validatePathExpressionCompiles(@NotNull JsonMappingPropertyImpl mappingProperty, boolean rootTypeIsValid) {
    if(rootTypeIsValid) {
      ISymbolTable symbols = mappingProperty.getContainerType().createSymbolTable(null);
      try {
        return mappingProperty.getPathExpressionIType(symbols);
      } catch (Exception e) {
        addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.BadPathExpression", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), e.getMessage());
      }
    }
    return null;
  }

  private void validatePredicateExpression(@NotNull JsonMappingPropertyImpl mappingProperty, boolean rootTypeIsValid) {
    // A predicate is optional, and when the root type is invalid it is not compiled at all.
    if(rootTypeIsValid && mappingProperty.getPredicate() != null) {
      ISymbolTable symbols = mappingProperty.getContainerType().createSymbolTable(null);
      try {
        IType predicateType = mappingProperty.getPredicateExpressionIType(symbols);
        // Both the boxed Boolean and the primitive boolean are accepted. For example, an
        // expression of type String produces NonBooleanPredicateExpression naming String.
        if(!predicateType.equals(JavaTypes.BOOLEAN()) && !predicateType.equals(JavaTypes.pBOOLEAN())) {
          addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.NonBooleanPredicateExpression", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPredicate(), predicateType.getName());
        }
      }
      catch(Exception e) {
        addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.BadPredicateExpression", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPredicate(), e.getMessage());
      }
    }
  }

  private void validateScalarProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    // Validate there is no mapper reference
    if(mappingProperty.getReferencedTypeString() != null) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MapperOnScalarProperty", mappingProperty.getJsonPath().toJsonPathString());
    }

    // Validate the property type is not an array or iterable type
    if(expressionType == null) {
      return;
    }
    // Arrays and anything assignable to Iterable are rejected for a scalar. For example, a
    // List<String> path produces NotAScalarProperty.
    if(expressionType.isArray() || TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.NotAScalarProperty", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), expressionType.getName());
      return;
    }

    // Validate the property type is acceptable
    validateFormattedJsonTypesMatch(mappingProperty, schemaProperty, schemaProperty.getFormattedType(), expressionType, expressionType);
  }

  /**
   * componentType is what the converter must accept, while expressionType is only used in the
   * error text. A null JSON type means there is nothing to compare against. If the converter
   * factory throws, it is reported as InvalidPropertyType and the acceptance check is skipped.
   */
  private void validateFormattedJsonTypesMatch(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable FormattedJsonType componentJsonType, @Nullable IType componentType, @NotNull IType expressionType) {
    if(componentJsonType == null) {
      return;
    }
    JsonDataConverter dataConverter = null;
    try {
      dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(componentJsonType);
    }
    catch (JsonValidationException e) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.InvalidPropertyType", mappingProperty.getJsonPath().toJsonPathString(), e.getMessage());
    }

    // If we could not create a data converter, just exit
    if(dataConverter == null) {
      return;
    }

    if(!dataConverter.canAcceptType(componentType)) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.JsonTypeMismatch", mappingProperty.getJsonPath().toJsonPathString(), expressionType.getName(), schemaProperty.getName(), componentJsonType.toString());
    }
  }

  private void validateObjectProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    // Resolving the nested mapper also marks its reference as used, so an unresolvable reference
    // is not also reported as an unused import.
    JsonMapperImpl nestedMapper = validateMapperProperty(mappingProperty);

    // If we have no valid mapper, we can't do more validation
    if (nestedMapper == null) {
      return;
    }
    JsonSchemaDefinitionImpl referencedType = schemaProperty.getReferencedDefinition();
    // Type checks continue only when the schema property references a definition and the nested
    // mapper's definition matches it. A true result means a mismatch was reported or the nested
    // definition could not be resolved.
    if(referencedType == null || validateMapperRefMatchesSchemaRef(mappingProperty, nestedMapper, referencedType)) {
      return;
    }

    // Validate the property type is an object
    if (expressionType == null) {
      return;
    }

    if (expressionType.isArray() || TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.NotAnObjectProperty", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), expressionType.getName());
      return;
    }

    // Validate the root type of the mapper is assignable to the property type
    IType nestedMapperTypeRootIType = TypeSystem.getByFullNameIfValid(nestedMapper.getRoot());
    if (nestedMapperTypeRootIType == null){
      return;
    }
    // The nested mapper's root type must accept the path's type. For example, a path typed as a
    // subtype of the root passes.
    if(!TypeUtil.isNominallyOrStructurallyAssignable(nestedMapperTypeRootIType, expressionType)) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MapperRootMismatch", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), expressionType.getName(), mappingProperty.getReferencedTypeString(), nestedMapperTypeRootIType.getName());
    }
  }

  @Nullable
  private JsonMapperImpl validateMapperProperty(@NotNull JsonMappingPropertyImpl mappingProperty) {
    // The mark is made before resolution is attempted, so a reference that fails to resolve is
    // still recorded as used.
    markReferenceAsInUse(mappingProperty::getReferencedTypeString);
    try {
      return mappingProperty.getRequiredReferencedMapper();
    }
    catch (Exception e) {
      // Separates a named reference that failed to resolve from a property that names no mapper at
      // all.
      String referencedTypeString = mappingProperty.getReferencedTypeString();
      if(referencedTypeString != null) {
        addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.BadMapperReference", mappingProperty.getJsonPath().toJsonPathString(), referencedTypeString, e.getMessage());
      }
      else {
        addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MissingRequiredMapper", mappingProperty.getJsonPath().toJsonPathString());
      }
      return null;
    }
  }

  /**
   * A true result tells the caller to stop checking the property. Short names are compared first,
   * and a difference is an error. When the short names match but the fully qualified names differ,
   * only a warning is added and false lets the type checks continue. For example, two definitions
   * both named Address in different schemas give the warning.
   */
  private boolean  validateMapperRefMatchesSchemaRef(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonMapperImpl nestedMapper,
                                                     @NotNull JsonSchemaDefinitionImpl schemaPropertyReferencedType) {
    JsonSchemaDefinitionImpl nestedMapperSchemaDefinition;
    try {
      nestedMapperSchemaDefinition = nestedMapper.getSchemaDefinition();
    } catch (RuntimeException e) {
      return true;
    }
    // no schema definition refs were resolved here -- its usual behaviour in case of errors. In errors' presence skip the validation
    final String nestedMapperSchemaDefinitionName = nestedMapperSchemaDefinition.getName();
    if (!nestedMapperSchemaDefinitionName.contentEquals(schemaPropertyReferencedType.getName())) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MapperRefMismatch", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getReferencedTypeString(), nestedMapperSchemaDefinitionName, schemaPropertyReferencedType.getName());
      return true;
    }

    String nestedMapperSchemaDefinitionFQN = nestedMapperSchemaDefinition.getFullyQualifiedName();
    String schemaPropertyReferencedTypeFQN = schemaPropertyReferencedType.getFullyQualifiedName();
    if (!nestedMapperSchemaDefinitionFQN.contentEquals(schemaPropertyReferencedTypeFQN)) {
      addWarning(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MapperRefPossibleMismatch", mappingProperty.getJsonPath().toJsonPathString(),
                 mappingProperty.getReferencedTypeString(), nestedMapperSchemaDefinitionFQN, schemaPropertyReferencedTypeFQN);
    }
    return false;
  }

  private void validateObjectArrayProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    JsonMapperImpl nestedMapper = validateMapperProperty(mappingProperty);

    // If we have no valid mapper, we can't do more validation
    if(nestedMapper == null) {
      return;
    }
    // A schema property with no items has no referenced definition, so the checks end at the next
    // test.
    JsonSchemaDefinitionImpl referencedType = schemaProperty.getItems() == null ? null : schemaProperty.getItems().getReferencedDefinition();
    if(referencedType == null || validateMapperRefMatchesSchemaRef(mappingProperty, nestedMapper, referencedType)) {
      return;
    }

    // Validate the property type is an array or iterable type
    if(expressionType != null) {
      if (expressionType.isArray() || TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
        // Validate the root type of the mapper is assignable to the component type
        IType componentType = getComponentType(expressionType);
        IType nestedMapperTypeRootIType = TypeSystem.getByFullNameIfValid(nestedMapper.getRoot());
        if (nestedMapperTypeRootIType == null || componentType == null) {
          return;
        }
        if (!TypeUtil.isNominallyOrStructurallyAssignable(nestedMapperTypeRootIType, componentType)) {
          addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MapperRootMismatch", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), expressionType.getName(), mappingProperty.getReferencedTypeString(), nestedMapperTypeRootIType.getName());
        }
      } else {
        addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.NotAnArrayProperty", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), expressionType.getName());
      }
    }
  }

  /**
   * Same shape as validateScalarProperty, but with the array test inverted and the element type
   * checked in place of the whole type.
   */
  private void validateScalarArrayProperty(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable IType expressionType) {
    // Validate there is no mapper reference
    if(mappingProperty.getReferencedTypeString() != null) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.MapperOnScalarProperty", mappingProperty.getJsonPath().toJsonPathString());
    }

    // Validate the property type is an array or iterable type
    if(expressionType == null) {
      return;
    }
    if (!expressionType.isArray() && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType)) {
      addError(mappingProperty.getLocation(), "Java.Json.Mapping.Validation.NotAnArrayProperty", mappingProperty.getJsonPath().toJsonPathString(), mappingProperty.getPath(), expressionType.getName());
      return;
    }

    // Validate the run time component type is acceptable for the array type
    IType componentType = getComponentType(expressionType);
    // When no component type can be found, passing a null JSON type makes the match check return
    // at once, and getItems is only dereferenced in the non-null case. For example, List<Integer>
    // checks Integer against the items' formatted type.
    validateFormattedJsonTypesMatch(mappingProperty, schemaProperty, componentType == null ? null : schemaProperty.getItems().getFormattedType(), componentType, expressionType);
  }

  @Nullable
  private IType getComponentType(@NotNull IType expressionType) {
    if(expressionType.isArray()) {
      return expressionType.getComponentType();
    }
    else if(TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), expressionType) && expressionType.isParameterizedType()) {
      return expressionType.getTypeParameters()[0];
    }
    else {
      return null;
    }
  }
}
