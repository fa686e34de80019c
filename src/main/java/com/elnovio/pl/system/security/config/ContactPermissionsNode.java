package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * The top most node in the <ContactPermissions> configuration: access profiles per Contact
 * subtype and per contact tag.
 */
public class ContactPermissionsNode extends PLXMLNode implements AbstractSecurityConfigElementNode
{
  public static String getClassDescription() {  return "Contact-related permissions"; }

  /**
   * Repeated <ContactSubtypeAccessProfile> children, each naming a Contact entity type in its
   * required "entity" attribute.
   */
  public static final XMLChildListDeclaration<ContactSubtypeAccessProfileNode> CONTACT_SUBTYPE_ACCESS_PROFILES = XMLNodeMetadataBuilder.childList( "ContactSubtypeAccessProfile", ContactSubtypeAccessProfileNode.class ).build();

  /**
   * Repeated <ContactTagAccessProfile> children, each naming a contact tag in its required "tag"
   * attribute.
   */
  public static final XMLChildListDeclaration<ContactTagAccessProfileNode> CONTACT_TAG_ACCESS_PROFILES = XMLNodeMetadataBuilder.childList( "ContactTagAccessProfile", ContactTagAccessProfileNode.class ).build();

  public List<ContactSubtypeAccessProfileNode> getContactSubtypeAccessProfiles() {  return getChildList( CONTACT_SUBTYPE_ACCESS_PROFILES );  }

  public List<ContactTagAccessProfileNode> getContactTagAccessProfiles() {  return getChildList( CONTACT_TAG_ACCESS_PROFILES );  }
}
