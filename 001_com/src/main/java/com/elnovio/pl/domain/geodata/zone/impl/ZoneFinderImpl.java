package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.admin.PublicZoneFinder;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Single-zone lookups go to the zone cache. The search methods build database queries, sorted by
 * code or by name.
 */
public class ZoneFinderImpl extends Finder implements PublicZoneFinder {

  /**
   * Finds the Set of Countries for each Zone that is in the database.
   *
   * @return A Set of Countries that have imported Zones.
   */
  @Override
  public Set<Country> findLoadedCountries() {
    Set<Country> countries = new HashSet<Country>();
    // Zones of the unknown type are left out, and distinct gives one row per country.
    IQueryResult iQueryResult = new Query<Zone>(Zone.TYPE.get())
            .compareNotIn(Zone.ZONETYPE_PROP.get(), ZoneType.TC_UNKNOWN.get())
            .withDistinct(true)
            .getRawQuery()
            .getProcessor()
            .select(new QueryColumnBeanPath(Zone.COUNTRY_PROP.get()));

    for (Object anIQueryResult : iQueryResult) {
      QueryRow row = (QueryRow) anIQueryResult;
      Object obj = row.getColumn(0);
      // instanceof is false for null, so rows with no country are skipped.
      if (obj instanceof Country) {
        countries.add((Country) obj);
      }
    }

    return countries;
  }

  /**
   * Select all org zones.
   *
   * @return Result for all org zones.
   */
  @Override
  public IQueryBeanResult<Zone> findAdminZones() {
    // Groups countries by org zone type, so each type needs only one branch. For example, two
    // countries sharing type X give one branch: type X and country in both.
    Map<ZoneType, List<Country>> map = new HashMap<ZoneType, List<Country>>();
    for (CountryZonesDefinition defn : PLDependencies.getZoneConfiguration().getCountryZonesDefinitions()) {
      List<Country> list = map.get(defn.getOrgZoneType());
      if (list == null) {
        list = new ArrayList<Country>();
        map.put(defn.getOrgZoneType(), list);
      }
      list.add(defn.getCountry());
    }

    com.elnovio.pl.system.database.Query query = createEmptyZoneQuery();
    Restriction r = query.getPrimaryTableObject().getRestriction();
    for (Map.Entry<ZoneType, List<Country>> entry : map.entrySet()) {
      // Each group adds an OR branch requiring both its zone type and one of its countries.
      Restriction orR = r.createOrRestriction();
      Restriction andR = orR.createAndRestriction();
      andR.compareEquals(Zone.ZONETYPE_PROP.get(), entry.getKey(), true);
      andR.compareValueListWithInClause(Zone.COUNTRY_PROP.get(), entry.getValue().toArray());
    }
    return query.getProcessor();
  }

  /**
   * Finds the zone matching the given zone key.
   *
   * @param key the zone key to match on
   * @return The resulting zone, or null if not found
   */
  @Override
  public Zone findZone(ZoneKey key) {
    return PLDependencies.getZoneCache().findZone(key);
  }

  @Override
  public Zone findZone(Country country, ZoneType zoneType, String zoneCode) {
    return PLDependencies.getZoneCache().findZone(country, zoneType, zoneCode);
  }

  /**
   * Generates a query for Zones with the given criteria.
   *
   * @param country  the type of the Country of the zones to find
   * @param zoneType the type of Zone to find
   * @param zoneCodes the codes to restrict to, or null/empty for all codes
   * @return the query to search for the Zones with the given criteria, or null if no country is given
   */
  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String[] zoneCodes) {
    // No query is built for a null country. Use findZonesInAllCountries to search every country.
    if(country == null) {
      return null;
    }
    com.elnovio.pl.system.database.Query query = getFindZonesQuery(country, zoneType);
    return filterZoneQueryByZoneCodes(zoneCodes, query);
  }

  @Override
  public IQueryBeanResult<Zone> findZonesInAllCountries(ZoneType zoneType, String[] zoneCodes) {
    // A null country makes getFindZonesQuery skip the country restriction.
    com.elnovio.pl.system.database.Query query = getFindZonesQuery(null, zoneType);
    return filterZoneQueryByZoneCodes(zoneCodes, query);
  }

  private IQueryBeanResult<Zone> filterZoneQueryByZoneCodes(String[] zoneCodes, com.elnovio.pl.system.database.Query query) {
    // Null or empty codes leave the query unfiltered by code.
    if (zoneCodes != null && zoneCodes.length > 0) {
      query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Zone.CODE_PROP.get(), zoneCodes);
    }
    IQueryBeanResult qp = query.getProcessor();
    addAscendingZoneCodeSortBy(qp);
    return qp;
  }

  /**
   * Generates a query for Zones with the given criteria.
   *
   * @param country  the type of the Country of the zones to find
   * @param zoneType the type of Zone to find
   * @return the query to search for the Zones with the given criteria
   */
  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType) {
    return findZones(country, zoneType, null);
  }

  @Override
  public String[] findZoneCodes(Country country, ZoneType zoneType, Zone linkedZone) {
    IQueryBeanResult<Zone> qp;
    // Without linkedZone, lists every code of the type in the country. With it, only codes of
    // zones linked to linkedZone, and country is not used.
    if (linkedZone == null) {
      qp = findZones(country, zoneType, null);
    } else {
      qp = findLinkedZones(linkedZone, zoneType);
    }
    if (qp == null) {
      return new String[]{};
    }
    return zoneQPToZoneCodeArray(qp);
  }

  /**
   * Sorts the given result in place. The code-ordered results of this class rely on it.
   */
  public static void addAscendingZoneCodeSortBy(IQueryBeanResult<Zone> qp) {
    qp.orderBy(Zone.CODE_PROP.get());
  }

  public static String[] zoneQPToZoneCodeArray(IQueryBeanResult<Zone> qp) {
    ArrayList<String> zoneCodes = new ArrayList<String>();
    // Iterating runs the query. Codes come back in the query's order.
    for (Zone z : qp) {
      zoneCodes.add(z.getCode());
    }
    return zoneCodes.toArray(new String[]{});
  }

  @Override
  public IQueryBeanResult<Zone> findZonesByName(Country country, ZoneType zoneType, String zoneName, boolean startsWith) {
    com.elnovio.pl.system.database.Query query = getFindZonesQuery(country, zoneType);
    // A prefix match or a case-insensitive exact match. A null or empty name adds no restriction,
    // so every zone of the type matches.
    if (startsWith) {
      addStartsWithZoneNameRestriction(query.getPrimaryTableObject(), zoneName);
    } else {
      addZoneNameRestriction(query.getPrimaryTableObject(), zoneName);
    }

    IQueryBeanResult<Zone> qp = query.getProcessor();
    qp.orderBy(Zone.NAME_PROP.get());
    return qp;
  }

  @Override
  public IQueryBeanResult<Zone> findZonesByCode(Country country, ZoneType zoneType, String zoneCode, boolean startsWith) {
    com.elnovio.pl.system.database.Query query = getFindZonesQuery(country, zoneType);
    // Same rule as the name search, applied to the zone code.
    if (startsWith) {
      addStartsWithZoneCodeRestriction(query.getPrimaryTableObject(), zoneCode);
    } else {
      addZoneCodeRestriction(query.getPrimaryTableObject(), zoneCode);
    }

    IQueryBeanResult<Zone> qp = query.getProcessor();
    addAscendingZoneCodeSortBy(qp);
    return qp;
  }

  /**
   * Generates a query for Zones of the given zoneType linked to the given zone.
   *
   * @param linkedZone     the linked zone
   * @param returnZoneType the type of Zone to find
   * @return the query for linked Zones
   */
  public static IQueryBeanResult<Zone> findLinkedZones(Zone linkedZone, ZoneType returnZoneType) {
    com.elnovio.pl.system.database.Query query = getLinkedZonesQuery(linkedZone, returnZoneType);
    IQueryBeanResult<Zone> qp = query.getProcessor();

    addAscendingZoneCodeSortBy(qp);

    return qp;
  }

  /**
   * Generates a query for Zones of the given zoneType linked to the given zone.
   *
   * @param linkedZone     the linked zone
   * @param returnZoneType the type of Zone to find
   * @return the query for linked Zones
   */
  public static com.elnovio.pl.system.database.Query getLinkedZonesQuery(Zone linkedZone, ZoneType returnZoneType) {
    /*
      query for:
        select z1.* from zone z1
        INNER JOIN zonelink zl ON (z1.id = zl.Zone1_Id)
        INNER JOIN zone z2 ON (zl.Zone2_Id = z2.id)
        where z1.ZoneType = <returnZoneType> and z2.ZoneType = <zoneType> and z2.Code = <zoneCode> and z2.country = <country>

      union

      select z1.* from zone z1
         INNER JOIN zonelink zl ON (z1.id = zl.Zone2_Id)
         INNER JOIN zone z2 ON (zl.Zone1_Id = z2.id)
        where z1.ZoneType = <returnZoneType> and z2.ZoneType = <zoneType> and z2.Code = <zoneCode> and z2.country = <country>
      */

    com.elnovio.pl.system.database.Query q1 = createEmptyZoneQuery();
    // Links can be stored either way round, so two queries are unioned. q1 returns zones on the
    // Zone1 side whose Zone2 is linkedZone; q2 covers the reverse.
    addZoneTypeRestriction(q1.getPrimaryTableObject(), returnZoneType);
    // Restrictions on tableObject filter the zone at the far end of the link, not the returned
    // zone.
    TableObject tableObject = reverseJoinZone1(q1);
    // linkedZone is matched by code, type and country, not by id.
    addZoneCodeRestriction(tableObject, linkedZone.getCode());
    addZoneTypeRestriction(tableObject, linkedZone.getZoneType());
    addCountryRestriction(tableObject, linkedZone.getCountry());

    com.elnovio.pl.system.database.Query q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), returnZoneType);
    tableObject = reverseJoinZone2(q2);
    addZoneTypeRestriction(tableObject, linkedZone.getZoneType());
    addCountryRestriction(tableObject, linkedZone.getCountry());
    addZoneCodeRestriction(tableObject, linkedZone.getCode());

    return q1.union(q2);
  }

  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String zoneCode, ZoneType returnZoneType) {
    return findZones(country, zoneType, zoneCode, returnZoneType, null);
  }

  @Override
  public IQueryBeanResult<Zone> findZonesByName(Country linkedCountry, ZoneType linkedZoneType, String linkedZoneName, ZoneType zoneType) {
    return findZonesByName(linkedCountry, linkedZoneType, linkedZoneName, zoneType, null);
  }

  /**
   * A null or empty argument drops its restriction. For example, a null country matches linked
   * zones in every country.
   */
  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String zoneCode, ZoneType returnZoneType, String returnZoneNameStartsWith) {

    /*
      query for:
        select z1.* from zone z1
        INNER JOIN zonelink zl ON (z1.id = zl.Zone1_Id)
        INNER JOIN zone z2 ON (zl.Zone2_Id = z2.id)
        where z1.ZoneType = <returnZoneType> and z2.ZoneType = <zoneType> and z2.Code = <zoneCode> and z2.country = <country>

      union

      select z1.* from zone z1
         INNER JOIN zonelink zl ON (z1.id = zl.Zone2_Id)
         INNER JOIN zone z2 ON (zl.Zone1_Id = z2.id)
        where z1.ZoneType = <returnZoneType> and z2.ZoneType = <zoneType> and z2.Code = <zoneCode> and z2.country = <country>
      */

    com.elnovio.pl.system.database.Query q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), returnZoneType);
    // The name prefix filters the returned zones, not the linked zone.
    addStartsWithZoneNameRestriction(q1.getPrimaryTableObject(), returnZoneNameStartsWith);
    TableObject linkedZone = reverseJoinZone1(q1);
    addZoneCodeRestriction(linkedZone, zoneCode);
    addZoneTypeRestriction(linkedZone, zoneType);
    addCountryRestriction(linkedZone, country);

    com.elnovio.pl.system.database.Query q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q2.getPrimaryTableObject(), returnZoneNameStartsWith);
    linkedZone = reverseJoinZone2(q2);
    addZoneCodeRestriction(linkedZone, zoneCode);
    addZoneTypeRestriction(linkedZone, zoneType);
    addCountryRestriction(linkedZone, country);

    com.elnovio.pl.system.database.Query query = q1.union(q2);
    IQueryBeanResult qp = query.getProcessor();

    // The code sort applies to the unioned result.
    addAscendingZoneCodeSortBy(qp);

    return qp;
  }

  @Override
  public IQueryBeanResult<Zone> findZonesByName(Country country, ZoneType zoneType, String zoneName, ZoneType returnZoneType, String returnZoneNameStartsWith) {
    com.elnovio.pl.system.database.Query q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q1.getPrimaryTableObject(), returnZoneNameStartsWith);
    TableObject linkedZone = reverseJoinZone1(q1);
    addZoneNameRestriction(linkedZone, zoneName);
    addZoneTypeRestriction(linkedZone, zoneType);
    addCountryRestriction(linkedZone, country);

    com.elnovio.pl.system.database.Query q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q2.getPrimaryTableObject(), returnZoneNameStartsWith);
    linkedZone = reverseJoinZone2(q2);
    addZoneNameRestriction(linkedZone, zoneName);
    addZoneTypeRestriction(linkedZone, zoneType);
    addCountryRestriction(linkedZone, country);

    com.elnovio.pl.system.database.Query query = q1.union(q2);
    IQueryBeanResult qp = query.getProcessor();
    qp.orderBy(Zone.NAME_PROP.get());

    return qp;
  }

  /**
   * Determine if two zones have a link between them.
   *
   * @param country        The country the zone most reside in
   * @param linkedZoneType The type of the source zone
   * @param linkedZoneCode The code of the source zones
   * @param zoneType       The type of the second zone
   * @param zoneCode       The code of the second zone
   * @return whether one or more zone links exist
   */
  @Override
  public boolean hasLink(Country country, ZoneType linkedZoneType, String linkedZoneCode, ZoneType zoneType, String zoneCode) {
    // True when a link exists in either direction. Null or empty arguments widen the match: a null
    // zoneCode asks whether any zone of zoneType links to the given zone.
    com.elnovio.pl.system.database.Query q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), zoneType);
    addZoneCodeRestriction(q1.getPrimaryTableObject(), zoneCode);
    TableObject linkedZone = reverseJoinZone1(q1);
    addZoneCodeRestriction(linkedZone, linkedZoneCode);
    addZoneTypeRestriction(linkedZone, linkedZoneType);
    addCountryRestriction(linkedZone, country);

    com.elnovio.pl.system.database.Query q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), zoneType);
    addZoneCodeRestriction(q2.getPrimaryTableObject(), zoneCode);
    linkedZone = reverseJoinZone2(q2);
    addZoneCodeRestriction(linkedZone, linkedZoneCode);
    addZoneTypeRestriction(linkedZone, linkedZoneType);
    addCountryRestriction(linkedZone, country);

    com.elnovio.pl.system.database.Query query = q1.union(q2);
    IQueryBeanResult qp = query.getProcessor();
    // Only existence matters; no rows are read.
    return !qp.isEmpty();
  }

  private static com.elnovio.pl.system.database.Query createEmptyZoneQuery() {
    return new QueryImpl<Zone>(Zone.TYPE.get());
  }

  private com.elnovio.pl.system.database.Query getFindZonesQuery(Country country, ZoneType zoneType) {
    com.elnovio.pl.system.database.Query query = new QueryImpl<Zone>(Zone.TYPE.get());
    TableObject zoneTable = query.getPrimaryTableObject();
    // A null country searches all countries. A null zoneType likewise drops the type filter.
    if(country != null) {
      addCountryRestriction(zoneTable, country);
    }
    addZoneTypeRestriction(zoneTable, zoneType);
    return query;
  }

  private static TableObject reverseJoinZone1(com.elnovio.pl.system.database.Query query) {
    // Returns the other end of the link, so later restrictions on it apply to the linked zone.
    TableObject linkTable = query.getPrimaryTableObject().reverseJoin(ZoneLink.ZONE1_PROP.get());
    return linkTable.join(ZoneLink.ZONE2_PROP.get());
  }

  private static TableObject reverseJoinZone2(com.elnovio.pl.system.database.Query query) {
    TableObject linkTable = query.getPrimaryTableObject().reverseJoin(ZoneLink.ZONE2_PROP.get());
    return linkTable.join(ZoneLink.ZONE1_PROP.get());
  }

  /**
   * A null argument adds no filter. The other add helpers below treat null or empty values the
   * same way.
   */
  private static void addCountryRestriction(TableObject to, Country country) {
    if (country != null) {
      to.getRestriction().compareEquals(Zone.COUNTRY_PROP.get(), country, true);
    }
  }

  private static void addZoneTypeRestriction(TableObject to, ZoneType zoneType) {
    if (zoneType != null) {
      to.getRestriction().compareEquals(Zone.ZONETYPE_PROP.get(), zoneType, true);
    }
  }

  private static void addZoneCodeRestriction(TableObject to, String zoneCode) {
    // StringUtils.isEmpty treats null and "" alike. Codes are compared case-insensitively.
    if (!StringUtils.isEmpty(zoneCode)) {
      to.getRestriction().compareEqualsIgnoreCase(Zone.CODE_PROP.get(), zoneCode, true);
    }
  }

  public static void addStartsWithZoneCodeRestriction(TableObject to, String zoneCode) {
    if (!StringUtils.isEmpty(zoneCode)) {
      to.getRestriction().compareStartsWith(Zone.CODE_PROP.get(), zoneCode, true, true);
    }
  }

  private void addZoneNameRestriction(TableObject to, String zoneName) {
    if (!StringUtils.isEmpty(zoneName)) {
      // Names are compared case-insensitively; an empty name adds no filter.
      to.getRestriction().compareEqualsIgnoreCase(Zone.NAME_PROP.get(), zoneName, true);
    }
  }

  private void addStartsWithZoneNameRestriction(TableObject to, String zoneName) {
    if (!StringUtils.isEmpty(zoneName)) {
      to.getRestriction().compareStartsWith(Zone.NAME_PROP.get(), zoneName, true, true);
    }
  }


}
