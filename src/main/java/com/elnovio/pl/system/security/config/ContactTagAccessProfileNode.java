/*
 * Contact access profile keyed by a tag attribute, which resolves to a ContactTagType and also
 * identifies the profile in duplicate-permission errors.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import typekey.ContactTagType;

public class ContactTagAccessProfileNode extends ContactAccessProfileNode {

  /**
   * The value is limited to the type codes that ContactTag supplies.
   */
  public static final XMLAttributeDeclaration<ContactTag> TAG = XMLNodeMetadataBuilder.attribute("tag", ContactTag.class).required().build();

  public String getTagString() {
    return getAttributeValue(TAG);
  }

  /**
   * Returns null when the tag code has no matching type key.
   */
  public ContactTagType getContactTagType() {
    return ContactTagType.getTypeKey(getTagString());
  }

  /**
   * Uses the raw tag code, not a resolved type, so the error text works even for unknown codes.
   */
  @Override
  protected String getAttributeString() {
    return getTagString();
  }

  @Override
  protected DisplayKey getDuplicatePermissionDisplayKey() {
    return new DisplayKey("Java.Web.PCFVerification.ContactTagAccessProfileNode.DuplicatePermission");
  }

}
