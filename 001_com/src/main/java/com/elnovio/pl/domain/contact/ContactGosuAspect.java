/*
 * Declares the Gosu-visible operations of a contact in three groups: managing its addresses, its
 * relationships to other contacts, and its Address Book linking, syncing and match finding. The
 * address members are marked ALL. The relationship members are marked UI. The link, sync and match
 * members are marked RULES.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactGosuAspectStubI;
import typekey.ContactBidiRel;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ContactGosuAspect extends ContactGosuAspectStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBase[] getAllAddresses();

  /**
   * Gets all secondary addresses for this Contact.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBase[] getSecondaryAddresses();

  /** Sets the primary address to be the given address. */
  @Scriptable(ScriptabilityModifier.ALL)
  public void makePrimaryAddress(AddressBase newPrimaryAddress);

  /** Removes the given address. */
  @Scriptable(ScriptabilityModifier.ALL)
  public void removeAddress(AddressBase address);

  /**
   * Adds the given address.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void addAddress(AddressBase newAddress);

  @Scriptable(ScriptabilityModifier.UI)
  void addContactContact(ContactContact contContact);

  @Scriptable(ScriptabilityModifier.UI)
  void removeContactContact(ContactContact contContact);

  @Scriptable(ScriptabilityModifier.UI)
  public abstract ContactContact[] getAllContactContacts();

    @Scriptable(ScriptabilityModifier.UI)
    public abstract ContactContact[] getContactContactsByRelationship(ContactBidiRel bidiRel);

    /**
     * Takes the other contact and returns, as an array, the relationship types that could join
     * this contact to it.
     */
    @Scriptable(ScriptabilityModifier.UI)
    public ContactBidiRel[] getPossibleBidiRelsToContact(Contact otherContact);

    @Scriptable(ScriptabilityModifier.RULES)
    public abstract LinkResult link();

    @Scriptable(ScriptabilityModifier.RULES)
    public abstract SyncResult sync();

    @Scriptable(ScriptabilityModifier.RULES)
    public abstract FindPotentialMatchesResult findPotentialMatches();

    /**
     * This overload links to the given contact and returns nothing. The no-argument link() instead
     * returns a LinkResult.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public abstract void link(Contact newLink);
}
