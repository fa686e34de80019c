package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.File;

import typekey.Workflow;

/**
 * The root of a workflow definition file: a workflow subtype at one version.
 */
public class WorkflowNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLAttributeDeclaration<String> SUBTYPE;
  public static final XMLAttributeDeclaration<Integer> VERSION;
  public static final XMLChildElementDeclaration<ContextNode> CONTEXT;

  /** The file this process was parsed from or is to be saved to. */
  private File _sourceFile;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    // Read back by the engine's WorkflowProcess through setSubType and setVersion.
    SUBTYPE = XMLNodeMetadataBuilder.attribute("subType",String.class).required()
    .withDescription("The Workflow subtype this process runs for.")
    .build();

    VERSION = XMLNodeMetadataBuilder.attribute("version",Integer.class).required()
    .withDescription("The version of this process; the highest version of a subtype is the one in use.")
    .build();

    CONTEXT = XMLNodeMetadataBuilder.childElement("Context",ContextNode.class)

    .build();
  }

  public String getDefaultElementName() {
    return "Workflow" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "The root of a workflow definition file: a workflow subtype at one version.\n"+
      "";
  }

  /**
   * Null when the subtype attribute names no Workflow typekey.
   */
  public Workflow getWorkflowSubtype() {
    return Workflow.getTypeKey(getSubType());
  }

  public String getSubType() {
    return getAttributeValue(SUBTYPE);
  }

  public int getVersion() {
    return getTypedAttributeValue(VERSION);
  }

  /**
   * The version as written in the file; also the part of the file name after the subtype.
   */
  public String getVersionString() {
    return getAttributeValue(VERSION);
  }

  public void setVersion(int version) {
    setAttributeValue(VERSION, String.valueOf(version));
  }

  /**
   * For example, subtype X at version 3 gives "X.3", as the engine's WorkflowProcess does.
   */
  public String getResourceId() {
    return getSubType() + "." + getVersionString();
  }

  public File getSourceFile() {
    return _sourceFile;
  }

  public void setSourceFile(File sourceFile) {
    _sourceFile = sourceFile;
  }

  public String toString() {
    return getResourceId();
  }
}
