/*
 * Models one <DocumentAccessProfile> element: a required securitylevel attribute whose allowed
 * values DocumentSecurityLevel draws from the DocumentSecurityType typecodes, plus a single child
 * element for each of the view, create, edit and delete actions. The attribute string is resolved
 * to its typekey on each call of getDocumentSecurityType, and each action getter returns the
 * parsed child node.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.pl.domain.document.tl.DocumentSecurityType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * This class maps to the <DocumentAccessProfile> elements within the <DocumentPermissions> permission check in the security.xml configuration.
 */
public class DocumentAccessProfileNode extends PLXMLNode
{
  /**
   * Returns null, so this element carries no description.
   */
  public static String getClassDescription(){ return null; }

  public static final XMLAttributeDeclaration<DocumentSecurityLevel> SECURITYLEVEL = new XMLNodeMetadataBuilder().attribute( "securitylevel", DocumentSecurityLevel.class ).required().build();
  /**
   * Declared with childElement rather than childList, so each action takes a single permission
   * node here, unlike the lists in ContactSubtypeAccessProfileNode.
   */
  public static final XMLChildElementDeclaration<DocumentViewPermissionNode> DOCUMENT_VIEW_PERMISSION = new XMLNodeMetadataBuilder().childElement( "DocumentViewPermission", DocumentViewPermissionNode.class ).build();
  public static final XMLChildElementDeclaration<DocumentCreatePermissionNode> DOCUMENT_CREATE_PERMISSION = new XMLNodeMetadataBuilder().childElement( "DocumentCreatePermission", DocumentCreatePermissionNode.class ).build();
  public static final XMLChildElementDeclaration<DocumentEditPermissionNode> DOCUMENT_EDIT_PERMISSION = new XMLNodeMetadataBuilder().childElement( "DocumentEditPermission", DocumentEditPermissionNode.class ).build();
  public static final XMLChildElementDeclaration<DocumentDeletePermissionNode> DOCUMENT_DELETE_PERMISSION = new XMLNodeMetadataBuilder().childElement( "DocumentDeletePermission", DocumentDeletePermissionNode.class ).build();

  public DocumentSecurityType getDocumentSecurityType()
  {
    // Resolves the raw attribute on every call; no typekey is kept on the node.
    return DocumentSecurityType.getTypeKey( getDocumentSecurityTypeString() );
  }

  public String getDocumentSecurityTypeString()
  {
    return getAttributeValue( SECURITYLEVEL );
  }

  public DocumentViewPermissionNode getDocumentViewPermission()
  {
    return getChildElement( DOCUMENT_VIEW_PERMISSION );
  }

  public DocumentCreatePermissionNode getDocumentCreatePermission()
  {
    return getChildElement( DOCUMENT_CREATE_PERMISSION );
  }

  public DocumentEditPermissionNode getDocumentEditPermission()
  {
    return getChildElement( DOCUMENT_EDIT_PERMISSION );
  }

  public DocumentDeletePermissionNode getDocumentDeletePermission()
  {
    return getChildElement( DOCUMENT_DELETE_PERMISSION );
  }
}
