/*
 * Declares setters for the original address fields of an AddressCorrection and for their corrected
 * counterparts, plus its Address reference. These sit on top of the extractable, overlap-table and
 * editable internals.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the AddressCorrection entity, reached through AddressCorrectionInternalAccess.
 */
public interface AddressCorrectionInternal extends BeanInternal, Extractable, OverlapTable, Editable, com.elnovio.pl.domain.contact.impl.AddressCorrectionInternalMethods {
  void setAddress(Address value);
  void setAddressLine1(String value);
  /**
   * Takes Object, as setCorrectedAddressLine2 does, while the other line and city setters take
   * String.
   */
  void setAddressLine2(Object value);
  void setCity(String value);
  void setCorrectedAddressLine1(String value);
  void setCorrectedAddressLine2(Object value);
  void setCorrectedCity(String value);
  void setCorrectedCountry(String value);
  void setCorrectedPostalCode(String value);
  void setCorrectedState(String value);
  /**
   * The original country and state are typekeys, but setCorrectedCountry and setCorrectedState
   * take a plain String.
   */
  void setCountry(typekey.Country value);
  void setPostalCode(String value);
  void setState(typekey.State value);
  void setCorrectedCounty(String value);
  void setCounty(String value);
}
