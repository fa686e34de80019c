/*
 * Provides query-based lookups for regions and the users linked to them. init() installs an
 * instance as the RegionFinder held by PLDependencies. Each method builds a query and returns its
 * result processor. findByCriteria combines optional name, zone and organization filters. When
 * decentralized admin is on and the current user belongs to an organization other than the master
 * admin, results are limited to regions of that organization, of no organization, or of the master
 * admin organization.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionFinder;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import gw.api.admin.BaseAdminUtil;
import gw.api.admin.RegionSearchCriteria;
import gw.api.database.IQueryBeanResult;

public class RegionFinderImpl extends Finder implements RegionFinder {

  public static void init() {
    // Each call replaces the registered finder with a new instance.
    PLDependencies.setRegionFinder(new RegionFinderImpl());
  }

  public IQueryBeanResult getAllRegionsSortByName() {
    final IQueryBeanResult qbi = baseGetAllInstances(Region.TYPE.get());
    // Same rows as getAllRegions, ordered by region name.
    qbi.orderBy(Region.NAME_PROP.get());
    return qbi;
  }

  public IQueryBeanResult getAllRegions() {
    return baseGetAllInstances(Region.TYPE.get());
  }

  public IQueryBeanResult findAllUsersByRegion(final Key regionID) {
    final Query q = new QueryImpl<>(UserRegion.TYPE.get());
    // This selects rows of the UserRegion link table for the region, and the join then reaches
    // each linked user.
    q.getPrimaryTableObject().getRestriction().compareEquals(UserRegion.REGION_PROP.get(), regionID, false);
    final TableObject userTable = q.getPrimaryTableObject().join(UserRegion.USER_PROP.get());
    // Links to retired users are excluded, so a region whose users are all retired yields an empty
    // result.
    userTable.getRestriction().setFindRetiredBeans(false);
    return q.getProcessor();
  }

  public IQueryBeanResult findByCriteria(final RegionSearchCriteria crit) {
    final Query q = new QueryImpl<>(Region.TYPE.get());
    if (crit.getRegionName() != null) {
      // The name filter is a prefix match: for example, "Nor" matches "North East".
      q.getPrimaryTableObject().getRestriction().compareStartsWith(Region.NAME_PROP.get(), crit.getRegionName(), true, true);
    }
    // Zone filters apply only when a zone type is given; a zone code supplied without a type is
    // ignored.
    if (crit.getZoneType() != null) {
      final TableObject regionZonesTable = q.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(RegionZone.REGION_PROP.get());
      // Only regions with a zone of the given type (and code prefix, if any)
      if (crit.getZoneCode() != null) {
        regionZonesTable.getRestriction().compareStartsWith(RegionZone.CODE_PROP.get(), crit.getZoneCode(), true, true);
      }
      // The code prefix and the zone type restrict the same reverse-joined zone table.
      regionZonesTable.getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), crit.getZoneType(), true);
    }
    if (BaseAdminUtil.isDecentralizedAdminEnabled()) {
      final OrganizationBase org = UserBase.util.getCurrentUser().getOrganization();
      final OrganizationBase master = PLDependencies.getOrganizationFinder().getMasterAdmin();
      // A user with no organization, or one in the master admin organization, gets no organization
      // filter.
      if ((org != null) && !org.isMasterAdmin()) {
        final TableObject regionTable = q.getPrimaryTableObject();
        // These three alternatives allow the user's own organization, regions with no
        // organization, and the master admin's regions.
        regionTable.getRestriction().createOrRestriction().compareEquals(Region.ORGANIZATION_PROP.get(), org, true);
        regionTable.getRestriction().createOrRestriction().compareEquals(Region.ORGANIZATION_PROP.get(), null, true);
        regionTable.getRestriction().createOrRestriction().compareEquals(Region.ORGANIZATION_PROP.get(), master, true);
      }
    }
    return q.getProcessor();
  }

}
