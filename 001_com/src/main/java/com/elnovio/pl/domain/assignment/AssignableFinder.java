package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.community.GroupBase;

import gw.api.database.IQueryBeanResult;

/**
 * Both lookups take the group that scopes the result, and both return an IQueryBeanResult rather
 * than a loaded list.
 */
public interface AssignableFinder {
  /**
   * Returns a <code>IQueryBeanResult</code> containing the unassigned Assignables
   * in the given <code>Group</code>
   *
   * @param group Only return unassigned Assignables in this group.
   * @return An <code>IQueryBeanResult</code> containing the unassigned Assignables
   * in the given <code>Group</code>
   */
  public IQueryBeanResult findUnassignedByGroup( GroupBase group );

  /**
   * @param group Group for which to get list of Assignments that need reassignment
   * @return A <code>IQueryBeanResult</code> of all the Assignments for the given group that
   * have failed or have been assigned for too long.
   */
  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup( GroupBase group );
}
