/*
 * Maps array association keys to the typecodes of the subtype typelist. The key field is always
 * "Subtype", and the keys come from that typekey field on the target entity of the parent's array.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

public class SubtypeMapNode extends ArrayAssociationMapNodeBase {
  static {
    new XMLNodeMetadataBuilder();
  }

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "subtype-map";
  }

  @Override
  public String getField() {
    return SubtypeUtil.SUBTYPE_FIELD_NAME;
  }

  @Override
  public Collection<? extends AssociativeArrayElement> getArrayAssociationKeys() {
    // The cast throws ClassCastException if the target entity's Subtype field is not a typekey.
    final TypekeyNode associatedField = (TypekeyNode) getParent().getArray().getTargetEntity().getField(getField());
    TypelistNode typelistNode = associatedField.getTypelistData();
    return typelistNode.getTypecodes();
  }
}
