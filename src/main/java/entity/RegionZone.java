/*
 * Declares the RegionZone contract: an Editable entity type named "entity.RegionZone" with
 * property references for Code, Country, Region and ZoneType, and getter and setter pairs for
 * code, country and zone type.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RegionZone entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RegionZone extends Editable {
  EntityTypeReference<RegionZone> TYPE = new EntityIntrinsicTypeReference<RegionZone>("entity.RegionZone");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Code");
  /**
   * Country and ZoneType use the typekey cache with ITypekeyPropertyInfo, while Code and Region
   * use the column cache; a new typed field has to pick the matching cache class.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  /**
   * Region has a property reference here but no accessor declared in this interface.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REGION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Region");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ZONETYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ZoneType");

  String getCode();

  typekey.Country getCountry();

  typekey.ZoneType getZoneType();

  void setCode(String value);

  void setCountry(typekey.Country value);

  void setZoneType(typekey.ZoneType value);
}
