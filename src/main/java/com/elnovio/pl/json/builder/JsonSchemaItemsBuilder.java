/*
 * Describes the schema for array elements as a set of optional constraints: type, format,
 * reference, numeric and length bounds, pattern, enumerated values and x-gw flags. Every field
 * starts null, and buildObjectNode writes only those that were set, in a fixed key order, so an
 * untouched builder yields an empty object. Enum entries and extension maps are converted through
 * JsonSchemaPropertyBuilder helpers.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

import gw.api.json.schema.NativeJsonType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JsonSchemaItemsBuilder {
  /**
   * Null until withType is called, and never object, because withType refuses it.
   */
  private NativeJsonType _type;
  private JsonXmlBuilder _xmlBuilder;
  private String _format;
  private String _gwType;
  private String _ref;
  /**
   * Boxed Boolean, Integer and BigDecimal fields let null mean "not set", apart from false or
   * zero, which are written out.
   */
  private Boolean _exclusiveMaximum;
  private Boolean _exclusiveMinimum;
  private Boolean _exportEnumeration;
  private Integer _maxLength;
  private BigDecimal _maximum;
  private Integer _minLength;
  private BigDecimal _minimum;
  private BigDecimal _multipleOf;
  private String _pattern;
  private List<Object> _enums;
  private Boolean _gwNullable;
  private Map<String, Object> _extensions;


  /**
   * Element types may be any native type except object, which throws IllegalArgumentException;
   * passing null clears the type so no "type" key is written.
   */
  public JsonSchemaItemsBuilder withType(NativeJsonType type) {
    if (type == NativeJsonType.object) {
      throw new IllegalArgumentException("Type cannot be object");
    }
    _type = type;
    return this;
  }

  public JsonSchemaItemsBuilder withXml(JsonXmlBuilder xmlBuilder) {
    _xmlBuilder = xmlBuilder;
    return this;
  }

  public JsonSchemaItemsBuilder withFormat(String format) {
    _format = format;
    return this;
  }

  public JsonSchemaItemsBuilder withGwType(String gwType) {
    _gwType = gwType;
    return this;
  }

  public JsonSchemaItemsBuilder withExportEnumeration(Boolean value) {
    _exportEnumeration = value;
    return this;
  }

  public JsonSchemaItemsBuilder withRef(String ref) {
    _ref = ref;
    return this;
  }

  public JsonSchemaItemsBuilder withExclusiveMaximum(Boolean exclusiveMaximum) {
    _exclusiveMaximum = exclusiveMaximum;
    return this;
  }

  public JsonSchemaItemsBuilder withExclusiveMinimum(Boolean exclusiveMinimum) {
    _exclusiveMinimum = exclusiveMinimum;
    return this;
  }

  public JsonSchemaItemsBuilder withMaxLength(Integer maxLength) {
    _maxLength = maxLength;
    return this;
  }

  public JsonSchemaItemsBuilder withMaximum(BigDecimal maximum) {
    _maximum = maximum;
    return this;
  }

  public JsonSchemaItemsBuilder withMinLength(Integer minLength) {
    _minLength = minLength;
    return this;
  }

  public JsonSchemaItemsBuilder withMinimum(BigDecimal minimum) {
    _minimum = minimum;
    return this;
  }

  public JsonSchemaItemsBuilder withMultipleOf(BigDecimal multipleOf) {
    _multipleOf = multipleOf;
    return this;
  }

  public JsonSchemaItemsBuilder withPattern(String pattern) {
    _pattern = pattern;
    return this;
  }

  /**
   * Arrays.asList gives a fixed-size list backed by the passed array. Calling with no arguments
   * stores an empty, non-null list, which still writes an empty "enum" array.
   */
  public JsonSchemaItemsBuilder withEnums(Object... enumValues) {
    _enums = Arrays.asList(enumValues);
    return this;
  }

  public JsonSchemaItemsBuilder withGwNullable(Boolean gwNullable) {
    _gwNullable = gwNullable;
    return this;
  }

  public JsonSchemaItemsBuilder withExtensions(Map<String, Object> extensions) {
    _extensions = extensions;
    return this;
  }

  /**
   * Keys appear in the order of the checks below. exclusiveMaximum and exclusiveMinimum are
   * written as boolean flags, separate from the decimal maximum and minimum values.
   */
  public ObjectNode buildObjectNode() {
    ObjectNode itemsNode = JsonUtils.getStandardConfigObjectMapper().createObjectNode();

    if (_type != null) {
      itemsNode.put("type", _type.getName());
    }
    if (_xmlBuilder != null) {
      itemsNode.set("x-gw-xml", _xmlBuilder.buildObjectNode());
    }
    if (_format != null) {
      itemsNode.put("format", _format);
    }
    if (_gwType != null) {
      itemsNode.put("x-gw-type", _gwType);
    }
    if (_exportEnumeration != null) {
      itemsNode.put("x-gw-export-enumeration", _exportEnumeration);
    }
    if (_ref != null) {
      itemsNode.put("$ref", _ref);
    }
    if (_exclusiveMaximum != null) {
      itemsNode.put("exclusiveMaximum", _exclusiveMaximum);
    }
    if (_exclusiveMinimum != null) {
      itemsNode.put("exclusiveMinimum", _exclusiveMinimum);
    }
    if (_maxLength != null) {
      itemsNode.put("maxLength", _maxLength);
    }
    if (_maximum != null) {
      itemsNode.put("maximum", _maximum);
    }
    if (_minLength != null) {
      itemsNode.put("minLength", _minLength);
    }
    if (_minimum != null) {
      itemsNode.put("minimum", _minimum);
    }
    if (_multipleOf != null) {
      itemsNode.put("multipleOf", _multipleOf);
    }
    if (_pattern != null) {
      itemsNode.put("pattern", _pattern);
    }
    if (_enums != null) {
      // Each value is appended through JsonSchemaPropertyBuilder.addArrayValue, in the order given
      // to withEnums.
      ArrayNode enumNode = itemsNode.putArray("enum");
      _enums.forEach((Object v) -> JsonSchemaPropertyBuilder.addArrayValue(enumNode, v));
    }
    if (_gwNullable != null) {
      itemsNode.put("x-gw-nullable", _gwNullable);
    }
    if (_extensions != null) {
      itemsNode.set("x-gw-extensions", JsonSchemaPropertyBuilder.convertValueToJson(_extensions));
    }

    return itemsNode;
  }

  /**
   * A separate class from JsonSchemaBuilder.JsonXmlBuilder with the same simple name. This one
   * writes an element name rather than a namespace, and yields an empty object when no name is
   * set.
   */
  public static class JsonXmlBuilder {
    private String _name;

    public JsonXmlBuilder withName(String name) {
      _name = name;
      return this;
    }

    public ObjectNode buildObjectNode() {
      ObjectNode xmlNode = JsonUtils.getStandardConfigObjectMapper().createObjectNode();
      if (_name != null) {
        xmlNode.put("name", _name);
      }
      return xmlNode;
    }
  }
}
