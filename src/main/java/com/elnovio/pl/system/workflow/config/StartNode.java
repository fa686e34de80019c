/*
 * Declares the required firstStep attribute, an nmtoken holding the id of the step where the
 * workflow starts. It also supplies the element's default name, its description and the id it has
 * as a workflow resource.
 */
package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Names the first step of the workflow.
 */
public class StartNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLAttributeDeclaration<String> FIRST_STEP;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    // The declaration is built once in the static block and shared by every Start element.
    FIRST_STEP = XMLNodeMetadataBuilder.attribute("firstStep",String.class).required().asSubType("nmtoken")
    .withDescription("The id of the step the workflow starts in.")
    .build();
  }

  public String getDefaultElementName() {
    return "Start" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Names the first step of the workflow.\n"+
      "";
  }

  public String getResourceId ()
  {
    // Null while detached; otherwise the parent's string form plus ".<Start>".
    return getParent() == null ? null : getParent() + ".<Start>";
  }

  /**
   * The step id is stored as given, and nothing here checks that a step with this id exists.
   */
  public void setFirstStep(String text) {
    setAttributeValue(FIRST_STEP, text);
  }

}
