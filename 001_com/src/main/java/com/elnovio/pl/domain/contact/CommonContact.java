package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.addressbook.ContactRelationshipValidationException;
import com.elnovio.pl.domain.contact.gen.CommonContactStubI;
import typekey.ContactBidiRel;
import com.elnovio.pl.web.validation.InternalValidationResult;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Contact operations shared by contact types. A relationship is named by a ContactBidiRel, which
 * is read from one side of the pair, so the same link can carry a different value from the other
 * contact.
 */
@PublishInGosu
public interface CommonContact extends CommonContactStubI
{

    /**
     * Gets the related CommonContact for the given ContactBidiRel.
     *
     * @param bidiRel ContactBidiRel
     * @return CommonContact
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public abstract CommonContact getCommonContactByRelationship(ContactBidiRel bidiRel);

  /**
     * Same as getCommonContactByRelationship - for setting of the related contact.
     *
     * @param newContact
     * @see CommonContact#getCommonContactByRelationship
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public abstract void setCommonContactByRelationship(ContactBidiRel bidiRel, CommonContact newContact);

  /**
     * Same as getCommonContactByRelationship - for relationships with many related contacts.
     *
     * @see CommonContact#getCommonContactByRelationship
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public abstract CommonContact[] getCommonContactsByRelationship(ContactBidiRel bidiRel);

  /**
     * Same as getCommonContactByRelationship - for removing a related contact.
     *
     * @see CommonContact#getCommonContactByRelationship
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public abstract void removeCommonContactByRelationship(ContactBidiRel bidiRel, CommonContact relatedContact);

    /**
     * Returns every relationship entity for this contact, of any relationship type.
     */
    public abstract CommonContactContact[] getAllCommonContactContacts();

    /**
     * Checks the relationships belonging to this CommonContact for validity.
     *
     * @return the result of the validation.
     */
    @Scriptable(ScriptabilityModifier.UI)
    public abstract InternalValidationResult validateRelationships();

    /**
     * Removes this CommonContact.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void delete();


  /**
   * Marked HIDDEN, unlike addCommonAddress, which carries no annotation.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addSecondaryCommonAddress(AddressBase secondaryAddress);

  /**
   * Adds an CommonContactContact relationship entity to/from this entity
   * @param commonContactContact the CommonContactContact to add
   */
  public abstract void addCommonContactContact(CommonContactContact commonContactContact);

  /**
   * Removes a CommonContactContact relationship entity
   * @param commonContactContact the CommonContactContact to delete
   */
  public abstract void removeCommonContactContact(CommonContactContact commonContactContact);


  /**
   * Returns an array, which may have no entries when no relationship type fits the pair.
   */
  public abstract ContactBidiRel[] getPossibleBidiRelsToCommonContact(CommonContact otherCommonContact);

  /**
   * The only relationship mutator here that declares a checked exception. Callers must handle a
   * rejected relationship, which the set and remove variants do not signal this way.
   */
  public abstract void addCommonContactByRelationship(ContactBidiRel bidiRel, CommonContact relatedContact)
      throws ContactRelationshipValidationException;

  /** Sets the primary address to be the given address. */
    public abstract void makePrimaryCommonAddress(AddressBase newPrimaryCommonAddress);

    /**
     * Gets the primary address.
     */
    public abstract AddressBase getPrimaryCommonAddress();

    /**
     * Gets all addresses (primary and secondary) for this Contact.
     */
    public abstract AddressBase[] getAllCommonAddresses();

    /**
     * Gets all secondary addresses for this Contact.
     */
    public abstract AddressBase[] getSecondaryCommonAddresses();

    /** Removes the given address. */
    public abstract void removeCommonAddress(AddressBase address);

    /**
     * Adds the given address.
     */
    public abstract void addCommonAddress(AddressBase newCommonAddress);

    /**
     * Returns the relationship entities themselves. getCommonContactsByRelationship returns the
     * related contacts instead.
     */
    public abstract CommonContactContact[] getCommonContactContactsByRelationship(ContactBidiRel bidiRel);

}
