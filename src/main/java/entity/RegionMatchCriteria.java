/*
 * Declares the RegionMatchCriteria contract: an Editable entity with a type reference named
 * "entity.RegionMatchCriteria" and setters for country, zone type and zone code; it declares
 * setters only.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RegionMatchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RegionMatchCriteria extends Editable {
  EntityTypeReference<RegionMatchCriteria> TYPE = new EntityIntrinsicTypeReference<RegionMatchCriteria>("entity.RegionMatchCriteria");

  void setCountry(typekey.Country value);

  void setZoneType(typekey.ZoneType value);

  void setZone(String value);
}
