package com.elnovio.pl.system.security.config;

import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Top-level class that all specific type of permission nodes [like NoteViewPermissionNode or NoteCreatePermissionNode] inherit from.
 * It declares the shared "permission" attribute so that all subtype classes only need to handle their own various child element specifics
 */
public abstract class NotePermissionNode extends PLXMLNode
{
  /**
   * Shared by the note action nodes; it declares only the permission attribute and adds no
   * validation.
   */
  public static String getClassDescription(){  return "Abstract supertype for specific kinds of permissions"; }

  /**
   * Required; allowed values are the SystemPermissionType codes that SystemPerm lists.
   */
  public static final XMLAttributeDeclaration<SystemPerm> PERMISSION = new XMLNodeMetadataBuilder().attribute( "permission", SystemPerm.class ).required().build();

  /**
   * Looks up the typekey named by the permission attribute.
   */
  public SystemPermissionType getSystemPermission()
  {
    return SystemPermissionType.getTypeKey( getSystemPermissionString() );
  }

  public String getSystemPermissionString()
  {
    return getAttributeValue( PERMISSION );
  }
}
