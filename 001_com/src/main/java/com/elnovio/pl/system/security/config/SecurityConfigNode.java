/*
 * Models the root <security> element, with single children for document, note and contact
 * permissions, each reached through its own getter, and a declared list of elements of type
 * AbstractSecurityConfigElementNode, the interface ContactPermissionsNode implements.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * The top most node in the <security> configuration.
 */
public class SecurityConfigNode extends PLXMLNode
{
  /**
   * Returns null, so the root has no description.
   */
  public static String getClassDescription() {  return null; }

  public static final XMLChildElementDeclaration<DocumentPermissionsNode> DOCUMENT_PERMISSIONS = new XMLNodeMetadataBuilder().childElement( "DocumentPermissions", DocumentPermissionsNode.class ).build();

  public static final XMLChildElementDeclaration<NotePermissionsNode> NOTE_PERMISSIONS = new XMLNodeMetadataBuilder().childElement( "NotePermissions", NotePermissionsNode.class ).build();

  public static final XMLChildElementDeclaration<ContactPermissionsNode> CONTACT_PERMISSIONS = new XMLNodeMetadataBuilder().childElement( "ContactPermissions", ContactPermissionsNode.class ).build();

  /**
   * Declared without a getter in this class; its element type is the interface rather than a
   * concrete node class, so entries are typed only as AbstractSecurityConfigElementNode.
   */
  public static final XMLChildListDeclaration<AbstractSecurityConfigElementNode> ABSTRACT_SECURITY_CONFIG_ELEMENTS = new XMLNodeMetadataBuilder().childList( "AbstractSecurityConfigElement", AbstractSecurityConfigElementNode.class ).build();

  public DocumentPermissionsNode getDocumentPermissions()  { return getChildElement( DOCUMENT_PERMISSIONS ); }

  public NotePermissionsNode getNotePermissions()  { return getChildElement( NOTE_PERMISSIONS ); }

  public ContactPermissionsNode getContactPermissions()  { return getChildElement( CONTACT_PERMISSIONS ); }

}
