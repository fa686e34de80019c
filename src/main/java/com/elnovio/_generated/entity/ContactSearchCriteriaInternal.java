/*
 * Internal contract for contact search criteria. It adds read access to the search fields (name,
 * keyword, ids, vendor filters, search type) but declares a setter only for the contact subtype,
 * alongside the criteria's public and internal method interfaces.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactSearchCriteria entity, reached through ContactSearchCriteriaInternalAccess.
 */
public interface ContactSearchCriteriaInternal extends BeanInternal, Editable, com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods, com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods {
  typekey.Contact getContactSubtype();
  String getFirstName();
  String getKeyword();
  gw.pl.persistence.core.Key getOfficialId();
  /**
   * The return type is Object, so callers must cast the result before using it as anything more
   * specific.
   */
  Object getSearchType();
  gw.pl.persistence.core.Key getTaxID();
  typekey.VendorType getVendorType();
  Boolean isPreferredVendors();
  void setContactSubtype(typekey.Contact value);
}
