/*
 * Internal contract for a contact update result that holds the contact, its validation result and
 * a list of TempToPermEntry records that this interface only adds to.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactUpdateResult entity, reached through ContactUpdateResultInternalAccess.
 */
public interface ContactUpdateResultInternal extends BeanInternal, Editable {
  void addToTempToPermEntrys(TempToPermEntry value);
  Contact getContact();
  ValidationResult getContactValidationResult();
  TempToPermEntry[] getTempToPermEntrys();
  void setContact(Contact value);
  /**
   * The parameter is Object even though the getter returns ValidationResult, so the compiler does
   * not restrict what is passed here.
   */
  void setContactValidationResult(Object value);
}
