/*
 * Defines the Go branch of a step, which adds an optional if expression to the shared branch data
 * and always reports its type as GO.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Within a Step, directs to go to a different step if "if" is true.
 */
public class GoNode extends BranchNode
{
  public static final XMLAttributeDeclaration<String> IF;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    // Optional in the declaration, since the last Go in a list must leave it out while earlier
    // ones need it.
    IF = XMLNodeMetadataBuilder.attribute("if",String.class)
    .withDescription("\n"+
      "A boolean-valued Gosu expression that controls when this branch is taken. This element is required for all \"Go\" elements in a list except the last one, where it is forbidden.\n"+
      "")
    .build();
  }

  public String getDefaultElementName() {
    return "Go" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Within a Step, directs to go to a different step if \"if\" is true.\n"+
      "";
  }

  /**
   * Final, so subclasses cannot report a different branch type.
   */
  @Override
  public final BranchType getType () {
    return BranchType.GO;
  }
  /**
   * Stores the target step id through the NEXT_STEP declaration inherited from the branch base
   * class.
   */
  @Override
   public void setNextStep(String nextStepId) {
    this.setAttributeValue(GoNode.NEXT_STEP, nextStepId);
  }

}
