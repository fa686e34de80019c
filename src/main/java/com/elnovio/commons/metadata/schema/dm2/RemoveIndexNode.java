/*
 * Models a remove-index element whose required name attribute picks an index to drop, and finds
 * the entity it belongs to by climbing the chain of parent nodes.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class RemoveIndexNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME;

  static {
    final XMLNodeMetadataBuilder xmlNodeMetadataBuilder = new XMLNodeMetadataBuilder();

    // Declared required and limited to the nmtoken subtype; getName reads this value back.
    NAME = xmlNodeMetadataBuilder.attribute("name", String.class)
        .withDescription("The name of the index to remove.")
        .required()
        .asSubType("nmtoken")
        .build();
  }

  public static String getClassDescription() {
    return "Used to remove an index declared in the base datamodel. Only " +
           "performance-related indexes may be removed. Unique indexes that don't " +
           "include the ID column may not be removed, as these indexes exist to " +
           "enforce data constraints.";
  }

  public String getDefaultElementName() {
    return "remove-index";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  /**
   * Walks up from the parent to the nearest enclosing EntityNodeBase. This node itself is never
   * returned. Returns null if no ancestor is an entity.
   */
  public EntityNodeBase getOwner() {
    PLXMLNode nd = this;
    // Each pass tests nd's parent, then moves nd up to it. For example, in the chain remove-index
    // → X → entity, X fails the test, nd becomes X, and the entity is returned on the second pass.
    for (PLXMLNode p; (p = nd.getParent()) != null; nd = p) {
      if (p instanceof EntityNodeBase) {
        return (EntityNodeBase) p;
      }
    }
  
    return null;
  }
}
