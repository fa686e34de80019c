package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Base of the branches that lead from a Step to the step named by nextStep.
 */
public abstract class BranchNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLAttributeDeclaration<String> ID;
  public static final XMLAttributeDeclaration<String> NEXT_STEP;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    ID = XMLNodeMetadataBuilder.attribute("id",String.class).asSubType("nmtoken")
    .withDescription("The id of this branch, unique within its step.")
    .build();

    NEXT_STEP = XMLNodeMetadataBuilder.attribute("nextStep",String.class).required().asSubType("nmtoken")
    .withDescription("The id of the step this branch leads to.")
    .build();
  }

  public abstract BranchType getType ();

  public abstract void setNextStep(String nextStepId);

  public String getResourceId ()
  {
    // Null while detached; otherwise the parent's string form plus "." and the branch id.
    return getParent() == null ? null : getParent() + "." + getAttributeValue(ID);
  }
}
