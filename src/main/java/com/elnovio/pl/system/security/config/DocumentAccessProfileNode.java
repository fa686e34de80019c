/*
 * XML node for a document access profile at one security level. It holds a required level
 * attribute and at most one permission child each for view, create, edit and delete. The level
 * code resolves to a DocumentSecurityType, and each getter returns its single child element.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import typekey.DocumentSecurityType;

public class DocumentAccessProfileNode extends PLXMLNode {
  /**
   * No description is given for this node.
   */
  public static String getClassDescription() {
    return null;
  }

  /**
   * The allowed values come from DocumentSecurityLevel, so only document security type codes are
   * accepted.
   */
  public static final XMLAttributeDeclaration<DocumentSecurityLevel> SECURITYLEVEL = XMLNodeMetadataBuilder.attribute("securitylevel", DocumentSecurityLevel.class).required().build();

  /**
   * Single child elements, unlike the lists of contact profiles; each action takes at most one
   * permission entry.
   */
  public static final XMLChildElementDeclaration<DocumentViewPermissionNode> DOCUMENT_VIEW_PERMISSION = XMLNodeMetadataBuilder.childElement("DocumentViewPermission", DocumentViewPermissionNode.class).build();
  public static final XMLChildElementDeclaration<DocumentCreatePermissionNode> DOCUMENT_CREATE_PERMISSION = XMLNodeMetadataBuilder.childElement("DocumentCreatePermission", DocumentCreatePermissionNode.class).build();
  public static final XMLChildElementDeclaration<DocumentEditPermissionNode> DOCUMENT_EDIT_PERMISSION = XMLNodeMetadataBuilder.childElement("DocumentEditPermission", DocumentEditPermissionNode.class).build();
  public static final XMLChildElementDeclaration<DocumentDeletePermissionNode> DOCUMENT_DELETE_PERMISSION = XMLNodeMetadataBuilder.childElement("DocumentDeletePermission", DocumentDeletePermissionNode.class).build();

  /**
   * Returns null when the level code matches no type key.
   */
  public DocumentSecurityType getDocumentSecurityType() {
    return DocumentSecurityType.getTypeKey(getDocumentSecurityTypeString());
  }

  public String getDocumentSecurityTypeString() {
    return getAttributeValue(SECURITYLEVEL);
  }

  /**
   * Each getter returns the child node for its action.
   */
  public DocumentViewPermissionNode getDocumentViewPermission() {
    return getChildElement(DOCUMENT_VIEW_PERMISSION);
  }

  public DocumentCreatePermissionNode getDocumentCreatePermission() {
    return getChildElement(DOCUMENT_CREATE_PERMISSION);
  }

  public DocumentEditPermissionNode getDocumentEditPermission() {
    return getChildElement(DOCUMENT_EDIT_PERMISSION);
  }

  public DocumentDeletePermissionNode getDocumentDeletePermission() {
    return getChildElement(DOCUMENT_DELETE_PERMISSION);
  }
}
