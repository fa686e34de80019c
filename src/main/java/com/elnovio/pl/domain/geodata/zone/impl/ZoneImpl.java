package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.Zone;
import entity.ZoneLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import typekey.ZoneType;

public class ZoneImpl extends AbstractVersionableBeanProxy implements ZoneInternalMethods
{
  public ZoneImpl(Zone owner) {
    super(owner);
  }

  protected Zone getOwner() {
    return (Zone) super.getOwner();
  }

  /**
   * A null zone returns false without querying.
   */
  public boolean hasLink(Zone zone) {
    if (zone == null) return false;

    Query<ZoneLink> query = new QueryImpl<ZoneLink>(ZoneLink.TYPE.get());
    Restriction r = query.getPrimaryTableObject().getRestriction();
    // Matches (zone1 = this, zone2 = other) OR (zone2 = this, zone1 = other), so a link stored in
    // either direction counts.
    Restriction or_1 = r.createOrRestriction();
    Restriction or_2 = r.createOrRestriction();
    or_1.createAndRestriction().compareEquals(ZoneLink.ZONE1_PROP.get(), getOwner().getID(), true);
    or_1.createAndRestriction().compareEquals(ZoneLink.ZONE2_PROP.get(), zone.getID(), true);
    or_2.createAndRestriction().compareEquals(ZoneLink.ZONE2_PROP.get(), getOwner().getID(), true);
    or_2.createAndRestriction().compareEquals(ZoneLink.ZONE1_PROP.get(), zone.getID(), true);

    // True when at least one ZoneLink row matches.
    return !query.getProcessor().isEmpty();
  }

  public List<Zone> getLinkedZones(ZoneType linkedZoneType) {
    List<Zone> linkedZones = new ArrayList<Zone>();

    ZoneLink[] zoneLinks;

    // In forward direction all zone-links in which the zone is zone1, get all zones that
    // represent zone2 of each zone-link
    zoneLinks = getOwner().getForwardLinkedZones();
    for (ZoneLink link : zoneLinks) {
      // A null type means no filtering.
      if (linkedZoneType == null || link.getZone2().getZoneType().equals(linkedZoneType)) {
        linkedZones.add(link.getZone2());
      }
    }

    // In the reverse direction all zone-links in which the zone is zone2, get all zones that
    // represent zone1 of each zone-link.  Make sure we don't have duplicates.
    zoneLinks = getOwner().getReverseLinkedZones();
    for (ZoneLink link : zoneLinks) {
      // Only reverse-side zones are checked against the list, so a zone already added through a
      // forward link is not added twice.
      if ((linkedZoneType == null || link.getZone1().getZoneType().equals(linkedZoneType))
        && !linkedZones.contains(link.getZone1())) {
          linkedZones.add(link.getZone1());
      }
    }

    // Sort the linked zones by their code
    Collections.sort(linkedZones, new Comparator<Zone>() {
      public int compare(Zone o1, Zone o2) {
        // Case-sensitive String order. A null code throws a NullPointerException.
        return o1.getCode().compareTo(o2.getCode());
      }
    });

    return linkedZones;
  }

  public ZoneKey getZoneKey() {
    return new ZoneKey(getOwner().getCode(), getOwner().getCountry(), getOwner().getZoneType());
  }
}
