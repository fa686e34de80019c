/*
 * Declares the internal address accessors: getters for the lines, city, county, state, country,
 * postal code, geocode status and spatial point, setters for some of them, and the address-book
 * UID.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Address entity, reached through AddressInternalAccess.
 */
public interface AddressInternal extends BeanInternal, Retireable, gw.api.address.AddressFillable, com.elnovio.pl.domain.contact.AddressPublicMethods, com.elnovio.pl.domain.contact.impl.AddressInternalMethods {
  String getAddressLine1();
  String getAddressLine2();
  String getAddressLine3();
  String getCity();
  typekey.Country getCountry();
  String getCounty();
  typekey.GeocodeStatus getGeocodeStatus();
  String getPostalCode();
  gw.api.database.spatial.SpatialPoint getSpatialPoint();
  typekey.State getState();
  void setAddressLine1(String value);
  void setCity(String value);
  void setCountry(typekey.Country value);
  void setGeocodeStatus(typekey.GeocodeStatus value);
  void setPostalCode(String value);
  /**
   * Takes Object, while getSpatialPoint returns SpatialPoint.
   */
  void setSpatialPoint(Object value);
  void setState(typekey.State value);
  String getAddressBookUID();
}
