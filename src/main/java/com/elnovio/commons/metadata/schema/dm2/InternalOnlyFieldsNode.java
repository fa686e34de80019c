/*
 * Models the "internalonlyfields" container, which holds internalfield children that
 * getInternalfields returns through the INTERNALFIELDS child-list declaration. No atLeastOne
 * constraint is declared, so an empty container passes the schema.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class InternalOnlyFieldsNode extends PLXMLNode {
  public static final XMLChildListDeclaration<InternalFieldNode> INTERNALFIELDS = new XMLNodeMetadataBuilder()
      .childList("internalfield", InternalFieldNode.class).build();

  public static String getClassDescription() {
    return "This is used to define a list of fields on a table which are not supported "
        + "by any external system which might be contacted through an adaptor to load such objects.";
  }

  public String getDefaultElementName() {
    return "internalonlyfields";
  }

  public List<InternalFieldNode> getInternalfields() {
    return getChildList(INTERNALFIELDS);
  }
}
