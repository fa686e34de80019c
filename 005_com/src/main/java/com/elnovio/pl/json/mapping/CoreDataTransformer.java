/*
 * Builds a TransformResultImpl from a root object by evaluating every property of a mapper against
 * a symbol table made from that object, then shaping each value by its schema property: nested
 * objects and object arrays recurse through the mapper the property references, scalar arrays
 * become lists, and scalars pass through unchanged. Each property and nested object is sent to the
 * outermost transformer in the parent chain rather than to this one, so a wrapper placed around it
 * sees every call, recursive ones included. Failures caught while resolving the schema or mapper,
 * running the predicate or path, or reading an array come back as a value carrying a localized
 * message.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.locale.DisplayKey;
import gw.lang.parser.ISymbolTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreDataTransformer implements DataTransformer
{
  /**
   * Set by a wrapping DelegatingDataTransformer's constructor; stays null when this transformer is
   * itself the outermost.
   */
  private DataTransformer _parent;

  @Override
  public void setParentTransformer(DataTransformer parentTransformer)
  {
    _parent = parentTransformer;
  }

  @Override
  public DataTransformer getParentTransformer()
  {
    return _parent;
  }

  @Override
  public TransformResultImpl transformObject(Object rootObject, JsonMapperImpl mappingMapper)
  {
    TransformResultImpl result = new TransformResultImpl(mappingMapper.getSchemaDefinition());
    ISymbolTable symbolTable = mappingMapper.createSymbolTable(rootObject);
    // Resolved once before the loop, so every property goes through the top of the wrapper chain;
    // calling this.transformProperty directly would skip any wrapper such as a cache.
    DataTransformer outerMostTransformer = getOuterMostTransformer();

    mappingMapper.getProperties().forEach((name, property) -> {
      // The cast assumes the outermost transformer returns TransformResultValueImpl, although the
      // interface only promises TransformResultValue; any other implementation throws
      // ClassCastException here.
      TransformResultValueImpl value = (TransformResultValueImpl)outerMostTransformer.transformProperty(symbolTable, rootObject, property);
      result.put(name, value);
    });

    return result;
  }

  @SuppressWarnings("ConstantConditions")
  @NotNull
  @Override
  public TransformResultValueImpl transformProperty(ISymbolTable symbolTable, Object rootObject, @NotNull JsonMappingPropertyImpl mappingProperty)
  {
    JsonSchemaPropertyImpl schemaProperty;
    try {
      // When the schema reference cannot be resolved, the value has no schema property and no
      // exception attached; only the message carries the cause's text.
      schemaProperty = mappingProperty.getSchemaProperty();
    }
    catch (Exception e) {
      return new TransformResultValueImpl(null, null, DisplayKey.get("Java.Json.Mapping.Transform.BadSchemaReferenceWithReason", mappingProperty.getFullyQualifiedName(), mappingProperty.getSchemaPropertyFullyQualifiedName(), e.getMessage()), null);
    }

    try {
      // A false predicate gives a value with its schema property but no value, message or
      // exception, and the path is never evaluated.
      if (!mappingProperty.evaluatePredicate(symbolTable)) {
        return new TransformResultValueImpl(schemaProperty, null, null, null);
      }
    }
    catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInPredicate", mappingProperty.getFullyQualifiedName(), e.getMessage()), e);
    }

    Object result;
    try {
      result = mappingProperty.evaluatePath(symbolTable);
    }
    catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.ExceptionInPath", mappingProperty.getFullyQualifiedName(), e.getMessage()), e);
    }
    return createTransformResult(mappingProperty, schemaProperty, result);
  }

  private TransformResultValueImpl createTransformResult(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result)
  {
    // Checks run in a fixed order (object, object array, scalar array); anything else keeps the
    // raw path result as its value.
    if (schemaProperty.isObject()) {
      return transformObjectValue(mappingProperty, schemaProperty, result);
    }

    if (schemaProperty.isObjectArray()) {
      return transformObjectArrayValue(mappingProperty, schemaProperty, result);
    }

    if (schemaProperty.isScalarArray()) {
      return transformScalarArrayValue(mappingProperty, schemaProperty, result);
    }

    return new TransformResultValueImpl(schemaProperty, result, null, null);
  }

  private TransformResultValueImpl transformObjectValue(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result)
  {
    JsonMapperImpl mapper;
    try {
      mapper = mappingProperty.getRequiredReferencedMapper();
    }
    catch (Exception e) {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.BadMapperReferenceWithReason", mappingProperty.getFullyQualifiedName(), mappingProperty.getReferencedTypeString(), e.getMessage()), null);
    }

    // The mapper is resolved before the null check, so a bad mapper reference is reported even
    // when the path gave null; a resolved mapper with a null result gives a null value and no
    // error.
    return new TransformResultValueImpl(schemaProperty, result == null ? null : getOuterMostTransformer().transformObject(result, mapper), null, null);
  }

  private TransformResultValueImpl transformObjectArrayValue(@NotNull JsonMappingPropertyImpl mapperProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result)
  {
    // A null array becomes an empty list before the mapper is looked up, so a null result never
    // reports a bad mapper reference.
    if (result == null) {
      return new TransformResultValueImpl(schemaProperty, Collections.emptyList(), null, null);
    }

    // Only Iterables and reference-type arrays qualify; a primitive array such as int[] is not an
    // Object[] and takes the error branch.
    if ((result instanceof Iterable<?>) || (result instanceof Object[])) {
      JsonMapperImpl mapper;
      try {
        mapper = mapperProperty.getRequiredReferencedMapper();
      }
      catch (Exception e) {
        return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.BadMapperReferenceWithReason", mapperProperty.getFullyQualifiedName(), mapperProperty.getReferencedTypeString(), e.getMessage()), null);
      }
      final DataTransformer outerMostTransformer = getOuterMostTransformer();
      // Null elements stay as null entries so positions match the source, e.g. [a, null, b] gives
      // [result of a, null, result of b].
      List<TransformResultImpl> transformedResults = stream(result)
        .map(element -> element == null ? null : outerMostTransformer.transformObject(element, mapper))
        .map(TransformResultImpl.class::cast)
        .collect(Collectors.toList());
      return new TransformResultValueImpl(schemaProperty, transformedResults, null, null);
    }
    else {
      return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.InvalidArrayType", mapperProperty.getFullyQualifiedName(), result.getClass().getName()), null);
    }
  }

  private static TransformResultValueImpl transformScalarArrayValue(@NotNull JsonMappingPropertyImpl mappingProperty, @NotNull JsonSchemaPropertyImpl schemaProperty, @Nullable Object result)
  {
    if (result == null) {
      return new TransformResultValueImpl(schemaProperty, Collections.emptyList(), null, null);
    }

    // Returns null for anything that is neither an array of objects nor an Iterable, which selects
    // the error below.
    List<?> resultList = transformToList(result);

    if (resultList != null) {
      return new TransformResultValueImpl(schemaProperty, resultList, null, null);
    }

    return new TransformResultValueImpl(schemaProperty, null, DisplayKey.get("Java.Json.Mapping.Transform.InvalidArrayType", mappingProperty.getFullyQualifiedName(), result.getClass().getName()), null);
  }

  private static List<?> transformToList(Object result)
  {
    if (result instanceof Object[]) {
      // Arrays.asList gives a fixed-size list backed by the array, not a copy.
      return Arrays.asList((Object[])result);
    }
    else if (result instanceof List<?>) {
      // A List is returned as is, without copying.
      return (List<?>)result;
    }
    else if (result instanceof Iterable<?>) {
      // Any other Iterable, such as a Set, is copied into a new list in its iteration order.
      return stream(result).collect(Collectors.toList());
    }

    return null;
  }

  /**
   * Returns null for other types; both callers check the type before calling, so that null is not
   * reached from them.
   */
  private static Stream<?> stream(Object result)
  {
    if (result instanceof Object[]) {
      return Arrays.stream((Object[])result);
    }
    else if (result instanceof Iterable<?>) {
      return StreamSupport.stream(((Iterable<?>)result).spliterator(), false);
    }

    return null;
  }

  private DataTransformer getOuterMostTransformer()
  {
    DataTransformer transformer = this;
    // Follows parent links until one is null; with no parent this returns the transformer itself.
    for (; transformer.getParentTransformer() != null; transformer = transformer.getParentTransformer()) {
      // loop until we find a transformer whose parent is null
    }

    return transformer;
  }
}
