/*
 * Declares the keyword names of the schema dialect and the specs used to check schema documents
 * against it. The specs nest: SCHEMA_ROOT_SPEC holds definitions checked by TYPE_DEFINITION_SPEC,
 * whose properties and additionalProperties use PROPERTY_DEFINITION_SPEC, whose items use
 * PROPERTY_ITEMS_SPEC. The XML and extensions specs plug in at each level. Static fields are set
 * in textual order, so each spec must be declared after the specs it refers to.
 */
package com.elnovio.pl.json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders;

import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.internal.xml.XmlUtil;
import gw.xml.XmlException;

/**
 * Keywords and specs describing the Elnovio dialect of JSON Schema, a subset of the JSON Schema
 * keywords extended with "x-gw-" keywords such as "x-gw-combine", "x-gw-import", "x-gw-type",
 * "x-gw-xml", "x-gw-export-enumeration", "x-gw-nullable" and "x-gw-extensions".
 */
@SuppressWarnings("unused")
public class JsonSchemaSpec {
  /**
   * Standard JSON Schema keyword names, used as property keys in the specs below.
   */
  public static final String ADDITIONAL_PROPERTIES = "additionalProperties";
  public static final String DEFAULT = "default";
  public static final String DEFINITIONS = "definitions";
  public static final String DESCRIPTION = "description";
  public static final String ENUM = "enum";
  public static final String EXCLUSIVE_MAXIMUM = "exclusiveMaximum";
  public static final String EXCLUSIVE_MINIMUM = "exclusiveMinimum";
  public static final String FORMAT = "format";
  public static final String ITEMS = "items";
  public static final String MAX_ITEMS = "maxItems";
  public static final String MAX_LENGTH = "maxLength";
  public static final String MAXIMUM = "maximum";
  public static final String MIN_LENGTH = "minLength";
  public static final String MIN_ITEMS = "minItems";
  public static final String MINIMUM = "minimum";
  public static final String MULTIPLE_OF = "multipleOf";
  public static final String PATTERN = "pattern";
  public static final String PROPERTIES = "properties";
  public static final String READ_ONLY = "readOnly";
  public static final String REF = "$ref";
  public static final String REQUIRED = "required";
  /**
   * Required only by SCHEMA_ROOT_SPEC; no other spec accepts it.
   */
  public static final String SCHEMA = "$schema";
  public static final String TITLE = "title";
  public static final String TYPE = "type";
  public static final String UNIQUE_ITEMS = "uniqueItems";

  // extensions at the schema level
  public static final String X_GW_COMBINE = "x-gw-combine";
  public static final String X_GW_IMPORT = "x-gw-import";

  // These extensions can exist in definitions and properties
  public static final String X_GW_TYPE = "x-gw-type";
  public static final String X_GW_EXPORT_ENUMERATION = "x-gw-export-enumeration";
  public static final String X_GW_EXTENSIONS = "x-gw-extensions";
  public static final String X_GW_NULLABLE = "x-gw-nullable";
  public static final String X_GW_XML = "x-gw-xml";

  // XML extension properties
  public static final String XML_NAMESPACE = "namespace";
  /**
   * Keys allowed inside the x-gw-xml objects; each level accepts a different one.
   */
  public static final String XML_NAME = "name";
  public static final String XML_ATTRIBUTE = "attribute";

  /**
   * At the root, x-gw-xml may carry only an optional string namespace.
   */
  public static final JsonObjectSpec SCHEMA_XML_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("SchemaXML")
    .withProperty(JsonSpecBuilders.property(XML_NAMESPACE).string())
    .build();

  /**
   * Format check for item XML names: it returns null when the text is a valid NCName. Otherwise it
   * returns a localized message that embeds the XmlException message, so the failure is reported
   * as a message rather than thrown.
   */
  private static String XmlIdentifierFormat(final JsonNode value) {
    final String name = value.textValue();

    try {
      XmlUtil.validateNCName(name);
      return null;
    } catch (final XmlException e) {
      return DisplayKey.get("Java.Json.Spec.Validation.Xml.InvalidElementName", e.getMessage());
    }
  }

  /**
   * At property level, x-gw-xml must state whether the property maps to an XML attribute, as a
   * required boolean.
   */
  public static final JsonObjectSpec PROPERTY_XML_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("PropertyXML")
    .withProperty(JsonSpecBuilders.property(XML_ATTRIBUTE).bool().required())
    .build();

  /**
   * At item level, x-gw-xml must give a name, and XmlIdentifierFormat checks it as an NCName.
   */
  public static final JsonObjectSpec ITEM_XML_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("ItemXML")
    .withProperty(JsonSpecBuilders.property(XML_NAME).string().format(JsonSchemaSpec::XmlIdentifierFormat).required())
    .build();

  /**
   * Accepts any keys, so x-gw-extensions content is checked only for being an object.
   */
  public static final JsonObjectSpec EXTENSIONS_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("Extensions")
    .withAnyAdditionalProperties()
    .build();

  /**
   * Item types are limited to the four scalar names, and there is no items keyword here, so an
   * array of arrays cannot be declared. maxItems, minItems, uniqueItems, readOnly and default are
   * also absent at this level.
   */
  public static final JsonObjectSpec PROPERTY_ITEMS_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("Items")
    .withProperty(JsonSpecBuilders.property(TYPE).enums("boolean", "integer", "number", "string"))
    .withProperty(JsonSpecBuilders.property(FORMAT).string())
    .withProperty(JsonSpecBuilders.property(X_GW_TYPE).string())
    .withProperty(JsonSpecBuilders.property(REF).string())
    .withProperty(JsonSpecBuilders.property(MAXIMUM).number())
    .withProperty(JsonSpecBuilders.property(EXCLUSIVE_MAXIMUM).bool())
    .withProperty(JsonSpecBuilders.property(MINIMUM).number())
    .withProperty(JsonSpecBuilders.property(EXCLUSIVE_MINIMUM).bool())
    .withProperty(JsonSpecBuilders.property(MAX_LENGTH).integer())
    .withProperty(JsonSpecBuilders.property(MIN_LENGTH).integer())
    .withProperty(JsonSpecBuilders.property(PATTERN).string())
    .withProperty(JsonSpecBuilders.property(MULTIPLE_OF).number())
    .withProperty(JsonSpecBuilders.property(ENUM).any().array())
    .withProperty(JsonSpecBuilders.property(X_GW_XML).object(ITEM_XML_SPEC))
    .withProperty(JsonSpecBuilders.property(X_GW_EXPORT_ENUMERATION).bool())
    .withProperty(JsonSpecBuilders.property(X_GW_NULLABLE).bool())
    .withProperty(JsonSpecBuilders.property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
    .build();

  /**
   * The type list has no object. An object-valued property is declared through $ref alone, which
   * JsonSchemaPropertyImpl turns into type object when no type is given.
   */
  public static final JsonObjectSpec PROPERTY_DEFINITION_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("PropertyDefinition")
    .withProperty(JsonSpecBuilders.property(TYPE).enums("array", "boolean", "integer", "number", "string"))
    .withProperty(JsonSpecBuilders.property(TITLE).string())
    .withProperty(JsonSpecBuilders.property(DESCRIPTION).string())
    .withProperty(JsonSpecBuilders.property(FORMAT).string())
    .withProperty(JsonSpecBuilders.property(X_GW_TYPE).string())
    .withProperty(JsonSpecBuilders.property(REF).string())
    .withProperty(JsonSpecBuilders.property(ITEMS).object(PROPERTY_ITEMS_SPEC))
    .withProperty(JsonSpecBuilders.property(DEFAULT).any())
    .withProperty(JsonSpecBuilders.property(MAXIMUM).number())
    .withProperty(JsonSpecBuilders.property(EXCLUSIVE_MAXIMUM).bool())
    .withProperty(JsonSpecBuilders.property(MINIMUM).number())
    .withProperty(JsonSpecBuilders.property(EXCLUSIVE_MINIMUM).bool())
    .withProperty(JsonSpecBuilders.property(MAX_LENGTH).integer())
    .withProperty(JsonSpecBuilders.property(MIN_LENGTH).integer())
    .withProperty(JsonSpecBuilders.property(PATTERN).string())
    .withProperty(JsonSpecBuilders.property(MAX_ITEMS).integer())
    .withProperty(JsonSpecBuilders.property(MIN_ITEMS).integer())
    .withProperty(JsonSpecBuilders.property(UNIQUE_ITEMS).bool())
    .withProperty(JsonSpecBuilders.property(MULTIPLE_OF).number())
    .withProperty(JsonSpecBuilders.property(READ_ONLY).bool())
    .withProperty(JsonSpecBuilders.property(ENUM).any().array())
    .withProperty(JsonSpecBuilders.property(X_GW_XML).object(PROPERTY_XML_SPEC))
    .withProperty(JsonSpecBuilders.property(X_GW_EXPORT_ENUMERATION).bool())
    .withProperty(JsonSpecBuilders.property(X_GW_NULLABLE).bool())
    .withProperty(JsonSpecBuilders.property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
    .build();

  /**
   * A definition may only declare type object. properties maps each property name to a property
   * spec, additionalProperties uses the same spec for unnamed properties, and required is an array
   * of strings.
   */
  public static final JsonObjectSpec TYPE_DEFINITION_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("TypeDefinition")
    .withProperty(JsonSpecBuilders.property(TYPE).enums("object"))
    .withProperty(JsonSpecBuilders.property(TITLE).string())
    .withProperty(JsonSpecBuilders.property(DESCRIPTION).string())
    .withProperty(JsonSpecBuilders.property(PROPERTIES).map(PROPERTY_DEFINITION_SPEC))
    .withProperty(JsonSpecBuilders.property(ADDITIONAL_PROPERTIES).object(PROPERTY_DEFINITION_SPEC))
    .withProperty(JsonSpecBuilders.property(REQUIRED).string().array())
    .withProperty(JsonSpecBuilders.property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
    .build();

  /**
   * Only $schema is required at the root. x-gw-combine is a string array, x-gw-import maps each
   * key to a string, and definitions maps each name to a type definition.
   */
  public static final JsonObjectSpec SCHEMA_ROOT_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("SchemaRoot")
    .withProperty(JsonSpecBuilders.property(SCHEMA).string().required())
    .withProperty(JsonSpecBuilders.property(TITLE).string())
    .withProperty(JsonSpecBuilders.property(DESCRIPTION).string())
    .withProperty(JsonSpecBuilders.property(X_GW_COMBINE).string().array())
    .withProperty(JsonSpecBuilders.property(X_GW_IMPORT).map(NativeJsonType.string))
    .withProperty(JsonSpecBuilders.property(X_GW_XML).object(SCHEMA_XML_SPEC))
    .withProperty(JsonSpecBuilders.property(DEFINITIONS).map(TYPE_DEFINITION_SPEC))
    .build();
}
