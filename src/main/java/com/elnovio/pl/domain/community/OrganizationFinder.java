package com.elnovio.pl.domain.community;

import entity.Organization;
import entity.OrganizationSearchCriteria;
import entity.User;

import gw.api.database.IQueryBeanResult;

/**
 * Query finders return IQueryBeanResult. The single-organization lookups document null when
 * nothing matches, except findCarrierOrganization.
 */
public interface OrganizationFinder
{
  /**
   * Returns an IQueryBeanResult resultset with all organization entities in the database.
   * Returns null if no organization entities exists in the database
   */
  public IQueryBeanResult findAllOrganizations();

  /**
   * Convenience method to get the root of your organization hierarchy
   * @return The root organization.  Should never be null.
   */
  public Organization findCarrierOrganization();

  /*
  * Returns the organization with the specified name, or null if no such organization exists.
  */
  public Organization findOrganizationByName(String name);

  /**
   * Returns the master admin organization, or null if no such organization exists.
   */
  public Organization getMasterAdmin();

  /**
   * Returns a query result bean of all external organization entities in the database.
   */
  public IQueryBeanResult findAllExternalOrganizations();

  /**
   * Returns the organization associated with the user, or null if the user has no organization.
   */
  public Organization findByUser(User user);

  /**
   * Returns an IQueryBeanResult resultset with all organization entities in the database
   * that match the specified search criteria.
   */
  public IQueryBeanResult findByCriteria(OrganizationSearchCriteria searchCriteria);

  /**
   * Returns a query result rather than a list, like the other multi-row finders here.
   */
  public IQueryBeanResult findOrganizationsWithZones();
}
