/*
 * Finds geographic zones through the database query layer, with single-zone lookups served by a
 * zone cache instead. The public finders build a Zone query, add filters through the private
 * restriction helpers, turn it into an IQueryBeanResult and sort it by code or name. Each of those
 * six helpers adds nothing when its argument is null or empty, so a missing argument widens the
 * search instead of matching nothing. Link searches build two queries, one entering ZoneLink from
 * its zone1 side and one from its zone2 side, and union them so a link stored in either direction
 * is found.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.Zone;
import entity.ZoneLink;

import gw.api.admin.PublicZoneFinder;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.ZoneType;

public class ZoneFinderImpl extends Finder implements PublicZoneFinder {

  @Override
  public Set<Country> findLoadedCountries() {
    Set<Country> countries = new HashSet<>();
    // Selects only the country column, distinct, from zones whose type is not unknown, so each row
    // holds one column: the country of at least one real zone.
    IQueryResult iQueryResult = Queries.createQuery(Zone.TYPE.get())
        .compareNotIn(Zone.ZONETYPE_PROP.get(), Collections.singletonList(ZoneType.TC_UNKNOWN))
        .withDistinct(true)
        .getRawQuery()
        .getProcessor()
            .select(new QueryColumnBeanPath(Zone.COUNTRY_PROP.get()));
    for (Object anIQueryResult : iQueryResult) {
      QueryRow row = (QueryRow) anIQueryResult;
      Object obj = row.getColumn(0);
      // The instanceof test also drops rows whose column is null, so a zone without a country adds
      // nothing to the set.
      if (obj instanceof Country)  {
        countries.add((Country) obj);
      }
    }
    return countries;
  }

  @Override
  public IQueryBeanResult<Zone> findAdminZones() {
    /* Group the configured countries by their organisation zone type, then
       OR together one clause per zone type:
         (zonetype = <type> and country in (<countries of that type>))
    */
    Map<ZoneType, List<Country>> map = new HashMap<ZoneType, List<Country>>();
    // Example: definitions (X, county), (Y, county) and (Z, state) give {county: [X, Y], state:
    // [Z]}, which becomes (zonetype = county and country in (X, Y)) or (zonetype = state and
    // country in (Z)).
    for (CountryZonesDefinition defn : PLDependencies.getZoneConfiguration().getCountryZonesDefinitions()) {
      List<Country> list = map.get(defn.getOrgZoneType());
      if (list == null) {
        list = new ArrayList<>();
        map.put(defn.getOrgZoneType(), list);
      }
      list.add(defn.getCountry());
    }

    Query<Zone>
        query = createEmptyZoneQuery();
    Restriction r = query.getPrimaryTableObject().getRestriction();
    for (Map.Entry<ZoneType, List<Country>> entry : map.entrySet()) {
      // Each map entry gets its own OR branch of the primary restriction, holding an AND of the
      // type test and the country list.
      Restriction orR = r.createOrRestriction();
      Restriction andR = orR.createAndRestriction();
      andR.compareEquals(Zone.ZONETYPE_PROP.get(), entry.getKey(), true);
      andR.compareValueListWithInClause(Zone.COUNTRY_PROP.get(), entry.getValue().toArray());
    }
    return query.getProcessor();
  }

  @Override
  public Zone findZone(ZoneKey key) {
    // Served from the zone cache with no database query, as is the overload below.
    return PLDependencies.getZoneCache().findZone(key);
  }

  @Override
  public Zone findZone(Country country, ZoneType zoneType, String zoneCode) {
    return PLDependencies.getZoneCache().findZone(country, zoneType, zoneCode);
  }

  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String[] zoneCodes) {
    // A null country yields null, not an empty result; findZoneCodes turns that null into an empty
    // array, and findZonesInAllCountries is the way to search with no country.
    if (country == null) {
      return null;
    }
    Query<Zone> query = getFindZonesQuery(country, zoneType);
    return filterZoneQueryByZoneCodes(zoneCodes, query);
  }

  @Override
  public IQueryBeanResult<Zone> findZonesInAllCountries(ZoneType zoneType, String[] zoneCodes) {
    Query<Zone> query = getFindZonesQuery(null, zoneType);
    return filterZoneQueryByZoneCodes(zoneCodes, query);
  }

  /**
   * A null or empty code array adds no code filter. Codes given here go through an IN clause as
   * passed, unlike addZoneCodeRestriction, which ignores case.
   */
  private IQueryBeanResult<Zone> filterZoneQueryByZoneCodes(String[] zoneCodes, Query<Zone> query) {
    if (zoneCodes != null && zoneCodes.length > 0) {
      query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Zone.CODE_PROP.get(), zoneCodes);
    }
    IQueryBeanResult<Zone> qp = query.getProcessor();
    addAscendingZoneCodeSortBy(qp);
    return qp;
  }

  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType) {
    return findZones(country, zoneType, null);
  }

  @Override
  public String[] findZoneCodes(Country country, ZoneType zoneType, Zone linkedZone) {
    IQueryBeanResult<Zone> qp;
    // With a linked zone the country argument is not used; the linked zone's own country restricts
    // the search instead.
    if (linkedZone == null) {
      qp = findZones(country, zoneType, null);
    } else {
      qp = findLinkedZones(linkedZone, zoneType);
    }
    // Only the null-country path of findZones returns null here.
    if (qp == null) {
      return new String[0];
    }
    return zoneQPToZoneCodeArray(qp);
  }

  public static void addAscendingZoneCodeSortBy(IQueryBeanResult<Zone> qp) {
    qp.orderBy(Zone.CODE_PROP.get());
  }

  public static String[] zoneQPToZoneCodeArray(IQueryBeanResult<Zone> qp) {
    ArrayList<String> zoneCodes = new ArrayList<String>();
    // Runs the query and copies every code, in the result's code order, into an array.
    for (Zone z : qp) {
      zoneCodes.add(z.getCode());
    }
    return zoneCodes.toArray(new String[zoneCodes.size()]);
  }

  @Override
  public IQueryBeanResult<Zone> findZonesByName(Country country, ZoneType zoneType, String zoneName, boolean startsWith) {
    // getFindZonesQuery skips a null country, so a null country here searches all countries rather
    // than returning null as findZones does.
    Query<Zone> query = getFindZonesQuery(country, zoneType);
    // The flag picks a name-prefix match or a case-insensitive exact match; an empty name adds no
    // name filter at all.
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
    Query<Zone> query = getFindZonesQuery(country, zoneType);
    if (startsWith) {
      addStartsWithZoneCodeRestriction(query.getPrimaryTableObject(), zoneCode);
    } else {
      addZoneCodeRestriction(query.getPrimaryTableObject(), zoneCode);
    }
    IQueryBeanResult<Zone> qp = query.getProcessor();
    addAscendingZoneCodeSortBy(qp);
    return qp;
  }

  // Return zones of the given type that are linked to the zone (in either direction), sorted by code.
  public static IQueryBeanResult<Zone> findLinkedZones(Zone linkedZone, ZoneType returnZoneType) {
    Query<Zone> query = getLinkedZonesQuery(linkedZone, returnZoneType);
    IQueryBeanResult<Zone> qp = query.getProcessor();
    addAscendingZoneCodeSortBy(qp);
    return qp;
  }

  // Return a query for zones of the given type that are linked to the zone (in either direction).
  public static Query<Zone> getLinkedZonesQuery(Zone linkedZone, ZoneType returnZoneType) {
    TableObject tableObject;
    Query<Zone> q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), returnZoneType);
    tableObject = reverseJoinZone1(q1);
    // linkedZone is dereferenced directly, so it must not be null.
    addZoneCodeRestriction(tableObject, linkedZone.getCode());
    addZoneTypeRestriction(tableObject, linkedZone.getZoneType());
    addCountryRestriction(tableObject, linkedZone.getCountry());
    Query<Zone> q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), returnZoneType);
    tableObject = reverseJoinZone2(q2);
    addZoneTypeRestriction(tableObject, linkedZone.getZoneType());
    addCountryRestriction(tableObject, linkedZone.getCountry());
    addZoneCodeRestriction(tableObject, linkedZone.getCode());
    return q1.union(q2);    // Remove duplicates by union()'ing distinct queries.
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
   * The linked zone is described by country, type and code. Any of these left null or empty is not
   * filtered, so an empty code returns zones of the return type linked to any zone of that type
   * and country. The optional prefix narrows the returned zones by name.
   */
  @Override
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String zoneCode, ZoneType returnZoneType, String returnZoneNameStartsWith) {
    TableObject tableObject;
    Query<Zone> q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q1.getPrimaryTableObject(), returnZoneNameStartsWith);
    tableObject = reverseJoinZone1(q1);
    addZoneCodeRestriction(tableObject, zoneCode);
    addZoneTypeRestriction(tableObject, zoneType);
    addCountryRestriction(tableObject, country);
    Query<Zone> q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q2.getPrimaryTableObject(), returnZoneNameStartsWith);
    tableObject = reverseJoinZone2(q2);
    addZoneCodeRestriction(tableObject, zoneCode);
    addZoneTypeRestriction(tableObject, zoneType);
    addCountryRestriction(tableObject, country);
    Query<Zone> query = q1.union(q2);    // Remove duplicates by union()'ing distinct queries.
    IQueryBeanResult<Zone> qp = query.getProcessor();
    addAscendingZoneCodeSortBy(qp);
    return qp;
  }

  @Override
  public IQueryBeanResult<Zone> findZonesByName(Country country, ZoneType zoneType, String zoneName, ZoneType returnZoneType, String returnZoneNameStartsWith) {
    TableObject tableObject;
    Query<Zone> q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q1.getPrimaryTableObject(), returnZoneNameStartsWith);
    tableObject = reverseJoinZone1(q1);
    addZoneNameRestriction(tableObject, zoneName);
    addZoneTypeRestriction(tableObject, zoneType);
    addCountryRestriction(tableObject, country);
    Query<Zone> q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), returnZoneType);
    addStartsWithZoneNameRestriction(q2.getPrimaryTableObject(), returnZoneNameStartsWith);
    tableObject = reverseJoinZone2(q2);
    addZoneNameRestriction(tableObject, zoneName);
    addZoneTypeRestriction(tableObject, zoneType);
    addCountryRestriction(tableObject, country);
    Query<Zone> query = q1.union(q2);    // Remove duplicates by union()'ing distinct queries.
    IQueryBeanResult<Zone> qp = query.getProcessor();
    qp.orderBy(Zone.NAME_PROP.get());
    return qp;
  }

  @Override
  public boolean hasLink(Country country, ZoneType linkedZoneType, String linkedZoneCode, ZoneType zoneType, String zoneCode) {
    TableObject tableObject;
    Query q1 = createEmptyZoneQuery();
    addZoneTypeRestriction(q1.getPrimaryTableObject(), zoneType);
    addZoneCodeRestriction(q1.getPrimaryTableObject(), zoneCode);
    tableObject = reverseJoinZone1(q1);
    addZoneCodeRestriction(tableObject, linkedZoneCode);
    addZoneTypeRestriction(tableObject, linkedZoneType);
    addCountryRestriction(tableObject, country);
    Query q2 = createEmptyZoneQuery();
    addZoneTypeRestriction(q2.getPrimaryTableObject(), zoneType);
    addZoneCodeRestriction(q2.getPrimaryTableObject(), zoneCode);
    tableObject = reverseJoinZone2(q2);
    addZoneCodeRestriction(tableObject, linkedZoneCode);
    addZoneTypeRestriction(tableObject, linkedZoneType);
    addCountryRestriction(tableObject, country);
    Query query = q1.union(q2);    // Remove duplicates by union()'ing distinct queries.
    IQueryBeanResult qp = query.getProcessor();
    return !qp.isEmpty();
  }

  /**
   * Returns a Zone query with no restrictions; every filter comes from the helpers below.
   */
  private static Query<Zone> createEmptyZoneQuery() {
    return new QueryImpl<Zone>(Zone.TYPE.get());
  }

  /**
   * Type-only query used by the plain finders, with no link join.
   */
  private Query<Zone> getFindZonesQuery(Country country, ZoneType zoneType) {
    Query<Zone> query = new QueryImpl<Zone>(Zone.TYPE.get());
    TableObject zoneTable = query.getPrimaryTableObject();
    if (country != null) {
      addCountryRestriction(zoneTable, country);
    }
    addZoneTypeRestriction(zoneTable, zoneType);
    return query;
  }

  /**
   * Enters ZoneLink rows whose zone1 is the primary zone and returns their zone2 table, so
   * restrictions added to the result describe the zone at the far end of the link.
   */
  private static TableObject reverseJoinZone1(Query query) {
    TableObject linkTable = query.getPrimaryTableObject().reverseJoin(ZoneLink.ZONE1_PROP.get());
    return linkTable.join(ZoneLink.ZONE2_PROP.get());
  }

  /**
   * Mirror of reverseJoinZone1: the primary zone is zone2 and the returned table is zone1.
   */
  private static TableObject reverseJoinZone2(Query query) {
    TableObject linkTable = query.getPrimaryTableObject().reverseJoin(ZoneLink.ZONE2_PROP.get());
    return linkTable.join(ZoneLink.ZONE1_PROP.get());
  }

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

  /**
   * Matches the code ignoring case; an empty code leaves the query unfiltered on code.
   */
  private static void addZoneCodeRestriction(TableObject to, String zoneCode) {
    if (!StringUtils.isEmpty(zoneCode)) {
      to.getRestriction().compareEqualsIgnoreCase(Zone.CODE_PROP.get(), zoneCode, true);
    }
  }

  /**
   * Public so other callers can add the same code-prefix filter to their own table objects.
   */
  public static void addStartsWithZoneCodeRestriction(TableObject to, String zoneCode) {
    if (!StringUtils.isEmpty(zoneCode)) {
      to.getRestriction().compareStartsWith(Zone.CODE_PROP.get(), zoneCode, true, true);
    }
  }

  private void addZoneNameRestriction(TableObject to, String zoneName) {
    if (!StringUtils.isEmpty(zoneName)) {
      to.getRestriction().compareEqualsIgnoreCase(Zone.NAME_PROP.get(), zoneName, true);
    }
  }

  /**
   * Prefix match on name; callers pass an optional prefix here, so null means no name filter.
   */
  private void addStartsWithZoneNameRestriction(TableObject to, String zoneName) {
    if (!StringUtils.isEmpty(zoneName)) {
      to.getRestriction().compareStartsWith(Zone.NAME_PROP.get(), zoneName, true, true);
    }
  }

}
