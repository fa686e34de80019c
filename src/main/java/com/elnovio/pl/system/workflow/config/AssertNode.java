/*
 * Defines the Assert element of workflow XML: a required Gosu condition, an optional message
 * logged when the condition fails, and a required text value. Name-based accessors read and write
 * the two attributes through the generic attribute API.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

/**
 * At the beginning of a step, verifies that "condition" is true and fails with an error if it is not.

 */
public class AssertNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> CONDITION;
  public static final XMLAttributeDeclaration<String> MESSAGE;
  /**
   * The element's required text body, declared apart from the two attributes and not touched by
   * any accessor in this class.
   */
  public static final XMLNodeValueDeclaration               VALUE;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    // The condition is kept as raw Gosu source text; this class only stores it and never evaluates
    // it.
    CONDITION = XMLNodeMetadataBuilder.attribute("condition",String.class).required()
    .withDescription("The Gosu condition that must be true.  Should evaluate to a Boolean.")
    .build();

    MESSAGE = XMLNodeMetadataBuilder.attribute("message",String.class)
    .withDescription("String literal error message that is logged if the assertion failes (i.e. condition != true)")
    .build();

    VALUE = XMLNodeMetadataBuilder.value("value",String.class).required()
    
    .build();
  }

  public String getDefaultElementName() {
    return "Assert" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "At the beginning of a step, verifies that \"condition\" is true and fails with an error if it is not.\n"+
      "";
  }

  //------------------------------------------------------------------------------
  // AttributeDeclaration-based Methods
  public String getCondition() {
    return getAttributeValue(CONDITION);
  }

  /**
   * Message is optional, so callers should allow for no value being set.
   */
  public String getMessage() {
    return getAttributeValue(MESSAGE);
  }


  /**
   * Both setters write the given text straight into the matching attribute, with no parsing or
   * checks.
   */
  public void setCondition(String text) {
    setAttributeValue(CONDITION, text);
  }


  public void setMessage(String text) {
    setAttributeValue(MESSAGE, text);
  }

}
