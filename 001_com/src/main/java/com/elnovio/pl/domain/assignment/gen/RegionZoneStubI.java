/*
 * Declares the typed contract for "entity.RegionZone", one entry in a region's zone list. It holds
 * a code, a country and a zone type from typelists, and a link back to its Region. The caches are
 * bound to TYPE by property name. Country and ZoneType use typekey caches, Region uses a link
 * cache, and the rest use column caches.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

@EntityName(name="entity.RegionZone")
public interface RegionZoneStubI
  extends VersionableBean
{
  public static final EntityIntrinsicTypeReference<RegionZone> TYPE = new EntityIntrinsicTypeReference("entity.RegionZone");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE, "Code");
  /**
   * The typekey cache means country values are typelist entries, the same kind
   * RegionMatchCriteriaStubI uses.
   */
  public static final TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  /**
   * Link to the owning Region. On the region side, RegionStubI's RegionZones array property lists
   * the zones.
   */
  public static final LinkPropertyInfoCache REGION_PROP = new LinkPropertyInfoCache(TYPE, "Region");
  public static final TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");
  
  public abstract String getCode();
  
  public abstract void setCode(String code);
  
  public abstract Country getCountry();
  
  public abstract void setCountry(Country country);
  
  /**
   * Read-only in this interface, while RegionZoneStub also defines setLoadCommandID.
   */
  public abstract Integer getLoadCommandID();
  
  /**
   * Key form of the Region link; getRegion returns the bean over the same property.
   */
  public abstract Key getRegionID();
  
  public abstract Region getRegion();
  
  public abstract void setRegion(Region region);
  
  public abstract ZoneType getZoneType();
  
  public abstract void setZoneType(ZoneType zoneType);
}
