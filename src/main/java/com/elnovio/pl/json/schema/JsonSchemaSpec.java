/*
 * Defines the keyword names used in JSON schema documents and builds a tree of JsonObjectSpec
 * objects that checks a schema file's shape. The root spec accepts a definitions map of type
 * definitions. A type definition holds a properties map and an additionalProperties entry of
 * property definitions, and a property definition's items nest one level further. Each spec lists
 * the keys it allows, their expected JSON type, any allowed enum values and whether the key is
 * required. Static finals initialize in textual order, so every spec must be declared below the
 * specs it embeds, or it would capture null.
 */
package com.elnovio.pl.json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders;
import com.elnovio.pl.json.validation.JsonSpecBuilders.PropertySpecBuilder;

import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;
import gw.internal.xml.XmlUtil;
import gw.xml.XmlException;

import static com.elnovio.pl.json.validation.JsonSpecBuilders.property;

public class JsonSchemaSpec
{
  /**
   * Standard schema keyword names, shared by these specs and the parsing code.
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
  public static final String SCHEMA = "$schema";
  public static final String JSON_SCHEMA_VERSION = "http://json-schema.org/draft-04/schema#";
  public static final String TITLE = "title";
  public static final String TYPE = "type";
  public static final String UNIQUE_ITEMS = "uniqueItems";

  /**
   * Extension keywords, all carrying the x-gw- prefix.
   */
  public static final String X_GW_COMBINE = "x-gw-combine";
  public static final String X_GW_IMPORT = "x-gw-import";
  public static final String X_GW_TYPE = "x-gw-type";
  public static final String X_GW_EXPORT_ENUMERATION = "x-gw-export-enumeration";
  public static final String X_GW_EXTEND = "x-gw-extend";
  public static final String X_GW_EXTENSIONS = "x-gw-extensions";
  public static final String X_GW_NULLABLE = "x-gw-nullable";
  public static final String X_GW_SUPPRESS_WARNINGS = "x-gw-suppress-warnings";
  public static final String X_GW_XML = "x-gw-xml";
  /**
   * Keys that appear inside an x-gw-xml object, as opposed to top-level schema keys.
   */
  public static final String XML_NAMESPACE = "namespace";
  public static final String XML_NAME = "name";
  public static final String XML_ATTRIBUTE = "attribute";

  /**
   * At the schema root, x-gw-xml accepts only an optional namespace string.
   */
  public static final JsonObjectSpec SCHEMA_XML_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("SchemaXML")
      .withProperty(property(XML_NAMESPACE).string())
      .build();

  /**
   * Returns an error message if the node's text is not a valid XML NCName, otherwise null.
   */
  private static String XmlIdentifierFormat(JsonNode jsonNode)
  {
    String textValue = jsonNode.textValue();
    try
    {
      XmlUtil.validateNCName(textValue);
      return null;
    }
    catch(XmlException e)
    {
      // The exception text from the NCName check is embedded in the localized message.
      return DisplayKey.get("Java.Json.Spec.Validation.Xml.InvalidElementName", e.getMessage());
    }
  }

  /**
   * On a property, x-gw-xml must carry the boolean attribute flag.
   */
  private static final JsonObjectSpec PROPERTY_XML_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("PropertyXML")
      .withProperty(property(XML_ATTRIBUTE).bool().required())
      .build();

  /**
   * On items, x-gw-xml must carry a name that passes the XML NCName check.
   */
  private static final JsonObjectSpec ITEM_XML_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("ItemXML")
      .withProperty(property(XML_NAME).string().format(JsonSchemaSpec::XmlIdentifierFormat).required())
      .build();

  /**
   * Extension objects accept any keys, which JsonSchemaPropertyImpl keeps as its extensions map.
   */
  private static final JsonObjectSpec EXTENSIONS_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("Extensions")
      .withAnyAdditionalProperties()
      .build();

  private static final JsonObjectSpec PROPERTY_ITEMS_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("Items")
      .withProperty(property(TYPE).enums("boolean", "integer", "number", "string"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(REF).string())
      .withProperty(property(X_GW_NULLABLE).bool())
      .withProperty(property(MINIMUM).number())
      .withProperty(property(EXCLUSIVE_MINIMUM).bool())
      .withProperty(property(MAXIMUM).number())
      .withProperty(property(EXCLUSIVE_MAXIMUM).bool())
      .withProperty(property(MIN_LENGTH).integer())
      .withProperty(property(MAX_LENGTH).integer())
      .withProperty(property(PATTERN).string())
      .withProperty(property(MULTIPLE_OF).number())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(X_GW_XML).object(ITEM_XML_SPEC))
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
      .build();

  private static final JsonObjectSpec PROPERTY_DEFINITION_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("PropertyDefinition")
      .withProperty(property(TITLE).string())
      .withProperty(property(DESCRIPTION).string())
      // type
      .withProperty(property(TYPE).enums("array", "boolean", "integer", "number", "string"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(REF).string())
      .withProperty(property(ITEMS).object(PROPERTY_ITEMS_SPEC))
      .withProperty(property(READ_ONLY).bool())
      .withProperty(property(X_GW_NULLABLE).bool())
      .withProperty(property(DEFAULT).any())
      // simple property constraints
      .withProperty(property(MINIMUM).number())
      .withProperty(property(EXCLUSIVE_MINIMUM).bool())
      .withProperty(property(MAXIMUM).number())
      .withProperty(property(EXCLUSIVE_MAXIMUM).bool())
      .withProperty(property(MIN_LENGTH).integer())
      .withProperty(property(MAX_LENGTH).integer())
      .withProperty(property(PATTERN).string())
      .withProperty(property(MIN_ITEMS).integer())
      .withProperty(property(MAX_ITEMS).integer())
      .withProperty(property(UNIQUE_ITEMS).bool())
      .withProperty(property(MULTIPLE_OF).number())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(X_GW_XML).object(PROPERTY_XML_SPEC))
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
      .build();

  /**
   * Type definitions may only declare type object. Entries in properties, and
   * additionalProperties, are checked against the property definition spec.
   */
  public static final JsonObjectSpec TYPE_DEFINITION_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("TypeDefinition")
      .withProperty(property(TITLE).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(TYPE).enums(NativeJsonType.object.name()))
      .withProperty(property(X_GW_EXTEND).string().array())
      .withProperty(property(REQUIRED).string().array())
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
      .withProperty(property(PROPERTIES).map(PROPERTY_DEFINITION_SPEC))
      .withProperty(property(ADDITIONAL_PROPERTIES).object(PROPERTY_DEFINITION_SPEC))
      .build();

  /**
   * Adds to the given builder a string array whose elements are limited to all, combination and
   * validation. It returns the same chain for use in withProperty.
   */
  public static PropertySpecBuilder addSuppressWarningsPropertySpecs(PropertySpecBuilder psb) {
    return psb.string().array().enums("all", "combination", "validation");
  }

  /**
   * $schema is the only required key at the root; title, description and the x-gw- keys are
   * optional.
   */
  public static final JsonObjectSpec SCHEMA_ROOT_SPEC =
    new JsonSpecBuilders.ObjectSpecBuilder("SchemaRoot")
      .withProperty(property(SCHEMA).string().required())
      .withProperty(property(TITLE).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(addSuppressWarningsPropertySpecs(property(X_GW_SUPPRESS_WARNINGS)))
      .withProperty(property(X_GW_COMBINE).string().array())
      .withProperty(property(X_GW_IMPORT).map(NativeJsonType.string))
      .withProperty(property(X_GW_XML).object(SCHEMA_XML_SPEC))
      .withProperty(property(DEFINITIONS).map(TYPE_DEFINITION_SPEC))
      .build();
}
