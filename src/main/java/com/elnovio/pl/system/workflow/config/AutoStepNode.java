package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A workflow Step that will immediately branch to another step.
 * The "Go" elements in the AutoStep are evaluated one at a time; the first whose "if" evaluates to true is taken.  Note that the last "Go" element must not have an "if" attribute.
 */
public class AutoStepNode extends StepNode
{
  public static final XMLChildListDeclaration<GoNode> GOS;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // Shared step metadata is set up before the Go list is declared.
    init(b);

    // At least one Go is required; the step branches at once through the first whose condition
    // holds, so the last Go has no if.
    GOS  = XMLNodeMetadataBuilder.childList("Go",GoNode.class)
    .atLeastOne()
    
    .build();
  }

  public String getDefaultElementName() {
    return "AutoStep" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "A workflow Step that will immediately branch to another step.\n"+
      "The \"Go\" elements in the AutoStep are evaluated one at a time; the first whose \"if\" evaluates to true is taken.  Note that the last \"Go\" element must not have an \"if\" attribute.\n"+
      "";
  }

  @Override
  public StepType getType () {
    return StepType.AUTO;
  }

}
