/*
 * Declares the per-subtype hooks that a shared CommonContact implementation calls to reach
 * subtype-specific configuration, runtime entity types and the arrays of address links and
 * contact-to-contact links. Contact links are handled from two sides, source and target, each with
 * its own getter and adder. Addresses have add, remove and get, plus a separate primary-address
 * setter.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Address;
import entity.CommonContactAddress;
import entity.CommonContactContact;

import gw.entity.IEntityType;

/**
 * Callback for the CommonContact subtypes.  This allows the interface of CommonContact to only be
 * implemented once, while "adapting" to the different subtype-specific names for the contact-related relationships.
 */
@EntityInterface( InterfaceVisibility.INTERNAL )
public interface CommonContactImplCallback {
  public ContactRelationshipConfigFile getContactRelationshipConfig();

  public void setPrimaryCommonAddress( Address address );

  public void addToTargetCommonContactContacts( CommonContactContact contactToAdd );

  /**
   * Returns runtime entity-type metadata for the address link rather than a compile-time class;
   * getContactContactType does the same for the contact-to-contact link.
   */
  public gw.entity.IEntityType getContactAddressType();

  public gw.entity.IEntityType getContactContactType();

  public void addToCommonContactAddresses( CommonContactAddress contactAddress );

  public void addToSourceCommonContactContacts( CommonContactContact commonContactContact );

  public CommonContactContact[] getTargetCommonContactContacts();

  public CommonContactContact[] getSourceCommonContactContacts();

  public CommonContactAddress[] getCommonContactAddresses();

  public void removeFromCommonContactAddresses( CommonContactAddress contactAddress );
}
