/*
 * Declares a deprecated, Gosu-visible contract for objects kept in step with an address book. It
 * covers creating, updating and deleting their address book entry, syncing and linking them to a
 * Contact, and converting to and from a Contact. It also holds a fingerprint string. These members
 * sit on top of the generated stub interface it extends.
 */
package gw.pl.contact.entity;

import com.elnovio.pl.domain.contact.ContactLinkStatus;
import com.elnovio.pl.domain.contact.gen.AddressBookConvertableStubI;

import gw.api.contact.LinkStatus;
import gw.lang.PublishInGosu;

@PublishInGosu
@Deprecated
public interface AddressBookConvertable extends AddressBookConvertableStubI
{
  @Deprecated
  void updateAddressBook(boolean isAlreadyPersisting);
  
  public void unlink();

  @Deprecated
  void createInAddressBook(boolean forceSync);
  
  /**
   * Called to delete this object from the Address Book
   */
  @Deprecated
  void deleteFromAddressBook();

  /**
   * called to sync this Contact with an AddressBookConvertable object
   */
  @Deprecated
  public AddressBookConvertable syncToAB();

  @Deprecated
  public AddressBookConvertable syncToABIfNeeded();

  @Deprecated
  public AddressBookConvertable syncToABWithoutRelatedContacts();

  @Deprecated
  public AddressBookConvertable linkAndSyncToAB(Contact shadowContact);

  @Deprecated
  public Contact getLinkedContact();

  @Deprecated
  public boolean canLinkTo(Contact contact);

  @Deprecated
  public void linkTo(Contact contact);

  @Deprecated
  public LinkStatus generateLinkStatus();

  @Deprecated
  public ContactLinkStatus generateContactLinkStatus(Contact sourceContact, Contact partnerContact);

  @Deprecated
  public Contact toContact();

  @Deprecated
  public AddressBookConvertable copyFromContact(Contact contact);

  @Deprecated
  public void setAddressBookFingerprint(String fileString);

  @Deprecated
  public String getAddressBookFingerprint();

  @Deprecated
  public void clearAddressBookFingerprint();
}
