/*
 * Models an "implementsEntity" element whose required nmtoken "name" attribute names a delegate
 * entity. getImplementedEntity turns that name into an entity node by asking the MetadataLoader
 * singleton on every call, so nothing is cached on the node itself.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ImplementsEntityNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME =
      XMLNodeMetadataBuilder.attribute("name", String.class).asSubType("nmtoken").required().build();

  public static String getClassDescription() {
    return "Indicates that this element implements the specified delegate";
  }

  public String getDefaultElementName() {
    return "implementsEntity";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public EntityNodeBase getImplementedEntity() {
    final String delegateName = getName();
    // A missing name short-circuits to null without touching the loader; for any other name the
    // result is whatever getEntity returns.
    return delegateName == null ? null : MetadataLoader.getInstance().getEntity(delegateName);
  }
}
