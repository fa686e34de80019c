package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.geodata.zone.impl.ZoneFinderImpl;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.CarrierOrganizationException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.Organization;
import entity.OrganizationZoneAdmin;
import entity.SecurityZone;
import entity.Zone;
import entity.ZoneLink;

import gw.api.database.IQueryBeanResult;
import gw.api.util.LocaleUtil;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.GroupType;
import typekey.ZoneType;

/**
 * Proxy for an Organization entity; all reads and writes go through getOwner(). An organization is
 * either a master admin (shown as "ALL") or holds a set of OrganizationZoneAdmin rows, and
 * setMasterAdmin and addToAdminZone keep the two states apart.
 */
@SuppressWarnings("serial")
public class OrganizationImpl extends AbstractEditableRetireableBeanProxy implements RemoveCallback, OrganizationInternalMethods {

  // organization zone administration internal information
  final static String STRING_LIST_DELIMITER = ", ";
  final static String ALL_ZONES_KEYWORD = "ALL";

  public OrganizationImpl(Organization owner) {
    super(owner);
  }

  @Override
  protected Organization getOwner() {
    return (Organization) super.getOwner();
  }

  /**
   * A new organization gets a root group created in its own bundle, with no parent, the default
   * security zone and the ROOT group type.
   */
  public void initNew() {
    // build the required entities
    Group rootGroup = new Group(getOwner().getBundle());

    // initialize the Group
    rootGroup.setParent(null);

    SecurityZone zone = PLDependencies.getSecurityZoneFinder().findDefaultSecurityZone();
    rootGroup.setSecurityZone(zone);

    rootGroup.setGroupType(GroupType.TC_ROOT.get());
    rootGroup.setOrganization(getOwner());

    InternalMethods.asOrganizationInternal(getOwner()).setRootGroup(rootGroup);
  }

  /**
   * Renames both so the root group keeps the organization's name.
   */
  public void setNameAndRootGroupName(String value) {
    setName(value);
    getRootGroup().setName(value);
  }

  /**
   * The root group and the organization are deleted in the same bundle.
   */
  public void remove() {
    Bundle bundle = getOwner().getBundle();
    bundle.delete(getOwner().getRootGroup());

    bundle.delete(getOwner());
  }

  public void beforeRemove() {
    checkForReferencesBeforeRemove();
  }

  /**
   * Runs the removal checks for the organization and its root group, and returns false instead of
   * passing on any RuntimeException they throw.
   */
  public boolean isSafeToDelete() {
    try {
      checkForReferencesBeforeRemove();
      InternalMethods.asGroupInternal(getOwner().getRootGroup()).checkForReferencesBeforeRemove();
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public boolean isTemporary() {
    return getOwner().getID().isTemporary();
  }

  /*
  * add the zone and code of <code>element</code> to the organization administration zone associations
  */
  public void addToAdminZone(Zone element) {
    // Only the zone code is copied; country and zone type are left unset. Adding any zone clears
    // master admin, because a master admin holds no zone rows.
    OrganizationZoneAdmin newZone = new OrganizationZoneAdmin(getOwner().getBundle());
    newZone.setOrganization(getOwner());
    newZone.setZoneCode(element.getCode());
    getOwner().addToZonesToAdmin(newZone);

    // if the organization is master admin, then automatically switch it to
    // not master admin
    if (getOwner().isMasterAdmin()) {
      getOwner().setMasterAdmin(false);
    }
  }

  /*
  * setMasterAdmin
  * note that the setter requires the organizationZoneAdminEntity relationship
  * to be empty if master admin
  */
  public void setMasterAdmin(Boolean value) {
    // Turning master admin on removes every zone row. Turning it off leaves the list empty until
    // zones are added. value must not be null: it is unboxed in the test after the field has
    // already been written.
    getOwner().setFieldValue(Organization.MASTERADMIN_PROP.get(), value);
    if (value) {
      for (OrganizationZoneAdmin adminZone : getOwner().getZonesToAdmin()) {
        getOwner().removeFromZonesToAdmin(adminZone);
      }
    }
  }

  public String getZonesString() {
    if (getOwner().isMasterAdmin()) {
      return ALL_ZONES_KEYWORD;
    } else {
      return StringUtils.join(getOwner().getZonesArray(),
          STRING_LIST_DELIMITER);
    }
  }

  public void setZonesString(String zonesString) {
    // split takes a regular expression, but ", " has no special characters, so it splits on the
    // literal comma-space. "A, B, B" becomes {A, B}, while "A,B" stays one code, and "" gives no
    // code. "ALL" is treated as an ordinary code here.
    String[] zoneCodes = zonesString.length() == 0 ? new String[0] : zonesString.split(STRING_LIST_DELIMITER);
    setZonesFromCodes(CollectionUtil.newHashSet(zoneCodes));
  }

  /**
   * @return an array of zone codes (Strings)
   */
  public String[] getZonesArray() {
    // Sorted so the joined string is stable: rows 94105 and 10001 give "10001, 94105".
    OrganizationZoneAdmin[] adminZones = getOwner().getZonesToAdmin();
    String[] zoneCodes = new String[adminZones.length];
    for (int i = 0; i < adminZones.length; i++) {
      zoneCodes[i] = adminZones[i].getZoneCode();
    }
    Arrays.sort(zoneCodes);
    return zoneCodes;
  }

  /**
   * @param zoneCodes
   */
  public void setZonesArray(String[] zoneCodes) {
    setZonesFromCodes(CollectionUtil.newHashSet(zoneCodes));
  }

  /**
   * Returns the string array of all zone codes for the given zone type
   * that are not assigned to any organization which is not a master admin.
   */
  public String[] getZoneRange(ZoneType zoneType) {
    // get all zones of the given type
    IQueryBeanResult qp = Zone.finder.findZonesInAllCountries(zoneType, null);
    // Master admins are skipped because they hold no zone rows. Codes held by any non-master
    // organization, this one included, are excluded, using a case-sensitive match. The result
    // keeps the finder's order.
    List<Zone> zonesList = new ArrayList<Zone>();
    for (Iterator i = qp.iterator(); i.hasNext();) {
      zonesList.add((Zone) i.next());
    }

    Zone[] zones = zonesList.toArray(new Zone[zonesList.size()]);

    // get the set of zones that are assigned across the organizations
    Set<String> usedZones = new HashSet<String>();
    Iterator results = PLDependencies.getOrganizationFinder().findAllOrganizations().iterator();
    while (results.hasNext()) {
      Organization ob = (Organization) results.next();
      if (!ob.isMasterAdmin()) {
        String[] zoneCodes = ob.getZonesArray();
        for (String i : zoneCodes) {
          usedZones.add(i);
        }
      }
    }

    // build the list of zones that are not assigned
    List<String> zoneCodes = new ArrayList<String>();
    for (Zone zone : zones) {
      if (!usedZones.contains(zone.getCode())) {
        zoneCodes.add(zone.getCode());
      }
    }
    // return the string array of zone codes
    return zoneCodes.toArray(new String[zoneCodes.size()]);
  }

  /**
   * Return the query of zones that are visible to the organization
   */
  public Query findVisibleZoneIds() {
    // Master admins get a query over all zones. Other organizations pass a null type, which adds
    // no type filter.
    return getOwner().isMasterAdmin() ? new QueryImpl<Zone>(Zone.TYPE.get()) : getOwner().findVisibleZones(null);
  }

  /**
   * Return the query of zones that are visible to the organization and belonging to the given zone type
   */
  public Query findVisibleZones(ZoneType zoneType) {
    QueryImpl query = new QueryImpl<Zone>(Zone.TYPE.get());

    // analyze the OrganizationZoneAdminEntity
    List<Country> assignedByCountry = new ArrayList<Country>();
    List<Key> assignedByZone = new ArrayList<Key>();

    // visit each of the zones assigned to the organization
    Zone zone;
    // A country-type row grants every zone in that country. Any other row resolves to one Zone,
    // and rows with no matching zone are skipped.
    for (OrganizationZoneAdmin oza : getOwner().getZonesToAdmin()) {
      // if the zone type is "country", the whole country is accessible for the organization
      if (ZoneType.TC_COUNTRY.get().equals(oza.getZoneType())) {
        assignedByCountry.add(oza.getCountry());
      } else {
        // discover which zones to use
        zone = Zone.finder.findZone(oza.getCountry(), oza.getZoneType(), oza.getZoneCode());
        if (zone == null) continue;
        assignedByZone.add(zone.getID());
      }
    }

    // build constraints
    // it is possible to have countries and zones assigned concurrently.

    // countries assigned
    Restriction zoneRestr = query.getPrimaryTableObject().getRestriction();
    // When both kinds are assigned, each condition goes into its own OR group, so a zone matches
    // by country, by id, or by link. With countries only, a plain IN clause is used. With no rows
    // at all, only the optional type restriction is added.
    if (!assignedByCountry.isEmpty()) {
      if (!assignedByZone.isEmpty()) {
        zoneRestr.createOrRestriction().compareValueListWithInClause(Zone.COUNTRY_PROP.get(),
            assignedByCountry.toArray());
      } else {
        zoneRestr.compareValueListWithInClause(Zone.COUNTRY_PROP.get(), assignedByCountry.toArray());
      }
    }

    // zones assigned
    if (!assignedByZone.isEmpty()) {
      // constraint zone ID to be in the assigned zones
      zoneRestr.createOrRestriction().compareValueListWithInClause(Zone.ID_PROP.get(), assignedByZone.
          toArray());

      // constrain using zone links
      QueryImpl linkQuery = new QueryImpl<ZoneLink>(ZoneLink.TYPE.get());
      // Also admits zones linked from an assigned zone: those whose id is ZONE2 on a ZoneLink
      // whose ZONE1 is assigned.
      linkQuery.getPrimaryTableObject().getRestriction().compareValueListWithInClause(ZoneLink.ZONE1_PROP.
          get(), assignedByZone.toArray());
      zoneRestr.createOrRestriction().joinQueryAsSubselect(Zone.ID_PROP.get(), ZoneLink.ZONE2_PROP.get(), linkQuery);
    }

    // zone type restriction
    if (zoneType != null) {
      query.getPrimaryTableObject().getRestriction().compareEquals(Zone.ZONETYPE_PROP.get(), zoneType, true);
    }

    return query;
  }

  /**
   * Method to determine whether a zone is visible to the organization
   */
  public boolean isZoneVisible(Country country, ZoneType zoneType, String zoneCode) {
    // A zone is visible when the exact lookup, with the code compared ignoring case, intersects
    // the organization's visible zones.
    Query q = getOwner().findVisibleZones(zoneType);
    Query q2 = new QueryImpl<Zone>(Zone.TYPE.get());
    q2.getPrimaryTableObject().getRestriction().compareEquals(Zone.COUNTRY_PROP.get(), country, true);
    q2.getPrimaryTableObject().getRestriction().compareEquals(Zone.ZONETYPE_PROP.get(), zoneType, true);
    q2.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(Zone.CODE_PROP.get(), zoneCode, true);

    q = q2.intersect(q);
    return !q.getProcessor().isEmpty();
  }

  /**
   * Return the list of the visible zones for the organization
   */
  public String[] findVisibleZoneCodes(ZoneType zoneType, Zone linkedZone) {
    Query q;
    if (linkedZone == null) {
      q = getOwner().findVisibleZones(zoneType);
    } else {
      // With a linked zone, the codes come from that zone's links rather than from the
      // organization's assignments.
      q = ZoneFinderImpl.getLinkedZonesQuery(linkedZone, zoneType);
    }
    //do the query
    IQueryBeanResult<Zone> qp = q.getProcessor();
    ZoneFinderImpl.addAscendingZoneCodeSortBy(qp);
    return ZoneFinderImpl.zoneQPToZoneCodeArray(qp);
  }

  /**
   * Check whether a zone is assigned to the organization entity
   */
  public boolean hasZone(String zoneCode) {
    OrganizationZoneAdmin[] ozs = getOwner().getZonesToAdmin();
    for (OrganizationZoneAdmin oz : ozs) {
      // Case-insensitive match; a null zoneCode never matches.
      if (oz.getZoneCode().equalsIgnoreCase(zoneCode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns all countries for which zones are visible to this organization
   */
  public List<Country> getCountries() {

    // determine the list of countries where zones are visible to the organization
    List<Country> countries;
    // Master admins see every country that has zones. Others see the countries of their rows, each
    // listed once. Both lists are then sorted by country name.
    if (getOwner().isMasterAdmin()) {
      countries = PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined();
    } else {
      countries = new ArrayList<Country>();
      for (OrganizationZoneAdmin orgZone : getOwner().getZonesToAdmin()) {
        if (!countries.contains(orgZone.getCountry())) {
          countries.add(orgZone.getCountry());
        }
      }
    }

    // sort the list by country name
    Collections.sort(countries, new Comparator<Country>() {
      public int compare(Country o1, Country o2) {
        return o1.getName().compareTo(o2.getName());
      }

    }
    );

    return countries;
  }

  protected void checkForReferencesBeforeRemove() {
    // Removal is blocked for carrier organizations and for any organization that still has users;
    // both cases throw CarrierOrganizationException.
    if (getOwner().isCarrier()) {
      throw new CarrierOrganizationException(getOwner());
    }

    if (this.getOwner().getAllUsers().iterator().hasNext()) {
      throw new CarrierOrganizationException(getOwner());
    }
  }

  public IQueryBeanResult getAllUsers() {
    return PLDependencies.getUserFinder().findByOrganizationId(getOwner().getID());
  }

  /**
   * Use this API to locate a set of Zone instances. The criteria used is
   * expanded with the Country for LocaleUtil and a zone array.
   */
  public Zone[] findZones(ZoneType zoneType, String[] zoneCodes) {
    IQueryBeanResult qp;
    // Country zones are searched across all countries. Other types are searched only in the user's
    // default country from LocaleUtil.
    if (ZoneType.TC_COUNTRY.get().equals(zoneType)) {
      // when searching for countries we need to search across countries
      qp = Zone.finder.findZonesInAllCountries(zoneType, zoneCodes);
    } else {
      // find the zone within the current country as specified by LocaleUtil
      qp = Zone.finder.findZones(LocaleUtil.getUserDefaultCountry(), zoneType, zoneCodes);
    }
    List<Zone> zones = new ArrayList<Zone>();
    for (Iterator i = qp.iterator(); i.hasNext();) {
      zones.add((Zone) i.next());
    }

    return zones.toArray(new Zone[zones.size()]);
  }

  /**
   * Sets the zones based off of the list of zone codes passed in.
   */
  private void setZonesFromCodes(Set<String> zoneCodes) {

    // first visit the collection of zones that are assigned to the organization
    // for each zone code, remove from the assigned zones to admin any
    // that are not requested
    // otherwise, the new list just has the merge of the intersection.
    for (OrganizationZoneAdmin adminZone : getOwner().getZonesToAdmin()) {
      // This consumes the passed set, so callers hand in a fresh one. For current {A, B} and
      // requested {B, C}: A is removed, B is kept and C is created. Codes match case-sensitively.
      if (zoneCodes.contains(adminZone.getZoneCode())) {
        zoneCodes.remove(adminZone.getZoneCode());
      } else {
        getOwner().removeFromZonesToAdmin(adminZone);
      }
    }

    // clean up - still something left in the Set? these zones are truly new, add them in
    if (zoneCodes.size() > 0) {
      Bundle bundle = getOwner().getBundle();
      for (String zoneCode : zoneCodes) {
        // New rows carry only the code; country and zone type stay unset.
        OrganizationZoneAdmin adminZone = new OrganizationZoneAdmin(bundle);
        adminZone.setOrganization(getOwner());
        adminZone.setZoneCode(zoneCode);
      }
    }
  }

  private Group getRootGroup() {
    return getOwner().getRootGroup();
  }

  private void setName(String value) {
    InternalMethods.asOrganizationInternal(getOwner()).setName(value);
  }
}
