/*
 * Builds the constraint validators for one schema property, chosen by the property's shape. Scalar
 * properties get value checks such as bounds, length, pattern, multipleOf and enum. Arrays get
 * item-count, uniqueness and enum checks, and arrays of scalars also get per-item scalar checks
 * through buildItemValidators. Object properties, and scalars or scalar items with no data
 * converter, get an empty list. Every path feeds a fixed positional argument list to the base
 * class's buildConstraintValidators, with null in the slots that do not apply. Errors are located
 * at the property's container file and prefixed with the property's fully qualified name.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator;
import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidatorFactoryBase;

import gw.api.json.JsonLocation;
import gw.api.json.JsonObject;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Builds {@link com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator}s to
 * establish that values follow the constraints of a JSON schema property.
 */
public class JsonSchemaConstraintValidatorFactory extends ConstraintValidatorFactoryBase {

  /**
   * Set once in the constructor and read by every override when the base class reports or builds
   * item validators.
   */
  @NotNull
  private JsonSchemaPropertyImpl _property;

  /**
   * Public entry point to this class.
   *
   * @param property The {@link JsonSchemaPropertyImpl} to build
   *                 {@link com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator}s for
   * @param validationResult The overall validation results to report against
   * @return a list of {@link com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator}s
   * to run on values of that property
   */
  public static List<? extends ConstraintValidator> buildConstraintValidators(@NotNull JsonSchemaPropertyImpl property, @NotNull JsonValidationResult validationResult) {
    JsonSchemaConstraintValidatorFactory factory = new JsonSchemaConstraintValidatorFactory(property, validationResult);
    // The shape checks run in this order. A property matching none of them falls through to the
    // empty list at the end.
    if (property.isScalar()) {
      // The converter supplies the Java object type used as the element type for the checks.
      JsonDataConverter dataConverter = getDataConverter(property.getFormattedType());
      if (dataConverter == null) {
        return ImmutableList.of();
      }
      return factory.buildScalarConstraintValidators(dataConverter.getObjectType(), property.getFormattedType(), dataConverter, property.getConstraints());
    } else if (property.isScalarArray()) {
      JsonDataConverter dataConverter = getDataConverter(property.getItems().getFormattedType());
      if (dataConverter == null) {
        return ImmutableList.of();
      }
      // The checked value is a List of the converter's object type, and the items' formatted type
      // drives the per-item checks.
      return factory.buildArrayConstraintValidators(
              JavaTypes.LIST()
                      .getParameterizedType(new IType[]{dataConverter.getObjectType()}),
              property.getItems().getFormattedType(),
              dataConverter);
    } else if (property.isObject()) {
      // No constraint validators for object properties
      return ImmutableList.of();
    } else if (property.isObjectArray()) {
      // Object arrays pass no formatted type or converter, and buildItemValidators returns nothing
      // for them, so only the array-level constraints apply.
      return factory.buildArrayConstraintValidators(
              JavaTypes.LIST()
                      .getParameterizedType(new IType[]{TypeSystem.get(JsonObject.class)}),
              null,
              null);
    }
    return ImmutableList.of();
  }

  private static JsonDataConverter getDataConverter(FormattedJsonType formattedJsonType) {
    try {
      // Any RuntimeException from the lookup counts as "no converter", which makes the caller
      // return an empty list.
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    } catch (RuntimeException e) {
      // no converter is available for this type
      return null;
    }
  }

  private JsonSchemaConstraintValidatorFactory(@NotNull JsonSchemaPropertyImpl property, @NotNull JsonValidationResult validationResult) {
    super(validationResult);
    _property = property;
  }

  private List<? extends ConstraintValidator> buildArrayConstraintValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter) {
    // Array-level limits come from the property's own constraints; the items' constraints are used
    // only in buildItemValidators.
    JsonSchemaPropertyConstraints constraints = _property.getConstraints();

    // The arguments are positional and must match the base-class order: exclusiveMaximum,
    // exclusiveMinimum, maxItems, maxLength, maximum, minItems, minLength, minimum, multipleOf,
    // pattern, uniqueItems, enum. Swapping a slot, such as minItems with minLength, would apply
    // the wrong limit without any error.
    return buildConstraintValidators(
            null,
            null,
            constraints.getMaxItems(),
            null,
            null,
            constraints.getMinItems(),
            null,
            null,
            null,
            null,
            constraints.getUniqueItems(),
            constraints.getEnumValues(),
            NativeJsonType.array,
            elementType,
            formattedJsonType,
            dataConverter);
  }

  private List<? extends ConstraintValidator> buildScalarConstraintValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter, JsonSchemaPropertyConstraints constraints) {
    // Uses the same slot order as the array builder, with the array-only slots left null and the
    // native JSON type taken from the formatted type.
    return buildConstraintValidators(
            constraints.getExclusiveMaximum(),
            constraints.getExclusiveMinimum(),
            null,
            constraints.getMaxLength(),
            constraints.getMaximum(),
            null,
            constraints.getMinLength(),
            constraints.getMinimum(),
            constraints.getMultipleOf(),
            constraints.getPattern(),
            null,
            constraints.getEnumValues(),
            formattedJsonType.getJsonType(),
            elementType,
            formattedJsonType,
            dataConverter);
  }

  @Override
  protected List<JsonLocation> errorLocations(String propertyName) {
    // The location names only the container's file, with no position inside it, whatever the
    // property name.
    return Collections.singletonList(new JsonLocation(JsonFileUtil.getFileNameWithPackage(_property.getContainerType().getContainer()), null));
  }

  @Override
  protected String messagePrefix() {
    return _property.getFullyQualifiedName();
  }

  @Override
  protected List<? extends ConstraintValidator> buildItemValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter) {
    // Per-item checks apply only to arrays of scalars, reusing the scalar builder with the items'
    // constraints.
    if(_property.isScalarArray()){
      return buildScalarConstraintValidators(elementType, formattedJsonType, dataConverter, _property.getItems().getConstraints());
    }
    return ImmutableList.of();
  }
}
