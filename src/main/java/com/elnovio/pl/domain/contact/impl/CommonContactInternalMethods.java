/*
 * Extends the public CommonContact operations with internal ones for a contact's addresses and its
 * relationships to other contacts. Addresses are split into one primary and any number of
 * secondary ones, with methods to add, promote, remove and list them. Relationships can be handled
 * either as CommonContactContact link objects or as a ContactBidiRel type paired with the other
 * contact.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.ContactRelationshipValidationException;
import com.elnovio.pl.domain.contact.CommonContactPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Address;
import entity.CommonContact;
import entity.CommonContactContact;

import typekey.ContactBidiRel;

@EntityInterface( InterfaceVisibility.INTERNAL )
public interface CommonContactInternalMethods extends CommonContactPublicMethods {

  /** Remove the relationship of the given type to the given contact.
   *
   * @param _bidiRel the relationship type
   * @param _contactToFind the related contact
   */
  public void removeCommonContactByRelationship( ContactBidiRel _bidiRel, entity.CommonContact _contactToFind );

  public CommonContactContact[] getAllCommonContactContacts();

  public void addSecondaryCommonAddress( Address address );

  public void addCommonContactContact( CommonContactContact contactContactToAdd );

  public void removeCommonContactContact( CommonContactContact contactContactToRemove );

  /**
   * Takes the candidate contact and answers with an array of relationship types rather than a
   * single value.
   */
  public ContactBidiRel[] getPossibleBidiRelsToCommonContact( entity.CommonContact contactToCheck );

  /**
   * Declares the checked ContactRelationshipValidationException, so every caller must handle a
   * rejected relationship type and contact pair.
   */
  public void addCommonContactByRelationship( ContactBidiRel _relationship, entity.CommonContact _contactToAdd ) throws ContactRelationshipValidationException;

  public void makePrimaryCommonAddress( Address address );

  public Address getPrimaryCommonAddress();

  public Address[] getAllCommonAddresses();

  public Address[] getSecondaryCommonAddresses();

  public void removeCommonAddress( Address addressToRemove );

  public void addCommonAddress( Address any );

  /**
   * Takes a single relationship type, unlike getAllCommonContactContacts, which has no filter.
   */
  public CommonContactContact[] getCommonContactContactsByRelationship( ContactBidiRel _bidiRel );
}
