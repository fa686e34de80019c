package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;

import gw.entity.ILinkPropertyInfo;

/**
 * An inverse array denoting the entity objects in a ContactContact
 * entity that represent related contacts between contacts.
 */
interface RelatedContactArray {
  /**
   * The array's property.
   */
  ILinkPropertyInfo getRelatedContactProperty();

  /**
   * The property that denotes a contact link as primary or not.
   */
  ILinkPropertyInfo getPrimaryContactProperty();

  /**
   * A non-null string which identifies the source contact and is used to
   * associate application objects, such as updates and link maintainers,
   * with this contact link.  Each id is unique for the link between the
   * two given contacts
   */
  String getSourceLinkId(Contact srcContact, Contact targetContact);

  /**
   * A non-null string which identifies the target contact and is used to
   * associate application objects, such as updates and link maintainers,
   * with this contact link.  Each id is unique for the link between the
   * two given contacts
   */
  String getTargetLinkId(Contact srcContact, Contact targetContact);

}
