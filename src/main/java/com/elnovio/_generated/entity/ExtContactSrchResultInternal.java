/*
 * Declares internal accessors for a contact search result's capped flag and uncapped result count,
 * combined with Editable and the contact-search-result public and internal method contracts.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ExtContactSrchResult entity, reached through ExtContactSrchResultInternalAccess.
 */
public interface ExtContactSrchResultInternal extends BeanInternal, Editable, com.elnovio.pl.domain.contact.ExtContactSrchResultPublicMethods, com.elnovio.pl.domain.contact.impl.ExtContactSrchResultInternalMethods {
  /**
   * Both getters return wrappers whose types allow null, but setUncappedResultCount takes a
   * primitive int, so the count cannot be set to null.
   */
  Integer getUncappedResultCount();
  Boolean isResultsCapped();
  void setResultsCapped(Boolean value);
  void setUncappedResultCount(int value);
}
