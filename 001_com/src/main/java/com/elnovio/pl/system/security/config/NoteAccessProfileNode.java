/*
 * Models one <NoteAccessProfile> element: a required securitylevel attribute and a single child
 * element for each of five actions, view, create, edit, edit body and delete. getNodeSecurityType
 * resolves the attribute string to a NoteSecurityType typekey on each call, and each action getter
 * returns the parsed child node for that action.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.pl.domain.note.tl.NoteSecurityType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * This class maps to the one or more <NoteAccessProfile> elements within the <NotePermissions> permission check in the security.xml configuration.
 */
public class NoteAccessProfileNode extends PLXMLNode
{
  public static String getClassDescription(){  return "Encapsulates the permission mappings for a given NoteSecurityType value"; }

  /**
   * Declared as a plain String with the nmtoken subtype, so the schema checks only the token form
   * of the value; matching it to a NoteSecurityType happens in getNodeSecurityType.
   */
  public static final XMLAttributeDeclaration<String> SECURITYLEVEL = new XMLNodeMetadataBuilder().attribute( "securitylevel", String.class ).required().asSubType( "nmtoken" ).build();
  public static final XMLChildElementDeclaration<NoteViewPermissionNode> NOTE_VIEW_PERMISSION = new XMLNodeMetadataBuilder().childElement( "NoteViewPermission", NoteViewPermissionNode.class ).build();
  public static final XMLChildElementDeclaration<NoteCreatePermissionNode> NOTE_CREATE_PERMISSION = new XMLNodeMetadataBuilder().childElement( "NoteCreatePermission", NoteCreatePermissionNode.class ).build();
  public static final XMLChildElementDeclaration<NoteEditPermissionNode> NOTE_EDIT_PERMISSION = new XMLNodeMetadataBuilder().childElement( "NoteEditPermission", NoteEditPermissionNode.class ).build();
  /**
   * Edit body is declared as its own child, apart from NoteEditPermission, so it carries its own
   * permission node.
   */
  public static final XMLChildElementDeclaration<NoteEditBodyPermissionNode> NOTE_EDIT_BODY_PERMISSION = new XMLNodeMetadataBuilder().childElement( "NoteEditBodyPermission", NoteEditBodyPermissionNode.class ).build();
  public static final XMLChildElementDeclaration<NoteDeletePermissionNode> NOTE_DELETE_PERMISSION = new XMLNodeMetadataBuilder().childElement( "NoteDeletePermission", NoteDeletePermissionNode.class ).build();

  public NoteSecurityType getNodeSecurityType()
  {
    // Reads the attribute through getNoteSecurityTypeString and looks it up as a typekey; no
    // result is stored on the node.
    return NoteSecurityType.getTypeKey( getNoteSecurityTypeString() );
  }

  public String getNoteSecurityTypeString()
  {
    return getAttributeValue( SECURITYLEVEL );
  }

  public NoteViewPermissionNode getNoteViewPermission()
  {
    return getChildElement( NOTE_VIEW_PERMISSION );
  }

  public NoteCreatePermissionNode getNoteCreatePermission()
  {
    return getChildElement( NOTE_CREATE_PERMISSION );
  }

  public NoteEditPermissionNode getNoteEditPermission()
  {
    return getChildElement( NOTE_EDIT_PERMISSION );
  }

  public NoteEditBodyPermissionNode getNoteEditBodyPermission()
  {
    return getChildElement( NOTE_EDIT_BODY_PERMISSION );
  }

  public NoteDeletePermissionNode getNoteDeletePermission()
  {
    return getChildElement( NOTE_DELETE_PERMISSION );
  }
}
