/*
 * Editable view of a contact fingerprint: the address book fingerprint string can be read and
 * written, the Contact only read.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactFingerprint entity, reached through ContactFingerprintInternalAccess.
 */
public interface ContactFingerprintInternal extends BeanInternal, Editable {
  String getAddressBookFingerprint();
  /**
   * No setContact is declared, so the contact cannot be reassigned through this view.
   */
  Contact getContact();
  void setAddressBookFingerprint(String value);
}
