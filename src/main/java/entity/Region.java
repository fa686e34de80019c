/*
 * Declares the contract for Region entities, which extend Retireable: a type reference found by
 * the name "entity.Region", property references for Name and Organization, and accessors over an
 * array of RegionZone children.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Region entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Region extends Retireable {
  EntityTypeReference<Region> TYPE = new EntityIntrinsicTypeReference<Region>("entity.Region");
  /**
   * Each property reference pairs TYPE with a column name, so TYPE must stay declared above them,
   * because interface fields initialise in declaration order.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");

  void addToRegionZones(RegionZone value);

  gw.api.admin.ZoneSearchCriteria getFilterCriteria();

  RegionZone[] getRegionZones();

  java.util.List<String> getZoneList();

  void removeFromRegionZones(RegionZone value);

  void setZoneCodes(String[] value);
}
