/*
 * Declares the zone link entity: a versioned bean with two links to Zone and a LoadCommandID
 * column, each described by a cached descriptor bound to TYPE. ZoneLinkStub reads every field
 * through these descriptors. The contract exposes only a getter for LoadCommandID, while each zone
 * link can be read as a Key or a Zone and can also be set.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * Represents a single link between two zones.
 **/
@EntityName(name = "entity.ZoneLink")
@SuppressWarnings("deprecation")
public interface ZoneLinkStubI extends VersionableBean {

  public static final EntityIntrinsicTypeReference<ZoneLink> TYPE = new EntityIntrinsicTypeReference<ZoneLink>("entity.ZoneLink");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  /**
   * Zone1 and Zone2 use link descriptors rather than column ones; the implementation reads each as
   * both a Key and a Zone.
   */
  public static final LinkPropertyInfoCache ZONE1_PROP = new LinkPropertyInfoCache(TYPE, "Zone1");
  public static final LinkPropertyInfoCache ZONE2_PROP = new LinkPropertyInfoCache(TYPE, "Zone2");

  public Integer getLoadCommandID();

  /**
   * Key of the first zone; getZone1 returns the Zone for the same link property.
   */
  public Key getZone1ID();
  public Zone getZone1();
  public void setZone1(Zone value);

  public Key getZone2ID();
  public Zone getZone2();
  public void setZone2(Zone value);

}
