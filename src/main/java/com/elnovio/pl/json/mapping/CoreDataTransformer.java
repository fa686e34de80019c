/*
 * Turns a root object into a TransformResultImpl. It builds a symbol table from the object,
 * evaluates each mapping property of a JsonMapperImpl against it, and can then expand a collection
 * into extra keyed entries. Every per-property and nested call goes through the outermost
 * transformer in the parent chain, so a wrapping transformer sees each nested object, property and
 * additional value, not just the root. Failures in schema lookup, predicates, paths, keys or
 * mapper references are caught and recorded as error values in the result instead of being thrown.
 * Object, object-array and scalar-array schema properties get their own handling, and any other
 * property stores the raw evaluated value.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.locale.DisplayKey;
import gw.lang.parser.ISymbolTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic data transformer implementation.
 */
public class CoreDataTransformer implements DataTransformer {

  /**
   * Result key used for every failure of the additional-properties step, since those failures have
   * no property name of their own.
   */
  private static final String ADDITIONAL_PROPERTIES_ERROR = "additionalPropertiesError";

  /**
   * Set by a wrapping transformer; stays null when this transformer is the outermost one.
   */
  private DataTransformer _parent;

  @Override
  public void setParentTransformer(DataTransformer parentTransformer) {
    _parent = parentTransformer;
  }

  @Override
  public DataTransformer getParentTransformer() {
    return _parent;
  }

  /**
   * Transform the root object
   *
   * @param rootObject     the object to transform.
   * @param mappingMapper the mapper defining how to transform the rootObject to a JSON object.
   * @return the TransformResult representing the transformed rootObject.
   */
  @Override
  public TransformResultImpl transformObject(Object rootObject, JsonMapperImpl mappingMapper) {
    TransformResultImpl result = new TransformResultImpl(mappingMapper.getSchemaDefinition());

    // One symbol table is built per root object and shared by every property evaluation, including
    // the additional-properties step below.
    ISymbolTable symbolTable = mappingMapper.createSymbolTable(rootObject);

    // Resolved before the loop so each property is transformed by the outermost wrapper, whose
    // overrides then apply to this object's properties too.
    DataTransformer outerMostTransformer = getOuterMostTransformer();

    mappingMapper.getProperties().forEach((name, property) -> {
      // The outermost transformer's transformProperty must return a TransformResultValueImpl, or
      // this cast throws ClassCastException.
      TransformResultValueImpl value = (TransformResultValueImpl) outerMostTransformer.transformProperty(symbolTable, rootObject, property);
      result.put(name, value);
    });

    // Additional properties run after the declared ones, so their duplicate-key check can see
    // every declared key already in the result.
    JsonMappingPropertyImpl additionalProperties = mappingMapper.getAdditionalPropertiesProperty();
    if (additionalProperties != null) {
      outerMostTransformer.transformAdditionalProperties(additionalProperties, symbolTable, result);
    }

    return result;
  }

  @Override
  public void transformAdditionalProperties(JsonMappingPropertyImpl additionalProperties, ISymbolTable symbolTable, TransformResultImpl transformResult) {
    JsonSchemaPropertyImpl schemaProperty;
    try {
      // A schema lookup failure records an error with no schema property attached and ends the
      // whole step.
      schemaProperty = additionalProperties.getSchemaProperty();
    } catch (Exception e) {
      transformResult.put(ADDITIONAL_PROPERTIES_ERROR, new TransformResultValueImpl(null, null, DisplayKey.get("Java.Json.Mapping.Transform.NoSchemaAdditionalProperties", additionalProperties.getFullyQualifiedName(), additionalProperties.getContainerType().getSchemaDefinition().getFullyQualifiedName(), "additionalProperties"), null));
      return;
    }

    try {
      // A false predicate ends the step quietly, adding no entries and no error.
      if (!additionalProperties.evaluatePredicate(symbolTable)) {
        return;
      }
    } catch (Exception e) {
      transformResult.put(ADDITIONAL_PROPERTIES_ERROR, new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInExpression", "predicate", additionalProperties.getFullyQualifiedName(), e.getMessage()), e));
      return;
    }

    Object values;
    try {
      values = additionalProperties.evaluatePath(symbolTable);
    } catch (Exception e) {
      transformResult.put(ADDITIONAL_PROPERTIES_ERROR, new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInExpression", "path", additionalProperties.getFullyQualifiedName(), e.getMessage()), e));
      return;
    }

    // A null collection means there are no additional properties, not an error.
    if (values == null) {
      return;
    }

    // Only Iterables and object arrays are accepted; a primitive array such as int[] is not an
    // Object[] and is reported as InvalidArrayType.
    if (!(values instanceof Iterable) && !(values instanceof Object[])) {
      transformResult.put(ADDITIONAL_PROPERTIES_ERROR, new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.InvalidArrayType", additionalProperties.getFullyQualifiedName(), values.getClass().getName()), null));
      return;
    }

    DataTransformer outerMostTransformer = getOuterMostTransformer();

    // Null elements are dropped; each remaining element yields one key and one value in the shared
    // result.
    stream(values)
      .filter(Objects::nonNull)
      .forEach(
        element -> {
          try {
            String key = additionalProperties.evaluatePropertyKey(symbolTable, element);
            // A key already present, from a declared property or an earlier element, gets a
            // DuplicatePropertyKey error value put under it instead of a second transformed value.
            if (transformResult.getProperties().containsKey(key)) {
              transformResult.put(key, new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.DuplicatePropertyKey", additionalProperties.getFullyQualifiedName(), key), null));
            } else {
              TransformResultValueImpl valueResult =
                (TransformResultValueImpl) outerMostTransformer.transformAdditionalPropertyValue(symbolTable, element, key, additionalProperties);
              transformResult.put(key, valueResult);
            }
          } catch (Exception exception) {
            // Any exception from key evaluation or from the value transform is labelled
            // propertyKey under the shared error key, and the loop goes on with the next element.
            transformResult.put(ADDITIONAL_PROPERTIES_ERROR, new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInExpression", "propertyKey", additionalProperties.getFullyQualifiedName(), exception.getMessage()), exception));
          }
        }
      );
  }

  @NotNull
  @Override
  public TransformResultValueImpl transformAdditionalPropertyValue(ISymbolTable symbolTable, Object element, String key, @NotNull JsonMappingPropertyImpl additionalProperties) {
    // Without a propertyValue expression the element itself is the value; e.g. an element "abc" is
    // stored as "abc" under its evaluated key.
    Object propertyValue = element;

    if (additionalProperties.getPropertyValue() != null) {
      try {
        propertyValue = additionalProperties.evaluatePropertyValue(symbolTable, element);
      } catch (Exception e) {
        return new TransformResultValueImpl(additionalProperties.getSchemaProperty(), null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInExpression", "propertyValue", additionalProperties.getFullyQualifiedName(), e.getMessage()), e);
      }
    }

    return createTransformResult(additionalProperties, additionalProperties.getSchemaProperty(), propertyValue);
  }

  @NotNull
  @Override
  public TransformResultValueImpl transformProperty(ISymbolTable symbolTable, Object rootObject, @NotNull JsonMappingPropertyImpl mappingProperty) {
    JsonSchemaPropertyImpl schemaProperty;
    try {
      // Unlike the additional-properties step, a schema lookup failure here returns an error value
      // that carries only the message and no exception.
      schemaProperty = mappingProperty.getSchemaProperty();
    } catch (Exception e) {
      return new TransformResultValueImpl(null, null, DisplayKey.get("Java.Json.Mapping.Transform.BadSchemaReferenceWithReason", mappingProperty.getFullyQualifiedName(), mappingProperty.getSchemaPropertyFullyQualifiedName(), e.getMessage()), null);
    }

    try {
      if (!mappingProperty.evaluatePredicate(symbolTable)) {
        // A false predicate gives a value with the schema property but no data and no error, so
        // the property still appears in the result.
        return new TransformResultValueImpl(schemaProperty, null, null, null);
      }
    } catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInExpression", "predicate", mappingProperty.getFullyQualifiedName(), e.getMessage()), e);
    }

    Object result;
    try {
      result = mappingProperty.evaluatePath(symbolTable);
    } catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInExpression", "path", mappingProperty.getFullyQualifiedName(), e.getMessage()), e);
    }

    return createTransformResult(mappingProperty, schemaProperty, result);
  }

  /**
   * Chooses by schema shape in a fixed order: object, then object array, then scalar array; any
   * other property keeps the value unchanged.
   */
  private TransformResultValueImpl createTransformResult(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result) {
    if (schemaProperty.isObject()) {
      return transformObjectValue(mappingProperty, schemaProperty, result);
    } else if (schemaProperty.isObjectArray()) {
      return transformObjectArrayValue(mappingProperty, schemaProperty, result);
    } else if (schemaProperty.isScalarArray()) {
      return transformScalarArrayValue(mappingProperty, schemaProperty, result);
    }

    // At this point, result should be a scalar value.
    return new TransformResultValueImpl(schemaProperty, result, null, null);
  }

  // Private Helper Methods
  private TransformResultValueImpl transformObjectValue(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result) {
    JsonMapperImpl mapper;
    try {
      // The referenced mapper is resolved before the null check, so a bad reference is reported
      // even when the source value is null.
      mapper = mappingProperty.getRequiredReferencedMapper();
    } catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.BadMapperReferenceWithReason", mappingProperty.getFullyQualifiedName(), mappingProperty.getReferencedTypeString(), e.getMessage()), null);
    }

    // A null source becomes a null value; a non-null one is transformed recursively with the
    // referenced mapper through the outermost transformer, giving a nested TransformResultImpl.
    return new TransformResultValueImpl(schemaProperty, (result == null) ? null : getOuterMostTransformer().transformObject(result, mapper), null, null);
  }

  private TransformResultValueImpl transformObjectArrayValue(@NotNull JsonMappingPropertyImpl mapperProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result) {
    // A null collection becomes an empty list, unlike a single object property, which stays null.
    if (result == null) {
      return new TransformResultValueImpl(schemaProperty, Collections.emptyList(), null, null);
    }

    // The type check comes before the mapper lookup, so a wrong collection type is reported even
    // when the mapper reference is also bad.
    if (!(result instanceof Iterable) && !(result instanceof Object[])) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.InvalidArrayType", mapperProperty.getFullyQualifiedName(), result.getClass().getName()), null);
    }

    JsonMapperImpl mapper;
    try {
      mapper = mapperProperty.getRequiredReferencedMapper();
    } catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.BadMapperReferenceWithReason", mapperProperty.getFullyQualifiedName(), mapperProperty.getReferencedTypeString(), e.getMessage()), null);
    }

    DataTransformer outerMostTransformer = getOuterMostTransformer();

    // Null elements stay as null entries so positions match the source; e.g. [a, null, b] becomes
    // [result(a), null, result(b)].
    List<TransformResultImpl> transformedResults = stream(result)
      .map(element -> (element == null) ? null : outerMostTransformer.transformObject(element, mapper))
      .map(TransformResultImpl.class::cast)
      .collect(Collectors.toList());

    return new TransformResultValueImpl(schemaProperty, transformedResults, null, null);
  }

  private static TransformResultValueImpl transformScalarArrayValue(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result) {
    if (result == null) {
      return new TransformResultValueImpl(schemaProperty, Collections.emptyList(), null, null);
    }

    // Scalar elements are passed through unconverted; a null from transformToList marks an
    // unsupported type and falls through to the InvalidArrayType error.
    List<?> resultList = transformToList(result);
    if (resultList != null) {
      return new TransformResultValueImpl(schemaProperty, resultList, null, null);
    }

    return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.InvalidArrayType", mappingProperty.getFullyQualifiedName(), result.getClass().getName()), null);
  }

  /**
   * Object arrays are wrapped by Arrays.asList as a fixed-size view backed by the array, Lists are
   * returned as they are, other Iterables are copied into a new list, and anything else gives
   * null.
   */
  private static List<?> transformToList(Object result) {
    if (result instanceof Object[]) {
      return Arrays.asList((Object[]) result);
    } else if (result instanceof List) {
      return (List<?>) result;
    } else if (result instanceof Iterable) {
      List<?> resultList = stream(result).collect(Collectors.toList());
      return resultList;
    }

    return null;
  }

  /**
   * Callers must check the type first: anything other than Object[] or Iterable returns null, not
   * an empty stream.
   */
  private static Stream<?> stream(Object result) {
    if (result instanceof Object[]) {
      return Arrays.stream((Object[]) result);
    } else if (result instanceof Iterable) {
      return StreamSupport.stream(((Iterable<?>) result).spliterator(), false);
    }

    return null;
  }

  /**
   * Follows parent links upward until one has no parent; with no wrapper this returns the
   * transformer itself.
   */
  private DataTransformer getOuterMostTransformer() {
    DataTransformer transformer = this;
    while (transformer.getParentTransformer() != null) {
      transformer = transformer.getParentTransformer();
    }
    return transformer;
  }
}
