/*
 * Maps an array association onto the typecodes of a typelist, taking its keys from the typekey
 * field named by the required field attribute.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

public class TypelistMapNode extends ArrayAssociationMapNodeBase {

  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "typelist-map";
  }

  public static final XMLAttributeDeclaration<String> FIELD = XMLNodeMetadataBuilder.attribute("field", String.class).required().build();

  public String getField() {
    return getAttributeValue(FIELD);
  }

  /**
   * Looks the field up on the target entity of the parent's array. A field there that is not a
   * TypekeyNode fails the cast with ClassCastException.
   */
  public Collection<? extends AssociativeArrayElement> getArrayAssociationKeys() {
    TypekeyNode associatedField = (TypekeyNode) getParent().getArray().getTargetEntity().getField(getField());
    TypelistNode typelistNode = associatedField.getTypelistData();
    return typelistNode.getTypecodes();
  }
}
