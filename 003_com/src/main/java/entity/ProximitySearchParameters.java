package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ProximitySearchParameters entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ProximitySearchParameters extends Editable, com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods {
  EntityTypeReference<ProximitySearchParameters> TYPE = new EntityIntrinsicTypeReference<ProximitySearchParameters>("entity.ProximitySearchParameters");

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

  void setNumber(int value);

  void setRadiusSearchMaxResults(Integer value);

  void setSavedSearchCenter(String value);

  void setSpatialPoint(Object value);

  void setUnitOfDistance(typekey.UnitOfDistance value);
}
