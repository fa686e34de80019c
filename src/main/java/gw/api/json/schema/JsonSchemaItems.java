package gw.api.json.schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The schema of each element of an array property. It carries the same type, format and constraint
 * keywords as a property, applied per item. Boolean keyword accessors return the boxed type and
 * are null when the keyword is absent, so unbox only after a null check. Item-count and uniqueness
 * keywords are not here.
 */
public interface JsonSchemaItems {

  /**
   * Get the formatted type for this property, which may be null if no type or format is present.
   * The type will be absent if an X-GW-Type or $ref is used or here.
   *
   * @return the formatted type for this schema element
   */
  FormattedJsonType getFormattedType();

  /**
   * Get the native type for this item, which may be null if it hasn't been declared.
   * The type will be absent if an X-GW-Type or $ref is used or here.
   *
   * @return this items native type
   */
  NativeJsonType getType();

  /**
   * Get the format for this property, if one is present.
   *
   * @return the format for this property as a String, or null if one is not present
   */
  String getFormat();

  /**
   * Get the x-gw-type, if one is present.
   *
   * @return the x-gw-type as a String if one is present, or null otherwise
   */
  String getXGwType();

  /**
   * If using composition, returns the relative $ref being used or null if using inheritance is the case needed
   * Links between definitions can use $ref. $ref overrides the Inheritance Model. Links between definitions can also use allOf (i.e. inheritance).
   *
   * @return the $ref as a String
   */
  String getRef();
  /**
   * If using composition, returns the JsonSchemaDefinition being referenced
   * Links between definitions can use $ref. $ref overrides the Inheritance Model. Links between definitions can also use allOf (i.e. inheritance).
   *
   * @return the referenced definition
   */
  JsonSchemaDefinition getReferencedDefinition();

  /**
   * Is this schema element an exclusive maximum.
   *
   * @return true if this is an exclusive maximum, or false otherwise
   */
  Boolean isExclusiveMaximum();

  /**
   * Is this schema element an exclusive minimum.
   *
   * @return true if this is an exclusive minimum, or false otherwise
   */
  Boolean isExclusiveMinimum();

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
   * Get the enumerated values, if enumerated values are specified for this property, and null otherwise.
   *
   * @return the enumerated values if they are specified, and null otherwise
   */
  List<Object> getEnumValues();

  /**
   * Returns true if the property is nullable, or false if the property is not nullable.
   *
   * @return true if the property is nullable, and false otherwise
   */
  Boolean isNullable();

  /**
   * Get the extensions for this element as a map keyed by the extension keyword.
   * If no extensions are present, this method will return an empty map.
   *
   * @return the extensions for this element as a map keyed by the extension keyword or an empty map
   */
  @NotNull
  Map<String, Object> getExtensions();

  /**
   * Back-link to the array property that owns these items, never null. The array-wide keywords
   * minItems, maxItems and uniqueItems are read from that property, not from the items.
   */
  @NotNull
  JsonSchemaProperty getContainingProperty();
}
