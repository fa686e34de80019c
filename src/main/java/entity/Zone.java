/*
 * Declares the Zone entity's read accessors and the constants used to find zones and name their
 * properties. Interface fields are implicitly public static final and are set once, in textual
 * order, when the interface initializes.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Zone entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Zone extends Editable {
  /**
   * Must precede the property references below, which are built from TYPE in declaration order.
   */
  EntityTypeReference<Zone> TYPE = new EntityIntrinsicTypeReference<Zone>("entity.Zone");
  /**
   * One finder instance is created at interface initialization and shared by all code that reads
   * Zone.finder.
   */
  gw.api.admin.PublicZoneFinder finder = new com.elnovio.pl.domain.geodata.zone.impl.ZoneFinderImpl();
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Code");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ZONETYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ZoneType");

  String getCode();

  typekey.Country getCountry();

  /**
   * Forward and reverse links are both returned as ZoneLink arrays; this interface sets no rule on
   * whether either may be empty or null.
   */
  ZoneLink[] getForwardLinkedZones();

  String getName();

  ZoneLink[] getReverseLinkedZones();

  typekey.ZoneType getZoneType();
}
