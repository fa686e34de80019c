package com.elnovio.pl.domain.community;

import gw.api.database.IQueryBeanResult;

/**
 * Custom finder definitions for the Organization entity.
 */
public interface OrganizationFinder {

  /**
   * Get all organizations
   */
  IQueryBeanResult findAllOrganizations();

  /**
   * Get the carrier's organization.
   */
  OrganizationBase findCarrierOrganization();

  /**
   * Finds the organization with a given name
   */
  OrganizationBase findOrganizationByName(String orgName);

  OrganizationBase getMasterAdmin();


  IQueryBeanResult findAllExternalOrganizations();
  /**
   * Returns a single organization for the user, unlike the query-result finders around it.
   */
  OrganizationBase findByUser(UserBase user);
  IQueryBeanResult findByCriteria(OrganizationSearchCriteriaBase criteria);
  IQueryBeanResult findOrganizationsWithZones();


}
