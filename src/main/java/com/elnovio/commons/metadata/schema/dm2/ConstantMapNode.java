package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

/**
 * An associative array map whose keys are listed as property elements, each with the value the
 * matching field must hold.
 */
public class ConstantMapNode extends ArrayAssociationMapNodeBase {
  public static final XMLAttributeDeclaration<String> FIELD = XMLNodeMetadataBuilder.attribute("field", String.class).required().build();
  public static final XMLChildListDeclaration<PropertyNode> PROPERTIES = XMLNodeMetadataBuilder.childList("property", PropertyNode.class).build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "constant-map";
  }

  @Override
  public String getField() {
    return getAttributeValue(FIELD);
  }

  @Override
  public Collection<? extends AssociativeArrayElement> getArrayAssociationKeys() {
    return getChildList(PROPERTIES);
  }
}
