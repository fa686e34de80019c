/*
 * Declares the internal view of a holiday zone, combining Editable with the zone's public and
 * internal method interfaces and three stored properties.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the HolidayZone entity, reached through HolidayZoneInternalAccess.
 */
public interface HolidayZoneInternal extends BeanInternal, Editable, com.elnovio.pl.domain.calendar.HolidayZonePublicMethods, com.elnovio.pl.domain.calendar.impl.HolidayZoneInternalMethods {
  /**
   * Code is a plain String, while Country and ZoneType are typekeys; each of the three has a
   * getter and a setter.
   */
  String getCode();
  typekey.Country getCountry();
  typekey.ZoneType getZoneType();
  void setCode(String value);
  void setCountry(typekey.Country value);
  void setZoneType(typekey.ZoneType value);
}
