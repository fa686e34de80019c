package gw.api.json.mapping;

import gw.api.json.schema.JsonSchemaDefinition;
import gw.lang.reflect.IType;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts JSON-compatible values into object structures. Every transform overload without options
 * acts as if given new JsonMappingOptions(), which throws on errors and forbids schema recursion.
 * Pass options built with withThrowOnErrors(false) to collect errors in the TransformResult
 * instead. The list-returning overloads give one result per input, in input order, so results can
 * be matched to their sources by index.
 */
public interface JsonMapper {

  @NotNull
  String getName();

  @NotNull
  String getFullyQualifiedName();

  /**
   * Never null. Each value is a mapping property that this mapper evaluates.
   */
  @NotNull
  Map<String, ? extends JsonMappingProperty> getProperties();

  /**
   * May be null, so check before reading schema details.
   */
  @Nullable
  JsonSchemaDefinition getSchemaDefinition();

  /**
   * The type the mapped structure is rooted at. It is required, unlike the schema definition.
   */
  @NotNull
  IType getRootIType();

  /**
   * Nullable, so a mapper need not declare one. Callers must check before evaluating it.
   */
  @Nullable
  JsonMappingProperty getAdditionalPropertiesProperty();

  /**
   * Map a JSON-compatible object to an object structure.  This method throws an exception if any errors occur.
   *
   * This is equivalent to transformObject(object, new JsonMappingOptions());
   *
   * @param object A JSON-compatible object (i.e. String, BigDecimal, Date, Boolean, null, List, JsonArray, Map, JsonObject)
   * @return transform result
   */
  @NotNull
  TransformResult transformObject(@NotNull Object object);

  /**
     * Map a JSON-compatible object to an object structure
     *
     * @param object A JSON-compatible object (i.e. String, BigDecimal, Date, Boolean, null, List, JsonArray, Map, JsonObject)
     * @param options Mapping options
     * @return TransformResult structure containing object values or transform errors
     */
  @NotNull
  TransformResult transformObject(Object object, JsonMappingOptions options);

  /**
   * Map a stream of JSON-compatible objects to a list of object structures.  This method throws an exception if any errors occur.
   *
   * This is equivalent to transformObjects(objects, new JsonMappingOptions());
   *
   * @param objects A stream of JSON-compatible objects / object references
   * @return list of transform results
   */
  @NotNull
  List<? extends TransformResult> transformObjects(@NotNull Stream<?> objects);

  /**
   * Map a stream of JSON-compatible objects to a list of object structures
   *
   * @param objects A stream of JSON-compatible objects / object references
   * @param options Mapping options
   * @return list of transform results, one result per source object.  The number of items in the result list will match
   *  the number of items in the source list and in the same order.
   */
  @NotNull
  List<? extends TransformResult> transformObjects(@NotNull Stream<?> objects, JsonMappingOptions options);

  /**
   * Map an iterable list of JSON-compatible objects to a list of object structures.  This method throws an exception if any errors occur.
   *
   * This is equivalent to transformObjects(objects, new JsonMappingOptions());
   *
   * @param objects A list of JSON-compatible objects / object references
   * @return list of transform results, one result per source object.  The number of items in the result list will match
   *  the number of items in the source list and in the same order.
   */
  @NotNull
  List<? extends TransformResult> transformObjects(@NotNull Iterable<?> objects);

  /**
   * Map an iterable list of JSON-compatible objects to a list of object structures
   *
   * @param objects A list of JSON-compatible objects / object references
   * @param options Mapping options
   * @return list of transform results, one result per source object.  The number of items in the result list will match
   *  the number of items in the source list and in the same order.
   */
  @NotNull
  List<? extends TransformResult> transformObjects(@NotNull Iterable<?> objects, JsonMappingOptions options);

  /**
   * Map an array of JSON-compatible objects to a list of object structures.  This method throws an exception if any errors occur.
   *
   * This is equivalent to transformObjects(objects, new JsonMappingOptions());
   *
   * @param objects An array of JSON-compatible objects / object references
   * @return list of transform results, one result per source object.  The number of items in the result list will match
   *  the number of items in the source list and in the same order.
   */
  @NotNull
  List<? extends TransformResult> transformObjects(@NotNull Object[] objects);

  /**
   * Map an array of JSON-compatible objects to a list of object structures
   *
   * @param objects An array of JSON-compatible objects / object references
   * @param options Mapping options
   * @return list of transform results, one result per source object.  The number of items in the result list will match
   *  the number of items in the source list and in the same order.
   */
  @NotNull
  List<? extends TransformResult> transformObjects(@NotNull Object[] objects, JsonMappingOptions options);

}
