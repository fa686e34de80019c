package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.AddressBookConvertableStubI;

import gw.api.contact.LinkStatus;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * AddressBookConvertable defines the interface that entities implement if they can be
 * linked to corresponding entities in an external Address Book.
 */
@PublishInGosu
public interface AddressBookConvertable extends AddressBookConvertableStubI {

  /*
   * Updates the address book with the contents of this entity.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void updateAddressBook(boolean blockUpdateFromRemoteOwningEntity);

  /**
   * Unlinks this entity from its corresponding Address Book entity.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void unlink();

  /**
   * Creates a corresponding entry for this entity in the Address Book.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void createInAddressBook(boolean blockUpdateFromRemoteOwningEntity);

  /**
   * Deletes this from the Address Book.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void deleteFromAddressBook();

  public abstract PotentialMatches findPotentialMatches(final AddressBookMatchContextType matchContextType);

  public DefinitiveMatch findDefinitiveMatch(final AddressBookMatchContextType matchContextType);

  /**
   * Syncs this AddressBookConvertable with the remote address book.
   *
   * @return The remote AddressBookConvertable.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBookConvertable syncToAB();

  /**
   * Marked HIDDEN, unlike syncToAB and linkAndSyncToAB, which are marked ALL.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public AddressBookConvertable syncToContact(Contact foundContact);

  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBookConvertable linkAndSyncToAB(Contact possibleMatchResult);

  @Scriptable(ScriptabilityModifier.ALL)
  public Contact getLinkedContact();

  /**
   * @return <code>true</code> if this entity can be linked to the given contact.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean canLinkTo(final Contact contact);

  /**
   * canLinkTo is declared separately, and nothing in this signature enforces it.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void linkTo(final Contact linkedContact);

  /** compares two AddressBookConvertable instances for logical "equality". */
  public boolean matches(AddressBookConvertable contact);

  public String calculateFingerprint();

  @Scriptable(ScriptabilityModifier.ALL)
  public LinkStatus generateLinkStatus();

  /**
   * Returns an address book contact generated from this entity.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Contact toContact();

  /**
   * Fills in this entity from the given address book contact.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBookConvertable copyFromContact(Contact messageContact);


}
