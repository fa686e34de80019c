/*
 * Builds the internal person view on Contact rather than on Person. It adds first and last names,
 * cell phone details, the primary address and primary phone choice, and the suffix, plus setters
 * for home phone, preference and vendor type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Person entity, reached through PersonInternalAccess.
 */
public interface PersonInternal extends BeanInternal, Contact {
  void addToTargetRelatedContacts(ContactContact value);
  String getCellPhone();
  typekey.PhoneCountryCode getCellPhoneCountry();
  String getCellPhoneExtension();
  String getFirstName();
  String getLastName();
  Address getPrimaryAddress();
  typekey.PrimaryPhoneType getPrimaryPhone();
  typekey.NameSuffix getSuffix();
  void setFirstName(String value);
  void setHomePhone(String value);
  void setLastName(String value);
  /**
   * Takes a Boolean, so null can be passed as well as true or false.
   */
  void setPreferred(Boolean value);
  void setPrimaryAddress(Address value);
  void setPrimaryPhone(typekey.PrimaryPhoneType value);
  void setVendorType(typekey.VendorType value);
}
