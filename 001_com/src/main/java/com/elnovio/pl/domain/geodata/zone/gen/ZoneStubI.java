package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

/**
 * A geographic zone with a code, country, name and type, linked to other zones.
 */
@EntityName(name = "entity.Zone")
@SuppressWarnings("deprecation")
public interface ZoneStubI extends VersionableBean {

  /**
   * Every PROP cache in this interface is keyed on this reference, so it must match the EntityName
   * annotation.
   */
  public static final EntityIntrinsicTypeReference<Zone> TYPE = new EntityIntrinsicTypeReference<Zone>("entity.Zone");

  /**
   * BeanVersion and ID have caches but no accessors declared in this interface.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE, "Code");

  /**
   * ZoneRef carries the same Code, Country and ZoneType fields, not a key to the zone.
   */
  public String getCode();
  public void setCode(String value);

  public static final TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");

  /**
   * Country to which this zone belongs.
   **/
  public Country getCountry();
  /**
   * Country to which this zone belongs.
   **/
  public void setCountry(Country value);

  /**
   * Holds ZoneLink beans, not Zones; reach the other zone through the link's Zone1 or Zone2.
   */
  public static final ArrayPropertyInfoCache FORWARDLINKEDZONES_PROP = new ArrayPropertyInfoCache(TYPE, "ForwardLinkedZones");

  /**
   * Links in which this zone appears first.
   **/
  public ZoneLink[] getForwardLinkedZones();
  /**
   * Links in which this zone appears first.
   **/
  public void addToForwardLinkedZones(ZoneLink value);
  /**
   * Links in which this zone appears first.
   **/
  public void removeFromForwardLinkedZones(Key value);
  /**
   * Links in which this zone appears first.
   **/
  public void removeFromForwardLinkedZones(ZoneLink value);

  /**
   * Like BeanVersion, ID has a cache here but no accessor.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");

  /**
   * Read-only through this interface, although ZoneStub also defines setLoadCommandID.
   */
  public Integer getLoadCommandID();

  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  /**
   * Common name.
   **/
  public String getName();
  /**
   * Common name.
   **/
  public void setName(String value);

  /**
   * Uses the same ZoneLink type as ForwardLinkedZones. A link to this zone belongs in one array or
   * the other, depending on which end this zone holds.
   */
  public static final ArrayPropertyInfoCache REVERSELINKEDZONES_PROP = new ArrayPropertyInfoCache(TYPE, "ReverseLinkedZones");

  /**
   * Links in which this zone appears second.
   **/
  public ZoneLink[] getReverseLinkedZones();
  /**
   * Links in which this zone appears second.
   **/
  public void addToReverseLinkedZones(ZoneLink value);
  /**
   * Links in which this zone appears second.
   **/
  public void removeFromReverseLinkedZones(Key value);
  /**
   * Links in which this zone appears second.
   **/
  public void removeFromReverseLinkedZones(ZoneLink value);

  /**
   * ZoneType is a typekey and uses the typekey cache.
   */
  public static final TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");

  /**
   * Type of zone.
   **/
  public ZoneType getZoneType();
  /**
   * Type of zone.
   **/
  public void setZoneType(ZoneType value);

}
