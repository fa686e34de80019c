/*
 * Describes the dbcheckbuilder element, which names a class that builds custom consistency checks
 * or loader validations. The node holds only that class name, declared as static attribute
 * metadata and read back through its getter.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class DBCheckBuilderNode extends PLXMLNode {

  public static String getClassDescription(){
    return "" +
    "Class that implements DBCheckBuilder and is called to build custom consistency checks and/or loader " +
    "validations. The desc for each check or validation should give an informative description of what is being " +
    "tested as it will be printed out if the check/validation fails.";
  }

  @Override
  public String getDefaultElementName() {
    return "dbcheckbuilder";
  }

  /**
   * Marked required, and it is the only attribute this element declares.
   */
  public static final XMLAttributeDeclaration<String> CLASS_NAME = XMLNodeMetadataBuilder.attribute("className", String.class).
required().build();

// GETTERS
    
  public String getClassName() {
    return getAttributeValue(CLASS_NAME);
  }

}
