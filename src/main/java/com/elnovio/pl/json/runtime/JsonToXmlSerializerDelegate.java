/*
 * Builds an XmlElement tree from the parts of a JsonObject; its methods take the same arguments as
 * the container hooks of JsonObjectSerializerBase, with XmlElement as both object and list
 * container. The root call to createContainer (containingPropertyName null) must come first,
 * because it stores the root element and, with a schema, the namespace that every later name gets.
 * Null values become nil elements, and the first one declares the xsi prefix on the root. Scalars
 * arrive as JsonNode and are written as text, either in child elements or as attributes.
 */
package com.elnovio.pl.json.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.internal.xml.XmlUtil;
import gw.xml.XmlElement;

import javax.xml.namespace.QName;

/**
 * Delegate class that serializes a {@link gw.api.json.JsonObject} to an XML {@link XmlElement}.
 * <p>
 * When a schema is available, elements are qualified with the namespace of the top-level definition.
 * <p>
 * In addition, the {@code xsi} namespace will only be declared if at least one element has the nil flag set.
 */
public class JsonToXmlSerializerDelegate {
  public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

  /**
   * Set only by a root createContainer call; maybeDeclareXsiNamespace writes onto it.
   */
  private XmlElement _rootElement;
  /**
   * Keeps the xsi prefix declared once, however many nil values occur.
   */
  private boolean _xsiNamespaceDeclared = false;

  // We namespace qualify everything in the same namespace. The specific namespace is actually determined by the top-level
  // definition.
  private String _rootNamespace;

  public XmlElement createContainer(JsonSchemaDefinitionImpl schemaDefinition, JsonSchemaPropertyImpl containingSchemaProperty,
                                     String containingPropertyName, boolean arrayElement) {
    if (schemaDefinition == null) {
      if (containingPropertyName == null) {
        // No schema for the root; use a generic root element name
        _rootElement = new XmlElement("Root");
        return _rootElement;
      } else {
        return new XmlElement(containingPropertyName);
      }
    }

    if (containingPropertyName == null) {
      // With a schema, the namespace comes from the definition's container and is reused for all
      // descendant names.
      _rootNamespace = schemaDefinition.getContainer().getCalculatedXmlNamespace();
      QName rootElementName = new QName(_rootNamespace, schemaDefinition.getCalculatedXmlName(), "");
      _rootElement = new XmlElement(rootElementName);
      // An empty prefix makes it the default namespace, so descendant elements need no prefix.
      _rootElement.declareNamespace(_rootNamespace, "");
      return _rootElement;
    }

    return new XmlElement(determineElementName(containingSchemaProperty, containingPropertyName, arrayElement));
  }

  public void setValue(XmlElement container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value) {
    if (value == null) {
      maybeDeclareXsiNamespace();

      XmlElement child = new XmlElement(determineElementName(schemaProperty, propertyName, false));
      // A null is kept as an empty element flagged nil rather than dropped.
      child.set$Nil(true);
      container.addChild(child);
    } else if (value instanceof XmlElement) {
      container.addChild((XmlElement) value);
    } else if (value instanceof JsonNode) {
      // Only scalar JsonNode values can become attributes; nested objects arrive as XmlElement and
      // always become children.
      if (schemaProperty != null && Boolean.TRUE.equals(schemaProperty.getConstraints().isXmlAttribute())) {
        QName attributeQName = determineElementName(schemaProperty, propertyName, false);
        // An attribute in the container's own namespace is left unqualified: with root namespace
        // "urn:a", property "id" gives attribute "id" with no namespace.
        if (attributeQName.getNamespaceURI().equals(container.get$Namespace().getNamespaceURI())) {
          attributeQName = new QName("", attributeQName.getLocalPart(), "");
        }
        container.setAttributeValue(attributeQName, ((JsonNode) value).asText());
      } else {
        XmlElement child = new XmlElement(determineElementName(schemaProperty, propertyName, false));
        child.set$Text(((JsonNode) value).asText());
        container.addChild(child);
      }
    } else {
      // Only null, XmlElement and JsonNode are handled; anything else stops serialization.
      throw new IllegalStateException("Unexpected value type " + value.getClass().getName());
    }
  }

  public XmlElement createListContainer(JsonSchemaPropertyImpl schemaProperty, String propertyName) {
    // Elements of a list are repeated, with the same name
    return new XmlElement(determineElementName(schemaProperty, propertyName, false));
  }

  public void addListValue(XmlElement container, JsonSchemaPropertyImpl schemaProperty, String propertyName, Object value) {
    if (value == null) {
      maybeDeclareXsiNamespace();

      XmlElement child = new XmlElement(determineElementName(schemaProperty, propertyName, true));
      child.set$Nil(true);
      container.addChild(child);
    } else if (value instanceof XmlElement) {
      container.addChild((XmlElement) value);
    } else if (value instanceof JsonNode) {
      XmlElement child = new XmlElement(determineElementName(schemaProperty, propertyName, true));
      child.set$Text(((JsonNode) value).asText());
      container.addChild(child);
    } else {
      throw new IllegalStateException("Unexpected value type " + value.getClass().getName());
    }
  }

  public boolean isEmpty(XmlElement listContainer) {
    // Nil items are children too, so a list holding only nulls is not empty.
    return listContainer.get$Children().isEmpty();
  }

  private QName determineElementName(JsonSchemaPropertyImpl schemaProperty, String propertyName, boolean arrayElement) {
    if (schemaProperty == null) {
      // Without a schema property, the raw key is used unencoded and without namespace.
      return new QName(propertyName);
    }

    String localPart;
    if (arrayElement) {
      // For the default property, scalar items without their own XML name reuse the encoded key;
      // object arrays and named items use the items' calculated XML name.
      if (isDefaultProperty(schemaProperty) && schemaProperty.getItems().getConstraints().getXmlName() == null &&
          !schemaProperty.isObjectArray()) {
        localPart = XmlUtil.encodeLocalName(propertyName);
      } else {
        localPart = schemaProperty.getItems().getCalculatedXmlName();
      }
    } else {
      localPart = isDefaultProperty(schemaProperty)
          ? XmlUtil.encodeLocalName(propertyName)
          : schemaProperty.getCalculatedXmlName();
    }

    // When no schema root set the namespace it is still null, and QName then uses no namespace.
    return new QName(_rootNamespace, localPart);
  }

  private boolean isDefaultProperty(JsonSchemaPropertyImpl property) {
    // Identity check: true only for the very object its definition reports as the default
    // property.
    return property.getContainingDefinition().getDefaultProperty() == property;
  }

  private void maybeDeclareXsiNamespace() {
    if (!_xsiNamespaceDeclared) {
      _xsiNamespaceDeclared = true;
      _rootElement.declareNamespace(XSI_NAMESPACE, "xsi");
    }
  }
}
