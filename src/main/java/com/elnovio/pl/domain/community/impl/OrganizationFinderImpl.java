/*
 * Query entry points for organizations; each method builds a fresh query on the `Organization`
 * table. Queries return either a result set or at most one row, with restrictions for the carrier
 * flag, the master-admin flag, search criteria, or zone admins. `findOrganizationByName` reaches
 * `findByCriteria` through a temporary criteria object. `findByUser` falls back to the group
 * finder. `init` registers the instance with `PLDependencies`.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;

import entity.Group;
import entity.Organization;
import entity.OrganizationSearchCriteria;
import entity.OrganizationZoneAdmin;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.MultipleMatchesException;

public class OrganizationFinderImpl extends Finder implements OrganizationFinder
{
  /**
   * Protected, so outside the package and subclasses `init` is how the finder is created and
   * registered.
   */
  protected OrganizationFinderImpl()
  {
  }

  public static void init()
  {
    PLDependencies.setOrganizationFinder( new OrganizationFinderImpl() );
  }

  public IQueryBeanResult findAllOrganizations()
  {
    Query q = new QueryImpl( Organization.TYPE.get() );
    IQueryBeanResult allInstances = q.getProcessor();
    // All organizations, unrestricted, sorted by name.
    allInstances.orderBy( Organization.NAME_PROP.get() );
    return allInstances;
  }

  public Organization findCarrierOrganization()
  {
    Query q = new QueryImpl( Organization.TYPE.get() );
    // Only rows with the `Carrier` flag true are kept.
    q.getPrimaryTableObject().getRestriction().compareEquals( Organization.CARRIER_PROP.get(), Boolean.TRUE, false );
    try
    {
      return (Organization) q.getProcessor().getAtMostOneRow();
    }
    catch( MultipleMatchesException ex )
    {
      // Two or more carrier rows are rethrown with an explicit message, wrapping the original
      // exception.
      throw new MultipleMatchesException( "There should only be one organization marked as the carrier", ex );
    }
  }

  public Organization findOrganizationByName(String name)
  {
    // A new bundle is made only to hold the criteria that carries the name into `findByCriteria`.
    OrganizationSearchCriteria osc = new OrganizationSearchCriteria(new EntityBundleImpl());
    osc.setName(name);
    IQueryBeanResult orgQuery = findByCriteria(osc);
    // If the criteria match more than one organization, `getAtMostOneRow` raises instead of
    // picking one.
    return (Organization) orgQuery.getAtMostOneRow();
  }

  public Organization getMasterAdmin()
  {
    Query q = new QueryImpl( Organization.TYPE.get() );
    // Same pattern as `findCarrierOrganization`, keyed on the `MasterAdmin` flag.
    q.getPrimaryTableObject().getRestriction().compareEquals( Organization.MASTERADMIN_PROP.get(), Boolean.TRUE, false );
    try
    {
      return (Organization) q.getProcessor().getAtMostOneRow();
    }
    catch( MultipleMatchesException ex )
    {
      throw new MultipleMatchesException( "There should only be one organization marked as the master admin", ex );
    }
  }

  public IQueryBeanResult findAllExternalOrganizations()
  {
    Query q = new QueryImpl( Organization.TYPE.get() );
    // External organizations are those whose `Carrier` flag equals false; the result is sorted by
    // name.
    q.getPrimaryTableObject().getRestriction().compareEquals( Organization.CARRIER_PROP.get(), Boolean.FALSE, false );
    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy( Organization.NAME_PROP.get() );
    return allInstances;
  }

  public Organization findByUser( User user )
  {
    // The user's own organization takes precedence. Only when it is null is the root group from
    // the group finder used. If neither yields anything, null is returned.
    Organization organization = user.getOrganization();
    if( organization != null )
    {
      return organization;
    }
    else
    {
      Group userRootGroup = PLDependencies.getGroupFinder().findRootGroup( user );
      return userRootGroup != null ? userRootGroup.getOrganization() : null;
    }
  }

  public IQueryBeanResult findByCriteria( OrganizationSearchCriteria criteria )
  {
    Query query = new QueryImpl( Organization.TYPE.get() );

    TableObject org = query.getPrimaryTableObject();

    // restrict by specified criteria
    InternalMethods.asOrganizationSearchCriteriaInternal( criteria ).addCriteria(org);

    return query.getProcessor();
  }

  public IQueryBeanResult findOrganizationsWithZones()
  {
    Query q = new QueryImpl( Organization.TYPE.get() );
    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy( Organization.NAME_PROP.get() );

    Query orgAdminQ = new QueryImpl( OrganizationZoneAdmin.TYPE.get() );
    // Restricts organizations by a subselect matching their `ID` against
    // `OrganizationZoneAdmin.Organization`, so organizations without a zone admin row are left
    // out.
    q.getPrimaryTableObject().getRestriction().
        joinQueryAsSubselect( Organization.ID_PROP.get(), OrganizationZoneAdmin.ORGANIZATION_PROP.get(), orgAdminQ );

    return q.getProcessor();
  }

}
