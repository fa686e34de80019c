/*
 * Renames or drops attributes during XML node merging, keyed by element name plus attribute name.
 * A static table maps each such pair to a handler, and getTargetAttributeName returns the source
 * name unchanged when no handler matches. The registered handlers cover the entity name on
 * extension and viewEntityExtension elements and the Java class on internaltypelistextension. For
 * all three the handler returns null.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm2.EntityExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.InternalTypelistExtensionNode;
import com.elnovio.commons.xml.merger.XMLNodeAttributeMapper;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.util.HashMap;

public class EntityXMLNodeAttributeMapper implements XMLNodeAttributeMapper {
  /**
   * The table is written only in the static initializer and only read after class loading.
   */
  private static final HashMap<QualifiedAttributeName, AttributeHandler> HANDLERS_BY_ATTRIBUTE = new HashMap<QualifiedAttributeName, AttributeHandler>();

  private static void map(String elementName, XMLAttributeDeclaration<?> attr, AttributeHandler attributeHandler) {
    HANDLERS_BY_ATTRIBUTE.put(new QualifiedAttributeName(elementName, attr.getAttributeName()), attributeHandler);
  }

  private static AttributeHandler lookup(String elementName, String attrName) {
    return HANDLERS_BY_ATTRIBUTE.get(new QualifiedAttributeName(elementName, attrName));
  }

  @Override
  public String getTargetAttributeName(PLXMLNode sourceNode, String sourceAttrName) {
    AttributeHandler handler = lookup(sourceNode.getElementName(), sourceAttrName);
    // Element and attribute names must both match exactly. For example, any attribute on an
    // unregistered element passes through as its own name, while the entity name attribute on
    // "extension" maps to null.
    return handler == null ? sourceAttrName : handler.mapAttributeName(sourceNode, sourceAttrName);
  }

  static {
    // Keys take the spelling from each attribute declaration, so a lookup matches only when the
    // parser reports the same name.
    map("extension", EntityExtensionNodeBase.ENTITY_NAME,
      new IgnoreAttributeHandler());
    map("viewEntityExtension", ViewEntityExtensionNode.ENTITY_NAME,
      new IgnoreAttributeHandler());
    map("internaltypelistextension", InternalTypelistExtensionNode.JAVA_CLASS,
      new IgnoreAttributeHandler());
  }

  private interface AttributeHandler {
    String mapAttributeName(PLXMLNode sourceNode, String sourceAttrName);
  }

  private static class IgnoreAttributeHandler implements AttributeHandler {
    public String mapAttributeName(PLXMLNode sourceNode, String sourceAttrName) {
      // Returning null marks the attribute as ignored; what the merger does with a null target is
      // decided by its caller.
      return null;
    }
  }

  private static class QualifiedAttributeName {
    private final String _elementName;
    private final String _attrName;

    private QualifiedAttributeName(String elementName, String attrName) {
      _attrName = attrName;
      _elementName = elementName;
    }

    /**
     * Two keys are equal only when both element and attribute names are equal. This is what lets a
     * freshly built key in lookup find the entry stored by map.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      QualifiedAttributeName that = (QualifiedAttributeName) o;
      if (!_attrName.equals(that._attrName)) {
        return false;
      }
      if (!_elementName.equals(that._elementName)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Uses the usual 31-multiplier combination over both names, consistent with equals, so keys
      // built from equal strings hash alike.
      int result = _elementName.hashCode();
      result = 31 * result + _attrName.hashCode();
      return result;
    }
  }
}
