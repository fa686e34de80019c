/*
 * Holds proximity search inputs for internal code: the saved and corrected search center, geocode
 * status, spatial point, unit of distance, maximum radius results, a number and a distance-based
 * flag. Each of these has both a getter and a setter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ProximitySearchParameters entity, reached through ProximitySearchParametersInternalAccess.
 */
public interface ProximitySearchParametersInternal extends BeanInternal, Editable, com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods, com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods {
  String getCorrectedSearchCenter();
  typekey.GeocodeStatus getGeocodeStatus();
  Integer getNumber();
  Integer getRadiusSearchMaxResults();
  String getSavedSearchCenter();
  gw.api.database.spatial.SpatialPoint getSpatialPoint();
  typekey.UnitOfDistance getUnitOfDistance();
  Boolean isDistanceBasedSearch();
  void setCorrectedSearchCenter(String value);
  void setDistanceBasedSearch(boolean value);
  void setGeocodeStatus(typekey.GeocodeStatus value);
  /**
   * Takes a primitive int although getNumber returns an Integer that can be null; the
   * distance-based flag has the same split between Boolean and boolean.
   */
  void setNumber(int value);
  void setRadiusSearchMaxResults(Integer value);
  void setSavedSearchCenter(String value);
  /**
   * Typed as Object, unlike getSpatialPoint, which returns a SpatialPoint.
   */
  void setSpatialPoint(Object value);
  void setUnitOfDistance(typekey.UnitOfDistance value);
}
