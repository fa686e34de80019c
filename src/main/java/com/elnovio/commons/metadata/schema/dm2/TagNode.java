/*
 * Models a tag element with a required name and an optional value. It finds the tag's owner by
 * walking up the parent chain to the nearest ancestor that implements ITaggableNode.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class TagNode extends PLXMLNode implements ITagNode {

  public String getDefaultElementName() {
    return "tag";
  }
  public static String getClassDescription() {
    return null;
  }
  static public final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute( "name", String.class).required().asSubType("nmtoken").build();
  static public final XMLAttributeDeclaration<String> VALUE = XMLNodeMetadataBuilder.attribute( "value", String.class).build();
  @Override
  public String getName() {
    return getAttributeValue(NAME);
  }
  @Override
  public String getValue() {
    return getAttributeValue(VALUE);
  }
  @Override
  public ITaggableNode getOwner() {
    // Walk up the ancestors until one that can carry tags is found
    for (PLXMLNode node = this; node != null;) {
      // The check starts at the parent, so the tag node itself is never returned. The loop ends,
      // and null is returned, once getParent yields null at the root.
      PLXMLNode parent = node.getParent();
      if (parent instanceof ITaggableNode) {
        return (ITaggableNode) parent;
      }
      node = parent;
    }

    return null;
  }
}
