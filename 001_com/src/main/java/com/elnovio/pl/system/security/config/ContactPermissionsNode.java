/*
 * Represents the <ContactPermissions> element of the security configuration, holding any number of
 * <ContactSubtypeAccessProfile> children that the parser builds as ContactSubtypeAccessProfileNode
 * objects, one per Contact entity subtype.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * The top most node in the <ContactPermissions> configuration.
 */
public class ContactPermissionsNode extends PLXMLNode implements AbstractSecurityConfigElementNode
{
  public static String getClassDescription() {  return "Contact-related permissions"; }

  public static final XMLChildListDeclaration<ContactSubtypeAccessProfileNode> CONTACT_SUBTYPE_ACCESS_PROFILES = new XMLNodeMetadataBuilder().childList( "ContactSubtypeAccessProfile", ContactSubtypeAccessProfileNode.class ).build();

  /**
   * Returns every parsed access profile child through the list declaration above.
   */
  public List<ContactSubtypeAccessProfileNode> getContactSubtypeAccessPrfiles() {  return getChildList( CONTACT_SUBTYPE_ACCESS_PROFILES );  }

}
