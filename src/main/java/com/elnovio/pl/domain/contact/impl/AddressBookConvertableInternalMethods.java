package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.AddressBookConvertable;
import entity.Contact;

/**
 * Internal visibility keeps these methods out of the public entity interface that this extends.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface AddressBookConvertableInternalMethods extends AddressBookConvertablePublicMethods {

  public void markAsUpdatedInAddressBook();

  /**
   * Both match lookups depend on the context passed in. The same convertable can give different
   * matches under different contexts.
   */
  public PotentialMatches findPotentialMatches(AddressBookMatchContextType matchContext);

  /**
   * Returns a single match result, whereas findPotentialMatches returns a collection of
   * candidates.
   */
  public DefinitiveMatch findDefinitiveMatch(AddressBookMatchContextType matchContext);

  /**
   * Syncs this AddressBookConvertable to the given Contact.
   */
  public AddressBookConvertable syncToContact(Contact anotherContact);

  /**
   * Returns the Contact linked to this one: or null, if no link is found
   * @param parentContactLookupType the constant defining the lookup type e.g. the owner or an approver assigned to the Contact.
   * @return the linked Contact or null if no contact was possible to locate
   */
  public Contact getLinkedContact(ContactRelationshipLookupType parentContactLookupType);

  /**
   * Returns whether this AddressBookConvertable matches the given one.
   */
  public boolean matches(AddressBookConvertable addressBookConvertableToMatch);

  /**
   * Calculates the fingerprint of this AddressBookConvertable.
   */
  public String calculateFingerprint();
}
