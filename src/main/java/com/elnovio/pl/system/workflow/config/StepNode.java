package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Base of the workflow Step elements; each step has an id unique within its workflow.
 */
public abstract class StepNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLAttributeDeclaration<String> ID;
  public static final XMLAttributeDeclaration<String> DESC;

  static {
    ID = XMLNodeMetadataBuilder.attribute("id",String.class).required().asSubType("nmtoken")
    .withDescription("The id of this step, unique within the workflow.")
    .build();

    DESC = XMLNodeMetadataBuilder.attribute("desc",String.class)
    .withDescription("A description of this step.")
    .build();
  }

  /**
   * Called first by each step kind's static setup. The shared step declarations are held by this
   * class, which Java initializes before any subclass, so there is nothing more to declare here.
   */
  protected static void init(XMLNodeMetadataBuilder b) {
  }

  public abstract StepType getType ();

  public String getId() {
    return getAttributeValue(ID);
  }

  public String getResourceId ()
  {
    // Null while detached; otherwise the parent's string form plus "." and the step id.
    return getParent() == null ? null : getParent() + "." + getId();
  }

  /**
   * Adds the activity as the last child of this step.
   */
  public void addActivity(ActivityBaseNode wfActivity) {
    addChild(wfActivity);
  }

  /**
   * @return the child index of the last node of the list, or -1 for an empty list
   */
  protected int getIndexOfLastNodeInList(List<? extends PLXMLNode> nodes) {
    return nodes.isEmpty() ? -1 : getIndexOfChild(nodes.get(nodes.size() - 1));
  }
}
