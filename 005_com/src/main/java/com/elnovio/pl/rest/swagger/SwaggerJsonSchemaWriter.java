/*
 * Serializes a schema into Jackson object nodes by overriding hooks of JsonSchemaWriter. Each
 * override first lets the base class fill the node and then adds Swagger-specific output. That
 * output is an "xml" child object carrying a name, attribute or wrapped flag, plus the readOnly
 * and x-gw-nullable keys. For definitions, the XML name comes from the XSD alias map kept by the
 * shared SchemaDefinitionAliasMapsManager, so the manager must be able to populate that map for
 * every schema whose definitions are written.
 */
package com.elnovio.pl.rest.swagger;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.schema.DefinitionAliasMap;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaItemsImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyConstraints;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.JsonSchemaWriter;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;

import gw.internal.xml.XmlUtil;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwaggerJsonSchemaWriter
  extends JsonSchemaWriter
{
  /**
   * Key of the XML metadata object, handed to the base writer through xmlTag.
   */
  private static final String XML = "xml";
  private static final String XML_WRAPPED = "wrapped";

  /**
   * Supplies the XSD alias maps from which definition XML names are computed.
   */
  private final SchemaDefinitionAliasMapsManager _schemaDefinitionAliasMapsManager;

  public SwaggerJsonSchemaWriter(
    @Nullable DefinitionAliasMap definitionAliasMap,
    @NotNull JsonSchemaImpl schema,
    @NotNull SchemaDefinitionAliasMapsManager schemaDefinitionAliasMapsManager,
    @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
    @Nullable Boolean inlineXsdImports
  ) {
    super(definitionAliasMap, schema, schemaLoader);
    _schemaDefinitionAliasMapsManager = schemaDefinitionAliasMapsManager;
  }

  @Override
  protected void populateSchemaRoot(ObjectNode schemaRoot) {
    // Only meta info is written at the root, and super is not called.
    populateSchemaMetaInfo(schemaRoot);
  }

  @Override
  protected void populateDefinition(JsonSchemaDefinitionImpl definition, ObjectNode typeNode, String uniqueDefinitionName)
  {
    super.populateDefinition(definition, typeNode, uniqueDefinitionName);

    JsonSchemaImpl schema = definition.getContainer();

    //Need to populate the required aliasing maps so we can compute xml name for the definitions
    _schemaDefinitionAliasMapsManager.populate(schema, false, true);
    // The XML name is looked up by the definition's fully qualified name in the XSD alias map for
    // its containing schema.
    String xmlName = _schemaDefinitionAliasMapsManager.getDefinitionAliasMapForXSD(schema).getUniqueNameForDefinitionFQN(definition.getFullyQualifiedName());
    // The name is encoded before comparing, so a name that differs only because of encoding still
    // gets an explicit xml name.
    xmlName = XmlUtil.encodeLocalName(xmlName);

    // When the encoded XML name equals the unique definition name, for example both "Address", no
    // xml node entry is added.
    if(!xmlName.contentEquals(uniqueDefinitionName))
    {
      //def name has an xml name that doesn't match the resource name; add the xml name
      getXmlNode(typeNode).put("name", xmlName);
    }
  }

  @Override
  protected String xmlTag()
  {
    return XML;
  }

  private void populatePropertyCommon(JsonSchemaPropertyImpl property, ObjectNode propertyNode)
  {
    String xmlPropertyName = property.getCalculatedXmlName();
    // A property "firstName" whose calculated XML name is also "firstName" gets no xml name, while
    // a differing one gets xml.name.
    if(!xmlPropertyName.contentEquals(property.getName()))
    {
      //prop name has an xml name that doesn't match the resource name; add the calculated xml name
      getXmlNode(propertyNode).put("name", xmlPropertyName);
    }

    //these two values are OpenAPI specific
    addPropertyNode(propertyNode, "readOnly", property.getConstraints().getReadOnly());
    addPropertyNode(propertyNode, "x-gw-nullable", property.getConstraints().getXGwNullable());
  }

  @Override
  protected void populateScalarProperty(JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    super.populateScalarProperty(property, propertyNode);

    populatePropertyCommon(property, propertyNode);

    // Boolean.TRUE.equals treats a null isXmlAttribute as false, so only an explicit true adds the
    // attribute flag.
    if(Boolean.TRUE.equals(property.getConstraints().isXmlAttribute()))
    {
      //add the attribute flag if necessary
      getXmlNode(propertyNode).put("attribute", true);
    }
  }

  @Override
  protected void populateType(JsonSchemaPropertyConstraints constraints, String typeName, ObjectNode propertyNode)
  {
    //only the type name is written
    propertyNode.put("type", typeName);
  }

  @Override
  protected void populateObjectProperty(JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode)
  {
    super.populateObjectProperty(rootSchema, property, propertyNode);
    populatePropertyCommon(property, propertyNode);
  }

  private void populateArrayPropertyCommon(JsonSchemaPropertyImpl property, ObjectNode propertyNode)
  {
    // Every array property is marked wrapped in its xml node.
    getXmlNode(propertyNode).put(XML_WRAPPED, true);

    JsonSchemaItemsImpl items = property.getItems();
    // Items are dereferenced just below, so a missing items object fails with the property's fully
    // qualified name instead of a bare NullPointerException.
    if (items == null)
    {
      throw new IllegalStateException("array property " + property.getFullyQualifiedName() + " has null items");
    }

    // The cast relies on the base populate method having already written an "items" object node.
    addPropertyNode((ObjectNode) propertyNode.get("items"), "x-gw-nullable", items.getConstraints().getXGwNullable());
  }

  @Override
  protected void populateScalarArrayProperty(JsonSchemaPropertyImpl property, ObjectNode propertyNode)
  {
    super.populateScalarArrayProperty(property, propertyNode);
    populatePropertyCommon(property, propertyNode);
    // This runs after super, because super creates the "items" node that this step and the lines
    // below read.
    populateArrayPropertyCommon(property, propertyNode);

    ObjectNode itemsNode = (ObjectNode) propertyNode.get("items");

    JsonSchemaItemsImpl items = property.getItems();
    if (items == null)
    {
      throw new IllegalStateException("array property " + property.getFullyQualifiedName() + " has null items");
    }

    String xmlItemName = items.getCalculatedXmlName();
    // Item XML names are compared with the array's calculated XML name, not with the property
    // name.
    if(!xmlItemName.contentEquals(property.getCalculatedXmlName()))
    {
      //items don't inherit the xml name of the array; if there is an explicitly-set xml name, add it
      getXmlNode(itemsNode).put("name", xmlItemName);
    }
  }

  @Override
  protected void populateObjectArrayProperty(JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode)
  {
    super.populateObjectArrayProperty(rootSchema, property, propertyNode);
    populatePropertyCommon(property, propertyNode);
    // Object arrays get the same common property and wrapper handling as scalar arrays, but no
    // item XML name.
    populateArrayPropertyCommon(property, propertyNode);
  }
}
