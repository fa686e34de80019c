package com.elnovio.pl.domain.assignment;

import entity.Group;

import gw.api.database.IQueryBeanResult;

/**
 * Both lookups are limited to a single group, which is passed as the Group entity rather than its
 * key.
 */
public interface AssignableFinder {

  /**
   * Finds all unassigned items for the given group
   * @param group the group
   * @return all unassigned items for the given group
   */
  public IQueryBeanResult findUnassignedByGroup( Group group );

  /**
   * Finds all assignments in the given group that are stale in pending assignment status,
   * or ones that were unsuccesful to assign.
   * @param group the group
   * @return the stale or failed assignments in the given group
   */
  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup( Group group );
}
