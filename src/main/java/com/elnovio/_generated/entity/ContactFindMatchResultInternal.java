/*
 * Pairs a Contact with a ContactMatchResultType in an Editable bean, both readable and writable
 * through this view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactFindMatchResult entity, reached through ContactFindMatchResultInternalAccess.
 */
public interface ContactFindMatchResultInternal extends BeanInternal, Editable {
  /**
   * Separate setters mean the contact and result type can be written in either order.
   */
  Contact getContact();
  typekey.ContactMatchResultType getResultType();
  void setContact(Contact value);
  void setResultType(typekey.ContactMatchResultType value);
}
