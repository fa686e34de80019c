/*
 * Collects the settings of one JSON Schema property through chained setters and then renders them
 * as a Jackson ObjectNode. Each setter stores a value in a field and returns the same builder.
 * buildObjectNode writes a key only for fields that are non-null, so unset keywords are left out.
 * The array helpers create a nested items builder whose output becomes the "items" member, and an
 * optional nested XML builder supplies "x-gw-xml". Enum values, the default and extensions pass
 * through the static converter, which maps strings, integers, decimals, booleans, lists, maps and
 * null to JSON nodes, recursing into lists and maps.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.elnovio.pl.json.util.JsonUtils;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JsonSchemaPropertyBuilder
{
  private final String _name;
  /**
   * A null type means no "type" key is emitted; withObjectRef clears it, so a property built that
   * way carries only its reference.
   */
  private NativeJsonType _type;
  private JsonXmlBuilder _xmlBuilder;
  private String _format;
  private String _gwType;
  private String _ref;
  private Boolean _exclusiveMaximum;
  private Boolean _exclusiveMinimum;
  private Boolean _exportEnumeration;
  private Integer _maxItems;
  private Integer _maxLength;
  private BigDecimal _maximum;
  private Integer _minLength;
  private Integer _minItems;
  private BigDecimal _minimum;
  private BigDecimal _multipleOf;
  private String _pattern;
  private Boolean _uniqueItems;
  private JsonSchemaItemsBuilder _itemsBuilder;
  private String _title;
  private String _description;
  private Boolean _readOnly;
  /**
   * Fixed-size list view over the array passed to withEnums; its order is kept in the emitted enum
   * array.
   */
  private List<Object> _enums;
  private Object _default;
  private Boolean _gwNullable;
  /**
   * Emitted under x-gw-extensions as a nested object, so every value must be a type the converter
   * accepts.
   */
  private Map<String, Object> _extensions;

  public JsonSchemaPropertyBuilder(String name)
  {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  /**
   * Sets the JSON type, the format and the x-gw-type value in one call, overwriting anything set
   * earlier by withType, withFormat or withGwType.
   */
  public JsonSchemaPropertyBuilder withFormattedType(FormattedJsonType formattedType) {
    _type = formattedType.getJsonType();
    _format = formattedType.getFormat();
    _gwType = formattedType.getGwType();
    return this;
  }

  public JsonSchemaPropertyBuilder withType(NativeJsonType type) {
    // Object is rejected only here; withFormattedType and the array helpers do no such check.
    if (type == NativeJsonType.object) {
      throw new IllegalArgumentException("Should not set the type to object");
    }
    _type = type;
    return this;
  }

  public JsonSchemaPropertyBuilder withXml(JsonXmlBuilder xmlBuilder) {
    _xmlBuilder = xmlBuilder;
    return this;
  }

  public JsonSchemaPropertyBuilder withFormat(String format) {
    _format = format;
    return this;
  }

  public JsonSchemaPropertyBuilder withGwType(String gwType) {
    _gwType = gwType;
    return this;
  }

  public JsonSchemaPropertyBuilder withExportEnumeration(Boolean value) {
    _exportEnumeration = value;
    return this;
  }

  /**
   * Unlike withRef, this also clears any type set earlier, so the built node has $ref without a
   * "type" key.
   */
  public JsonSchemaPropertyBuilder withObjectRef(String ref) {
    _type = null;
    _ref = ref;
    return this;
  }

  public JsonSchemaPropertyBuilder withRef(String ref) {
    _ref = ref;
    return this;
  }

  public JsonSchemaPropertyBuilder withArrayRef(String ref) {
    // The cast selects the Boolean overload, so the items builder receives a null nullability
    // flag.
    return withArrayRef(ref, (Boolean) null);
  }

  /**
   * Forces the array type and replaces any earlier items builder; a later withType or
   * withObjectRef changes _type but leaves these items in place.
   */
  public JsonSchemaPropertyBuilder withArrayRef(String ref, Boolean itemsNullable) {
    _type = NativeJsonType.array;
    _itemsBuilder = new JsonSchemaItemsBuilder().withRef(ref).withGwNullable(itemsNullable);
    return this;
  }

  /**
   * Unlike the two-argument overload, this one never calls withGwNullable on the items builder.
   */
  public JsonSchemaPropertyBuilder withArrayType(FormattedJsonType formattedType) {
    _type = NativeJsonType.array;
    _itemsBuilder = new JsonSchemaItemsBuilder().withType(formattedType.getJsonType()).withFormat(formattedType.getFormat()).withGwType(formattedType.getGwType());
    return this;
  }

  public JsonSchemaPropertyBuilder withArrayType(FormattedJsonType formattedType, Boolean itemsNullable) {
    _type = NativeJsonType.array;
    _itemsBuilder = new JsonSchemaItemsBuilder().withType(formattedType.getJsonType()).withFormat(formattedType.getFormat()).withGwType(formattedType.getGwType()).withGwNullable(itemsNullable);
    return this;
  }

  public JsonSchemaPropertyBuilder withItems(JsonSchemaItemsBuilder itemsBuilder) {
    _itemsBuilder = itemsBuilder;
    return this;
  }

  public JsonSchemaPropertyBuilder withExclusiveMaximum(Boolean exclusiveMaximum) {
    _exclusiveMaximum = exclusiveMaximum;
    return this;
  }

  public JsonSchemaPropertyBuilder withExclusiveMinimum(Boolean exclusiveMinimum) {
    _exclusiveMinimum = exclusiveMinimum;
    return this;
  }

  public JsonSchemaPropertyBuilder withMaxItems(Integer maxItems) {
    _maxItems = maxItems;
    return this;
  }

  public JsonSchemaPropertyBuilder withMaxLength(Integer maxLength) {
    _maxLength = maxLength;
    return this;
  }

  /**
   * The int is wrapped exactly, e.g. 10 becomes BigDecimal 10 with scale 0, and is emitted as a
   * decimal number like the BigDecimal overload.
   */
  public JsonSchemaPropertyBuilder withMaximum(int maximum) {
    return withMaximum(new BigDecimal(maximum));
  }

  public JsonSchemaPropertyBuilder withMaximum(BigDecimal maximum) {
    _maximum = maximum;
    return this;
  }

  public JsonSchemaPropertyBuilder withMinLength(Integer minLength) {
    _minLength = minLength;
    return this;
  }

  public JsonSchemaPropertyBuilder withMinItems(Integer minItems) {
    _minItems = minItems;
    return this;
  }

  public JsonSchemaPropertyBuilder withMinimum(int minimum) {
    return withMinimum(new BigDecimal(minimum));
  }

  public JsonSchemaPropertyBuilder withMinimum(BigDecimal minimum) {
    _minimum = minimum;
    return this;
  }

  public JsonSchemaPropertyBuilder withMultipleOf(int multipleOf) {
    return withMultipleOf(new BigDecimal(multipleOf));
  }

  public JsonSchemaPropertyBuilder withMultipleOf(BigDecimal multipleOf) {
    _multipleOf = multipleOf;
    return this;
  }

  public JsonSchemaPropertyBuilder withPattern(String pattern) {
    _pattern = pattern;
    return this;
  }

  public JsonSchemaPropertyBuilder withUniqueItems(Boolean uniqueItems) {
    _uniqueItems = uniqueItems;
    return this;
  }

  public JsonSchemaPropertyBuilder withTitle(String title) {
    _title = title;
    return this;
  }

  public JsonSchemaPropertyBuilder withDescription(String description) {
    _description = description;
    return this;
  }

  public JsonSchemaPropertyBuilder withReadOnly(Boolean readOnly) {
    _readOnly = readOnly;
    return this;
  }

  /**
   * Calling with no arguments still sets an empty list, which emits an empty enum array instead of
   * omitting the key.
   */
  public JsonSchemaPropertyBuilder withEnums(Object... enumValues) {
    _enums = Arrays.asList(enumValues);
    return this;
  }

  /**
   * Passing null clears the default, because buildObjectNode emits "default" only for a non-null
   * value.
   */
  public JsonSchemaPropertyBuilder withDefault(Object defaultValue) {
    _default = defaultValue;
    return this;
  }

  public JsonSchemaPropertyBuilder withGwNullable(Boolean gwNullable) {
    _gwNullable = gwNullable;
    return this;
  }

  public JsonSchemaPropertyBuilder withExtensions(Map<String, Object> extensions) {
    _extensions = extensions;
    return this;
  }

  public ObjectNode buildObjectNode() {
    // The sub-builders are built at this point, so later changes to them do not affect the
    // returned node; keys are inserted in the order below.
    ObjectNode propertyNode = JsonUtils.getStandardConfigObjectMapper().createObjectNode();
    if (_title != null)
      propertyNode.put("title", _title);
    if (_description != null)
      propertyNode.put("description", _description);
    if (_type != null)
      propertyNode.put("type", _type.getName());
    if (_xmlBuilder != null)
      propertyNode.set("x-gw-xml", _xmlBuilder.buildObjectNode());
    if (_format != null)
      propertyNode.put("format", _format);
    if (_gwType != null)
      propertyNode.put("x-gw-type", _gwType);
    if (_exportEnumeration != null)
      propertyNode.put("x-gw-export-enumeration", _exportEnumeration);
    if (_ref != null)
      propertyNode.put("$ref", _ref);
    if (_itemsBuilder != null)
      propertyNode.set("items", _itemsBuilder.buildObjectNode());
    if (_exclusiveMaximum != null)
      propertyNode.put("exclusiveMaximum", _exclusiveMaximum);
    if (_exclusiveMinimum != null)
      propertyNode.put("exclusiveMinimum", _exclusiveMinimum);
    if (_maxItems != null)
      propertyNode.put("maxItems", _maxItems);
    if (_maxLength != null)
      propertyNode.put("maxLength", _maxLength);
    if (_maximum != null)
      propertyNode.put("maximum", _maximum);
    if (_minItems != null)
      propertyNode.put("minItems", _minItems);
    if (_minLength != null)
      propertyNode.put("minLength", _minLength);
    if (_minimum != null)
      propertyNode.put("minimum", _minimum);
    if (_multipleOf != null)
      propertyNode.put("multipleOf", _multipleOf);
    if (_pattern != null)
      propertyNode.put("pattern", _pattern);
    if (_uniqueItems != null)
      propertyNode.put("uniqueItems", _uniqueItems);
    if (_readOnly != null)
      propertyNode.put("readOnly", _readOnly);
    if (_enums != null)
    {
      // putArray adds the empty array first, then each value is converted in list order; an
      // unsupported element type throws IllegalArgumentException partway through.
      ArrayNode enumNode = propertyNode.putArray("enum");
      _enums.forEach(v -> addArrayValue(enumNode, v));
    }
    if (_default != null)
      propertyNode.set("default", convertValueToJson(_default));
    if (_gwNullable != null)
      propertyNode.put("x-gw-nullable", _gwNullable);
    if (_extensions != null)
      propertyNode.set("x-gw-extensions", convertValueToJson(_extensions));
    return propertyNode;
  }

  /**
   * Shared by the enum loop and the List branch of the converter, which makes list conversion
   * recursive.
   */
  static void addArrayValue(ArrayNode arrayNode, Object value) {
    arrayNode.add(convertValueToJson(value));
  }

  @SuppressWarnings("unchecked")
  static JsonNode convertValueToJson(Object value) {
    if (value instanceof String) {
      return new TextNode((String)value);
    }

    if (value instanceof Integer) {
      return IntNode.valueOf((Integer)value);
    }

    if (value instanceof BigDecimal) {
      return DecimalNode.valueOf((BigDecimal)value);
    }

    if (value instanceof Boolean) {
      return BooleanNode.valueOf((Boolean)value);
    }

    if (value instanceof  List) {
      ArrayNode subArray = JsonUtils.getStandardConfigObjectMapper().createArrayNode();
      List<Object> list = (List) value;
      list.forEach(v -> addArrayValue(subArray, v));
      return subArray;
    }

    if (value instanceof Map) {
      ObjectNode subObject = JsonUtils.getStandardConfigObjectMapper().createObjectNode();
      // Keys must be strings: the String parameter of the lambda forces a cast, so any other key
      // type throws ClassCastException.
      Map<String, Object> map = (Map) value;
      map.forEach((key, entryValue) -> subObject.set(key, convertValueToJson(entryValue)));
      return subObject;
    }

    // Checked last because instanceof is false for null, so null falls through every branch above;
    // null elements inside lists or maps become JSON null.
    if (value == null) {
      return NullNode.getInstance();
    }

    throw new IllegalArgumentException("Cannot handle value of type " + value.getClass().getName());

  }

  /**
   * Builds the x-gw-xml sub-object; if withAttribute is never called it yields an empty object,
   * and the key is still present in the parent.
   */
  public static class JsonXmlBuilder
  {
    private Boolean _attribute;

    public JsonXmlBuilder withAttribute(boolean attribute) {
      _attribute = attribute;
      return this;
    }

    public ObjectNode buildObjectNode() {
      ObjectNode xmlNode = JsonUtils.getStandardConfigObjectMapper().createObjectNode();
      if (_attribute != null)
        xmlNode.put("attribute", _attribute);
      return xmlNode;
    }
  }
}
