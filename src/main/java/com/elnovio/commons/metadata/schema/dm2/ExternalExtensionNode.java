/*
 * Describes the "extension" element for entity extensions, adding one optional
 * "internalonlyfields" child to what EntityExtensionNodeBase provides; that child's declaration is
 * built once in the static block.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * EXTENSION Defines a customer entity only extension.
 */
public class ExternalExtensionNode extends EntityExtensionNodeBase {

  // INTERNALONLYFIELDS Fields that are internal only.
  public static final XMLChildElementDeclaration<InternalOnlyFieldsNode> INTERNALONLYFIELDS;
  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    INTERNALONLYFIELDS = b.childElement("internalonlyfields", InternalOnlyFieldsNode.class).build();
  }

  public String getDefaultElementName() {
    return "extension";
  }

  public InternalOnlyFieldsNode getInternalonlyfields() {
    return getChildElement(INTERNALONLYFIELDS);
  }

  /**
   * No Java class name is given for this element, so callers always receive null.
   */
  public String getJavaClassName() {
    return null;
  }
}
