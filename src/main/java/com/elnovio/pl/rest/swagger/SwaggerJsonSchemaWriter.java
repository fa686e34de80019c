/*
 * Writes a schema in Swagger form by extending the generic JSON schema writer and overriding its
 * hooks for the root, for definitions, for types and for each kind of property. Each property hook
 * first lets the base class write the node. It then adds Swagger-specific entries: an xml
 * sub-object holding name, attribute or wrapped flags, plus readOnly and x-gw-nullable. Definition
 * XML names come from the XSD alias maps held by the shared alias-map manager, which is populated
 * for a definition's schema each time that definition is written.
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

public class SwaggerJsonSchemaWriter extends JsonSchemaWriter {
  private static final String XML = "xml";
  private static final String XML_WRAPPED = "wrapped";

  /**
   * Shared manager of definition alias maps; this writer fills it per schema and reads its XSD
   * maps.
   */
  private final SchemaDefinitionAliasMapsManager _schemaDefinitionAliasMapsManager;
  private final String _apiFqn;

  SwaggerJsonSchemaWriter(
      @Nullable DefinitionAliasMap definitionAliasMap,
      @NotNull JsonSchemaImpl schema,
      @NotNull SchemaDefinitionAliasMapsManager schemaDefinitionAliasMapsManager,
      @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
      @Nullable Boolean inlineXsdImports,
      @NotNull String apiFqn) {
    super(definitionAliasMap, schema, schemaLoader);

    _schemaDefinitionAliasMapsManager = schemaDefinitionAliasMapsManager;
    _apiFqn = apiFqn;
  }

  @Override
  protected void populateSchemaRoot(ObjectNode schemaRoot) {
    // Only meta information is written on the root; the base root population is not called.
    populateSchemaMetaInfo(schemaRoot);
  }

  @Override
  protected void populateDefinition(JsonSchemaDefinitionImpl definition, ObjectNode typeNode, String uniqueDefinitionName) {
    super.populateDefinition(definition, typeNode, uniqueDefinitionName);

    JsonSchemaImpl schema = definition.getContainer();
    // Called before the lookup below, which reads the XSD alias map for this same schema.
    _schemaDefinitionAliasMapsManager.populate(schema, false, true);

    String xmlName = _schemaDefinitionAliasMapsManager.getDefinitionAliasMapForXSD(schema)
        .getUniqueNameForDefinitionFQN(definition.getFullyQualifiedName());

    // Encode the XSD alias as a valid XML local name and record it only when it differs from the definition name.
    xmlName = XmlUtil.encodeLocalName(xmlName);
    if (!xmlName.contentEquals(uniqueDefinitionName)) {
      getXmlNode(typeNode)
          .put("name", xmlName);
    }
  }

  private void populatePropertyCommon(JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    String xmlPropertyName = property.getCalculatedXmlName();
    // The xml name is written only when it differs from the JSON property name, so a property "id"
    // whose XML name is also "id" gets no name entry.
    if(!xmlPropertyName.contentEquals(property.getName())) {
      getXmlNode(propertyNode)
          .put("name", xmlPropertyName);
    }

    addPropertyNode(propertyNode, "readOnly", property.getConstraints().getReadOnly());
    addPropertyNode(propertyNode, "x-gw-nullable", property.getConstraints().getXGwNullable());
  }

  @Override
  protected void populateScalarProperty(JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    super.populateScalarProperty(property, propertyNode);
    populatePropertyCommon(property, propertyNode);
    // Boolean.TRUE.equals treats a null flag as false, so only an explicit true marks the property
    // as an XML attribute.
    if(Boolean.TRUE.equals(property.getConstraints().isXmlAttribute())) {
      getXmlNode(propertyNode)
          .put("attribute", true);
    }
  }

  @Override
  protected void populateType(JsonSchemaPropertyConstraints constraints, String typeName, ObjectNode propertyNode) {
    // Writes the type name directly and ignores the constraints.
    propertyNode.put("type", typeName);
  }

  @Override
  protected void populateObjectProperty(JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    super.populateObjectProperty(rootSchema, property, propertyNode);
    populatePropertyCommon(property, propertyNode);
  }

  private void populateArrayPropertyCommon(JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    // Every array property, scalar or object, is marked as a wrapped XML element.
    getXmlNode(propertyNode)
        .put("wrapped", true);

    JsonSchemaItemsImpl items = property.getItems();
    // An array property must have items; null throws with the property's qualified name.
    if(items == null) {
      throw new IllegalStateException("array property "+ property.getFullyQualifiedName() +" has null items");
    }
    // The cast relies on the base array population having already written an object under items,
    // which is why this helper runs after the super call.
    addPropertyNode((ObjectNode)propertyNode.get("items"), "x-gw-nullable",
        items.getConstraints().getXGwNullable());
  }

  @Override
  protected void populateScalarArrayProperty(JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    super.populateScalarArrayProperty(property, propertyNode);
    populatePropertyCommon(property, propertyNode);
    populateArrayPropertyCommon(property, propertyNode);

    ObjectNode itemsNode = (ObjectNode)propertyNode.get("items");
    JsonSchemaItemsImpl items = property.getItems();
    if(items == null) {
      throw new IllegalStateException("array property "+ property.getFullyQualifiedName() +" has null items");
    }
    String xmlItemName = items.getCalculatedXmlName();
    // The item's XML name is written on the items node only when it differs from the property's
    // own XML name.
    if(!xmlItemName.contentEquals(property.getCalculatedXmlName())) {
      getXmlNode(itemsNode).put("name", xmlItemName);
    }
  }

  @Override
  protected void populateObjectArrayProperty(JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode) {
    super.populateObjectArrayProperty(rootSchema, property, propertyNode);
    populatePropertyCommon(property, propertyNode);
    populateArrayPropertyCommon(property, propertyNode);
  }

  @Override
  protected String xmlTag() {
    // Tag name under which XML metadata is written in Swagger output.
    return "xml";
  }

  @Override
  public String getApiFqn() {
    // Returns the API name fixed at construction.
    return _apiFqn;
  }
}
