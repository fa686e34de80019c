/*
 * Implements the organization finder with Zone-free queries on the organization type. The finder
 * is installed once through init into PLDependencies, and other code reaches it from there. The
 * lookups cover all organizations, external ones, organizations that have zone entries, and the
 * single carrier or master admin, guarded by a uniqueness check. Criteria searches delegate the
 * restrictions to the search-criteria object.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.domain.community.OrganizationSearchCriteriaBase;
import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import gw.api.database.IQueryBeanResult;

public class OrganizationFinderImpl extends Finder implements OrganizationFinder {

  /**
   * The constructor is protected so that instances come from init, which registers the one shared
   * finder.
   */
  protected OrganizationFinderImpl()
  {
  }

  /**
   * Must run before any caller uses PLDependencies.getOrganizationFinder().
   */
  public static void init() {
    PLDependencies.setOrganizationFinder(new OrganizationFinderImpl());
  }

  /**
   * Returns every organization, ordered by name.
   */
  public IQueryBeanResult findAllOrganizations()
  {
    Query q = new QueryImpl(OrganizationBase.TYPE.get());
    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy(OrganizationBase.NAME_PROP.get());
    return allInstances;
  }

  /**
   * Expects exactly one organization flagged as carrier. If several match, getOnlyResult's
   * MultipleMatchesException is rethrown with a message stating that rule.
   */
  public OrganizationBase findCarrierOrganization()
  {
    Query q = new QueryImpl(OrganizationBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(
            OrganizationBase.CARRIER_PROP.get(), Boolean.TRUE, false);
    try
    {
      OrganizationBase result = (OrganizationBase)q.getProcessor().getOnlyResult();
      return result;
    } catch (MultipleMatchesException ex)
    {
      throw new MultipleMatchesException("There should only be one organization marked as the carrier", ex);
    }
  }

  /**
   * The criteria object lives in a throwaway bundle and is used only to build the query. The name
   * is matched as a prefix, so "Acme" also matches "Acme Ltd", and more than one match makes
   * getOnlyResult throw.
   */
  public OrganizationBase findOrganizationByName(String name)
  {
    OrganizationSearchCriteriaBase osc =
          OrganizationSearchCriteriaBase.TYPE.newInstance(new EntityBundleImpl());
    osc.setName(name);
    IQueryBeanResult orgQuery = findByCriteria(osc);
    return (OrganizationBase)orgQuery.getOnlyResult();
  }

  /**
   * Uses the same single-result rule as findCarrierOrganization, but on the master-admin flag.
   */
  public OrganizationBase getMasterAdmin()
  {
    Query q = new QueryImpl(OrganizationBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(
            OrganizationBase.MASTERADMIN_PROP.get(), Boolean.TRUE, false);
    try
    {
      OrganizationBase result = (OrganizationBase)q.getProcessor().getOnlyResult();
      return result;
    } catch (MultipleMatchesException ex)
    {
      throw new MultipleMatchesException("There should only be one organization marked as the master admin", ex);
    }
  }

  /**
   * External here means organizations whose carrier flag is false. They are ordered by name.
   */
  public IQueryBeanResult findAllExternalOrganizations()
  {
    Query q = new QueryImpl(OrganizationBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(
            OrganizationBase.CARRIER_PROP.get(), Boolean.FALSE, false);
    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy(OrganizationBase.NAME_PROP.get());
    return allInstances;
  }

  /**
   * The user's direct organization wins. Otherwise the result is the organization of the user's
   * root group, or null if that group is not found.
   */
  public OrganizationBase findByUser( UserBase user)
  {
    OrganizationBase organization = user.getOrganization();
    if( organization != null )
    {
      return organization;
    }
    else
    {
      GroupBase userRootGroup = PLDependencies.getGroupFinder().findRootGroup( user );
      return userRootGroup != null ? userRootGroup.getOrganization() : null;
    }
  }

  /**
   * The criteria add their restrictions to the query's primary table. That table is the
   * organization table, so the type check inside addCriteria passes.
   */
  public IQueryBeanResult findByCriteria( OrganizationSearchCriteriaBase criteria )
  {
    Query query = new QueryImpl(OrganizationBase.TYPE.get());
    TableObject org = query.getPrimaryTableObject();
    criteria.addCriteria( org );
    return query.getProcessor();
  }

  /**
   * The subselect joins the organization id against OrganizationZoneAdmin.ORGANIZATION, which
   * keeps only organizations that have at least one zone-admin entry.
   */
  public IQueryBeanResult findOrganizationsWithZones()
  {
    Query q = new QueryImpl(OrganizationBase.TYPE.get());
    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy(OrganizationBase.NAME_PROP.get());

    Query orgAdminQ = new QueryImpl(OrganizationZoneAdmin.TYPE.get());
    q.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(
        OrganizationBase.ID_PROP.get(),
        OrganizationZoneAdmin.ORGANIZATION_PROP.get(), orgAdminQ);
    return q.getProcessor();
  }
}
