/*
 * Deprecated entity interface, published to Gosu at domain visibility, for beans that can be
 * copied to and from address book contacts. It declares syncing, linking, conversion and
 * fingerprint methods. Every member except unlink also carries its own deprecation mark.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.AddressBookConvertable;
import entity.Contact;

import gw.api.contact.LinkStatus;
import gw.lang.PublishInGosu;

/**
 * @deprecated The AddressBookConvertable interface should no longer be used.
 */
@PublishInGosu
@Deprecated
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface AddressBookConvertablePublicMethods {

  @Deprecated
  public void updateAddressBook(boolean recreateIfNecessary);
  public void unlink();

  @Deprecated
  public void createInAddressBook(boolean makeRemoteObjectReflectPrimaryPhoneAndEmail);
  @Deprecated
  public void deleteFromAddressBook();

  @Deprecated
  AddressBookConvertable syncToAB();
  @Deprecated
  AddressBookConvertable syncToABIfNeeded();
  @Deprecated
  AddressBookConvertable syncToABWithoutRelatedContacts();
  @Deprecated
  AddressBookConvertable linkAndSyncToAB( Contact existingContact);

  @Deprecated
  Contact getLinkedContact();

  @Deprecated
  boolean canLinkTo(Contact contact);
  @Deprecated
  void linkTo(Contact theBean);
  @Deprecated
  LinkStatus generateLinkStatus();
  /**
   * Takes both contacts explicitly and yields the deprecated ContactLinkStatus constants, unlike
   * generateLinkStatus, which returns LinkStatus.
   */
  @Deprecated
  ContactLinkStatus generateContactLinkStatus(Contact remote, Contact local);

  @Deprecated
  Contact toContact();
  @Deprecated
  AddressBookConvertable copyFromContact(Contact contact);

  @Deprecated
  void setAddressBookFingerprint(final String fp);
  @Deprecated
  String getAddressBookFingerprint();

  @Deprecated
  void clearAddressBookFingerprint();
}
