/*
 * Gives internal search code read access to the organization criteria on an Editable bean: the
 * name, type and carrier flag, plus the contact city, country, name, postal code and state. Only
 * the name can also be set.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the OrganizationSearchCriteria entity, reached through OrganizationSearchCriteriaInternalAccess.
 */
public interface OrganizationSearchCriteriaInternal extends BeanInternal, Editable, com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods {
  String getContactCity();
  typekey.Country getContactCountry();
  String getContactName();
  String getContactPostal();
  typekey.State getContactState();
  String getName();
  typekey.BusinessType getType();
  /**
   * Returns a primitive boolean, so the carrier criterion reads as true or false and never as
   * null.
   */
  boolean isCarrier();
  void setName(String value);
}
