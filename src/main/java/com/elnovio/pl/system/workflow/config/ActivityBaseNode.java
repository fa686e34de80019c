package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Base of the elements that generate an activity from a workflow step.
 */
public abstract class ActivityBaseNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<String> PATTERN;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    NAME = XMLNodeMetadataBuilder.attribute("name",String.class)
    .withDescription("The name of the activity.")
    .build();

    PATTERN = XMLNodeMetadataBuilder.attribute("pattern",String.class)
    .withDescription("The code of the activity pattern the activity is created from.")
    .build();
  }

  public String getResourceId ()
  {
    // Null while detached; otherwise the parent's string form plus "." and the activity name.
    return getParent() == null ? null : getParent() + "." + getAttributeValue(NAME);
  }
}
