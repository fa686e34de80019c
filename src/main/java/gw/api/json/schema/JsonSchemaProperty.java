package gw.api.json.schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single named property within a definition. Keyword accessors return boxed values that are null
 * when the keyword is absent. Unboxing a result such as isNullable or isReadOnly directly throws
 * NullPointerException in that case. For array properties, per-element constraints come from
 * getItems, while item count and uniqueness stay on the property itself.
 */
public interface JsonSchemaProperty {
  /**
   * Get the simple name of this property.
   *
   * @return the property name as a String
   */
  @NotNull
  String getName();

  /**
   fully qualified name for property type e.g.
   gw.api.json.DefaultJsonSchema.Inventory.QuantityToSell
   */
  @NotNull
  String getFullyQualifiedName();

  /**
   * Get the native type for this property, or null if no specific native type is specified.
   *
   * @return this properties native type
   */
  @Nullable
  NativeJsonType getType();

  /**
   * Get the format for this property, if one is present.
   *
   * @return the format for this property as a String, or null if one is not present
   */
  @Nullable
  String getFormat();

   /**
   * Get the x-gw-type, if one is present.
   *
   * @return the x-gw-type as a String if one is present, or null otherwise
   */
  @Nullable
  String getXGwType();

  /**
   * Bundles getType, getFormat and getXGwType into one value. FormattedJsonType compares all three
   * fields, so the result works as a lookup key. It may be null, as annotated.
   */
  @Nullable
  FormattedJsonType getFormattedType();

  /**
   * If using composition, returns the JsonSchemaDefinition being referenced
   * Links between definitions can use $ref. $ref overrides the Inheritance Model. Links between definitions can also use allOf (i.e. inheritance).
   *
   * @return the referenced definition
   */
  JsonSchemaDefinition getReferencedDefinition();

  /**
   * Get the extensions for this element as a map keyed by the extension keyword.
   * If no extensions are present, this method will return an empty map.
   *
   * @return the extensions for this element as a map keyed by the extension keyword or an empty map
   */
  @NotNull
  Map<String, Object> getExtensions();

  /**
   * Is this schema element an exclusive maximum.
   *
   * @return true if this is an exclusive maximum, or false otherwise; this method will return null if exclusiveMax isn't specified
   */
  Boolean isExclusiveMaximum();

  /**
   * Is this schema element an exclusive minimum.
   *
   * @return true if this is an exclusive minimum, or false otherwise; this method will return null if exclusiveMin isn't specified
   */
  Boolean isExclusiveMinimum();

  /**
   * Get the max items for this property, if specified, and null otherwise.
   *
   * @return the max items for this property if specified, and null otherwise
   */
  Integer getMaxItems();

  /**
   * Get the max length for this property, if specified, and null otherwise.
   *
   * @return the max length for this property if specified, and null otherwise
   */
  Integer getMaxLength();

  /**
   * Get the max value for this property, if specified, and null otherwise.
   *
   * @return the max value for this property if specified, and null otherwise
   */
  BigDecimal getMaximum();

  /**
   * Get the min length for this property, if specified, and null otherwise.
   *
   * @return the min length for this property if specified, and null otherwise
   */
  Integer getMinLength();

  /**
   * Get the min items for this property, if specified, and null otherwise.
   *
   * @return the min items for this property if specified, and null otherwise
   */
  Integer getMinItems();

  /**
   * Get the min value for this property, if specified, and null otherwise.
   *
   * @return the min value for this property if specified, and null otherwise
   */
  BigDecimal getMinimum();

  /**
   * Get the value that this property must be a multiple of, if specified, and null otherwise.
   *
   * @return the value that this property must be a multiple of if specified, and null otherwise
   */
  BigDecimal getMultipleOf();

  /**
   * Get the regex pattern for this property, if specified, and null otherwise.
   *
   * @return the regex pattern for this property if specified, and null otherwise
   */
  String getPattern();

  /**
   * If true, the value of this property must be unique across all items of an array that contains this property
   * (applies to arrays only).
   *
   * @return the true if this property must be unique across items in the array
   */
  Boolean isUniqueItems();

  /**
   * Get the enumerated values, if enumerated values are specified for this property, and null otherwise.
   *
   * @return the enumerated values if they are specified, and null otherwise
   */
  List<Object> getEnumValues();

  /**
   * The property is readOnly, i.e., it is for display and must not be modified.
   *
   * @return the read only
   */
  Boolean isReadOnly();

  /**
   * Is the element Nullable? Will this property be surfaced as String or String? e.g.
   * @return true if Nullable is true, false otherwise
   */
  Boolean isNullable();

  /**
   * Get the items of the property if the property is an array, or
   * null if it is not an array.
   *
   * @return the property items, or null if it is not an array type
   */
  @Nullable
  JsonSchemaItems getItems();

  /**
   * Returns true if the property is a scalar type, or false
   * otherwise.
   */
  boolean isScalar();

  /**
   * Together with isScalar, isObject and isObjectArray, this classifies the property's shape.
   * getItems is documented as null for non-array properties, so check shape before reading items.
   */
  boolean isScalarArray();

  boolean isObject();

  boolean isObjectArray();

  /**
   * Back-link to the owning definition, never null. With JsonSchemaItems.getContainingProperty it
   * lets code walk from an item up to its definition.
   */
  @NotNull
  JsonSchemaDefinition getContainingDefinition();
}
