/*
 * XML node for an "array-association" element. It adds a hasContains flag, which defaults to
 * false, to the shared array-association base.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ArrayAssociationNode extends ArrayAssociationNodeBase {
  public static final XMLAttributeDeclaration<Boolean> HAS_CONTAINS =
    XMLNodeMetadataBuilder.attribute("hasContains", Boolean.class).
      withDefault( "false" ).
      build();

  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "array-association";
  }

  public boolean isHasContains() {
    // Boolean.valueOf gives true only for "true", ignoring case, and gives false for anything
    // else.
    return Boolean.valueOf( getAttributeValue( HAS_CONTAINS ) );
  }

  @Override
  public boolean isArray() {
    // This node always reports itself as an array.
    return true;
  }
}
