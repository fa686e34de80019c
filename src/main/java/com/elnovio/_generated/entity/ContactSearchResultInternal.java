/*
 * Internal contract for a contact search result that lets the holder read and set both the result
 * type typekey and the total result count.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactSearchResult entity, reached through ContactSearchResultInternalAccess.
 */
public interface ContactSearchResultInternal extends BeanInternal, Editable, com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods, com.elnovio.pl.domain.contact.impl.ContactSearchResultInternalMethods {
  typekey.ContactSearchResultType getSearchResultType();
  /**
   * The count is a primitive int on both the getter and the setter, so null is not a possible
   * value through this interface.
   */
  int getTotalResults();
  void setSearchResultType(typekey.ContactSearchResultType value);
  void setTotalResults(int value);
}
