/*
 * Describes the datetimeordering element, which relates two columns by an operator; DelegateNode
 * declares a child list of these. Both column names use the nmtoken subtype, and all three
 * attributes are marked required.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class DateTimeOrderingNode extends PLXMLNode {

  /**
   * Returns a divider line rather than descriptive text.
   */
  public static String getClassDescription(){
    return "=======================================================================";
  }

  @Override
  public String getDefaultElementName() {
    return "datetimeordering";
  }

  public static final XMLAttributeDeclaration<String> FIRSTCOLUMNNAME = XMLNodeMetadataBuilder.attribute("firstcolumnname", String.class).
required().asSubType("nmtoken").build();
  public static final XMLAttributeDeclaration<Operator> OPERATOR = XMLNodeMetadataBuilder.attribute("operator", Operator.class).
required().build();
  public static final XMLAttributeDeclaration<String> SECONDCOLUMNNAME = XMLNodeMetadataBuilder.attribute("secondcolumnname", String.class).
required().asSubType("nmtoken").build();

// GETTERS
    
  public String getFirstColumnName() {
    return getAttributeValue(FIRSTCOLUMNNAME);
  }

  /**
   * The value goes through Operator.valueOf on every call, so nothing is cached on the node.
   */
  public Operator getOperator() {
    return Operator.valueOf(getAttributeValue(OPERATOR));
  }

  public String getSecondColumnName() {
    return getAttributeValue(SECONDCOLUMNNAME);
  }

}
