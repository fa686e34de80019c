/*
 * Lets internal code read and write the country, zone code and zone type of a Retireable zone
 * admin record. The organization link is write-only in this interface and is set through
 * setOrganization.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the OrganizationZoneAdmin entity, reached through OrganizationZoneAdminInternalAccess.
 */
public interface OrganizationZoneAdminInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods {
  typekey.Country getCountry();
  String getZoneCode();
  typekey.ZoneType getZoneType();
  void setCountry(typekey.Country value);
  void setOrganization(Organization value);
  void setZoneCode(String value);
  void setZoneType(typekey.ZoneType value);
}
