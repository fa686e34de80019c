/*
 * Builds Region queries for the region finder role and registers an instance of itself for lookup.
 * Listing methods return all regions, optionally sorted by name. Search methods build a Query with
 * restrictions and joins and return its processor for the caller to iterate or count. Criteria
 * search narrows by name prefix, by zone type and code through a subquery on region zones, and,
 * when decentralized administration is on, by the current user's organization.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.RegionFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.Organization;
import entity.Region;
import entity.RegionZone;
import entity.User;
import entity.UserRegion;

import gw.api.admin.BaseAdminUtil;
import gw.api.admin.RegionSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

/**
 * Implementation of <code>RegionFinder</code>, registered through <code>PLDependencies</code>.
 */
public class RegionFinderImpl extends Finder implements RegionFinder
{
  /**
   * Must run before anything asks PLDependencies for the region finder; each call registers a
   * fresh instance.
   */
  public static void init() {
    PLDependencies.setRegionFinder( new RegionFinderImpl() );
  }

  @Override
  public IQueryBeanResult getAllRegionsSortByName()
  {
    IQueryBeanResult allInstances = baseGetAllInstances( Region.TYPE.get() );
    allInstances.orderBy( Region.NAME_PROP.get() );
    return allInstances;
  }



  @Override
	public IQueryBeanResult getAllRegions() {
		return baseGetAllInstances( Region.TYPE.get() );
	}

  @Override
  public IQueryBeanResult findAllUsersByRegion( Key regionID ) 
  {
    // Form joins and restrictions to find the users based on the region
    Query q = new QueryImpl( UserRegion.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( UserRegion.REGION_PROP.get(), regionID, false );
    // Joining from UserRegion to the user lets the retired-bean filter below apply to the user, so
    // links to retired users are left out of the result.
    TableObject userTable = q.getPrimaryTableObject().join( UserRegion.USER_PROP.get() );
    userTable.getRestriction().setFindRetiredBeans( false );    
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findByCriteria( RegionSearchCriteria crit )
  {
    Query q = new QueryImpl( Region.TYPE.get() );

    if ( crit.getRegionName() != null )
    {
      q.getPrimaryTableObject().getRestriction().compareStartsWith( Region.NAME_PROP.get(), crit.getRegionName(), true, true );
    }

    if ( crit.getZoneType() != null )
    {
      // Subquery from RegionZone back to Region; the code and type restrictions below are placed
      // on it.
      TableObject regionZonesTable = q.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery( RegionZone.REGION_PROP.get() );

      // The zone code is only read inside the zone type branch, so a code given without a zone
      // type has no effect.
      if ( crit.getZoneCode() != null )
      {
        regionZonesTable.getRestriction().compareStartsWith( RegionZone.CODE_PROP.get(), crit.getZoneCode(), true, true );
      }
      regionZonesTable.getRestriction().compareEquals( RegionZone.ZONETYPE_PROP.get(), crit.getZoneType(), true );
    }

    if( BaseAdminUtil.isDecentralizedAdminEnabled() )
    {
      Organization org = User.util.getCurrentUser().getOrganization();
      Organization master = PLDependencies.getOrganizationFinder().getMasterAdmin();
      // A user with no organization, or one in the master admin organization, gets no organization
      // filter and sees every region matched so far.
      if( org != null && !org.isMasterAdmin() )
      {
        TableObject regionTable = q.getPrimaryTableObject();
        // filter out other organizations' regions
        // but still show unassigned regions and ones assigned to the master admin
        regionTable.getRestriction().createOrRestriction().compareEquals( Region.ORGANIZATION_PROP.get(), org, true );
        regionTable.getRestriction().createOrRestriction().compareEquals( Region.ORGANIZATION_PROP.get(), null, true );
        regionTable.getRestriction().createOrRestriction().compareEquals( Region.ORGANIZATION_PROP.get(), master, true );
      }
    }

    return q.getProcessor();
  }
}
