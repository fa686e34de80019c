/*
 * Describes the customconsistencycheck XML element. The element names a class and a public static
 * method to run as a consistency check, and it also carries a required description and an optional
 * run-after-populating flag. The attribute declarations are built once as static metadata, and
 * each getter reads its attribute back from the parsed node.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class CustomConsistencyCheckNode extends PLXMLNode {

  public static String getClassDescription(){
    return "" +
    "A custom consistency check.  Implementer specifies a public static method on a class " +
    "that returns a DBConsistencyCheckResult.";
  }

  @Override
  public String getDefaultElementName() {
    return "customconsistencycheck";
  }

  /**
   * The class name and the method name are both marked required, because together they locate the
   * check to run.
   */
  public static final XMLAttributeDeclaration<String> CLASS_NAME = XMLNodeMetadataBuilder.attribute("className", String.class).
required().build();
  public static final XMLAttributeDeclaration<String> STATIC_METHOD_NAME = XMLNodeMetadataBuilder.attribute("staticMethodName", String.class).
required().build();
  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class).
required().withDescription("desc (required) The desc should give an informative description of what is being tested as it will be printed out if the consistency check fails.").build();
  public static final XMLAttributeDeclaration<Boolean> RUNAFTERPOPULATINGSOURCETABLES = XMLNodeMetadataBuilder.attribute("runafterpopulatingsourcetables", Boolean.class).
withDefault("true").withDescription("runafterpopulatingsourcetables (optional, default=\"true\") Value determines whether or not the consistency " +
    "check gets run by the loader after populating the source tables. Hand-coded " +
    "consistency checks are too complex to programatically transform into loader " +
    "validations, so we end up running almost all of them after populating the " +
    "source tables.  However, some checks do not need to be run then, so this " +
    "attribute can be used to notify the loader of that.").build();

// GETTERS
    
  public String getClassName() {
    return getAttributeValue(CLASS_NAME);
  }

  public String getStaticMethodName() {
    return getAttributeValue(STATIC_METHOD_NAME);
  }

  /**
   * The description is marked required because it is the text printed when the check fails.
   */
  public String getDesc() {
    return getAttributeValue(DESC);
  }

  /**
   * The declared default is "true", so an element that leaves this attribute out is treated as
   * running after the source tables are populated.
   */
  public boolean isRunafterpopulatingsourcetables() {
    return Boolean.valueOf(getAttributeValue(RUNAFTERPOPULATINGSOURCETABLES));
  }

}
