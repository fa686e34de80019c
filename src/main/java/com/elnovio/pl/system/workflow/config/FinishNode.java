/*
 * Declares the Finish element, whose required text value holds Gosu run when the workflow
 * completes, and exposes it as a workflow resource.
 */
package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

/**
 * Gosu executed when the workflow completes (i.e., reaches and goes through one of its Outcome states).
 */
public class FinishNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLNodeValueDeclaration VALUE;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    VALUE = XMLNodeMetadataBuilder.value("value",String.class).required()

    .build();
  }

  public String getDefaultElementName() {
    return "Finish" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Gosu executed when the workflow completes (i.e., reaches and goes through one of its Outcome states).\n"+
      "";
  }

  /**
   * Builds the id from the parent's string form plus a fixed suffix, for example MyFlow.<Finish>;
   * a node without a parent has a null id.
   */
  public String getResourceId ()
  {
    return getParent() == null ? null : getParent() + ".<Finish>";
  }
}
