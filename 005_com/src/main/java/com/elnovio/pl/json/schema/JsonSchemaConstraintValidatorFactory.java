/*
 * Builds the constraint validators for one schema property by picking, from the property's shape,
 * which constraint values to pass to the base factory's generic builder. Scalars get value
 * constraints such as bounds, lengths, pattern, multipleOf and enum; scalar arrays and object
 * arrays get item count, uniqueness and enum checks on the list. The base builder can call
 * buildItemValidators back so that a scalar array's items constraints apply to each element. A
 * format with no data converter, a plain object or any other shape yields an empty list. Instances
 * hold one property and are created only by the static entry point.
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

public class JsonSchemaConstraintValidatorFactory extends ConstraintValidatorFactoryBase {

  /**
   * The property whose constraints, name and container drive every override in this class.
   */
  @NotNull
  private JsonSchemaPropertyImpl _property;

  public static List<? extends ConstraintValidator> buildConstraintValidators(@NotNull JsonSchemaPropertyImpl property, @NotNull JsonValidationResult validationResult) {
    JsonSchemaConstraintValidatorFactory factory = new JsonSchemaConstraintValidatorFactory(property, validationResult);
    // The shape tests run in this order and the first match decides which constraints are used.
    if (property.isScalar()) {
      JsonDataConverter dataConverter = getDataConverter(property.getFormattedType());
      // getDataConverter returns null when the converter factory throws, so an unsupported format
      // yields no validators instead of an error.
      if (dataConverter == null) {
        return ImmutableList.of();
      }

      return factory.buildScalarConstraintValidators(dataConverter.getObjectType(), property.getFormattedType(), dataConverter, property.getConstraints());
    } else if (property.isScalarArray()) {
      JsonDataConverter dataConverter = getDataConverter(property.getItems().getFormattedType());
      if (dataConverter == null) {
        return ImmutableList.of();
      }
      // The list is typed as a List of the converter's element type, and the items' format and
      // converter go along for item checks.
      return factory.buildArrayConstraintValidators(JavaTypes.LIST().getParameterizedType(dataConverter.getObjectType()), property.getItems().getFormattedType(), dataConverter);
    } else if (property.isObject()) {
      return ImmutableList.of();
    }
    else if (property.isObjectArray()) {
      // Object arrays pass no format or converter because their elements are JsonObjects with
      // nothing to convert.
      return factory.buildArrayConstraintValidators(JavaTypes.LIST().getParameterizedType(TypeSystem.get(JsonObject.class)), null, null);
    }
    else {
        return ImmutableList.of();
    }
  }

  private static JsonDataConverter getDataConverter(FormattedJsonType formattedJsonType) {
    try {
      // Any RuntimeException from the factory is turned into null.
      return JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  private JsonSchemaConstraintValidatorFactory(@NotNull JsonSchemaPropertyImpl property, @NotNull JsonValidationResult validationResult) {
    super(validationResult);
    _property = property;
  }

  private List<? extends ConstraintValidator> buildArrayConstraintValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter) {
    JsonSchemaPropertyConstraints constraints = _property.getConstraints();

    // Only list-level constraints are passed, read from the property itself rather than from its
    // items.
    return buildConstraintValidators(null, // exclusiveMaximum
        null, // exclusiveMinimum
        constraints.getMaxItems(), // maxItems
        null, // maxLength
        null, // maximum
        constraints.getMinItems(), // minItems
        null, // minLength
        null, // minimum
        null, // multipleOf
        null, // pattern
        constraints.getUniqueItems(), // uniqueItems
        constraints.getEnumValues(), // enumValues
        NativeJsonType.array, elementType, formattedJsonType, dataConverter);
  }

  private List<? extends ConstraintValidator> buildScalarConstraintValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter, JsonSchemaPropertyConstraints constraints) {
    // The constraints come in as a parameter so the same builder serves both a scalar property and
    // the items of a scalar array.
    return buildConstraintValidators(constraints.getExclusiveMaximum(), // exclusiveMaximum
        constraints.getExclusiveMinimum(), // exclusiveMinimum
        null, // maxItems
        constraints.getMaxLength(), // maxLength
        constraints.getMaximum(), // maximum
        null, // minItems
        constraints.getMinLength(), // minLength
        constraints.getMinimum(), // minimum
        constraints.getMultipleOf(), // multipleOf
        constraints.getPattern(), // pattern
        null, // uniqueItems
        constraints.getEnumValues(), // enumValues
        formattedJsonType.getJsonType(), elementType, formattedJsonType, dataConverter);
  }

  @Override
  protected List<JsonLocation> errorLocations(String propertyName) {
    // Errors point at the file of the container's container, with no position, and propertyName is
    // not used.
    return Collections.singletonList(new JsonLocation(JsonFileUtil.getFileName(_property.getContainerType().getContainer()), null));
  }

  @Override
  protected String messagePrefix() {
    return _property.getFullyQualifiedName();
  }

  @Override
  protected List<? extends ConstraintValidator> buildItemValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter) {
    // Only scalar arrays carry per-element constraints, taken from their items.
    if (_property.isScalarArray()) {
      return buildScalarConstraintValidators(elementType, formattedJsonType, dataConverter, _property.getItems().getConstraints());
    }
    else {
      return ImmutableList.of();
    }
  }
}
