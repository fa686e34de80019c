/*
 * Checks the whole Group hierarchy for cycles and retired groups, and turns the outcome into a
 * DBConsistencyCheckResult. It loads every group and passes them to TreeStructureCheckHelper with
 * the Group parent link, so each group is walked up toward its root. It then reads the failing key
 * from the same helper instance. The measured time covers both the query and the walk.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;

import gw.api.database.IQueryBeanResult;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.pl.persistence.core.Key;

public abstract class GroupTreeDBCheck
{
  public static DBConsistencyCheckResult checkGroupTree( String desc )
  {
    long startTime = PLDependencies.getSystemClock().currentTimeMillis();
    TreeStructureCheckHelper checkHelper = new TreeStructureCheckHelper();
    IQueryBeanResult groups = PLDependencies.getGroupFinder().findAllGroups();
    // The helper sets its failure key before it returns CYCLE_FOUND or RETIRED_FOUND, so
    // failureKey is non-null in both failure branches below. After NO_FAILURE it is null and is
    // not read.
    int failure = checkHelper.checkForFailures( groups.iterator() , Group.PARENT_PROP.get() );
    Key failureKey = checkHelper.getFailureKey();
    long endTime = PLDependencies.getSystemClock().currentTimeMillis();
    long duration = endTime - startTime;
    switch ( failure )
    {
      case TreeStructureCheckHelper.CYCLE_FOUND:
        return new DBConsistencyCheckResult(
          null,
          1,
          null,
          desc,
          false,
          1,
          "Found a circular reference in the Group tree (through Group " + failureKey.getValue() + ").",
          duration,
          null,
          false );
      case TreeStructureCheckHelper.RETIRED_FOUND:
        return new DBConsistencyCheckResult(
          null,
          1,
          null,
          desc,
          false,
          1,
          "Found a retired group in the Group tree (id " + failureKey.getValue() + ").",
          duration,
          null,
          false );
      default:

        return new DBConsistencyCheckResult(
          null,
          1,
          null,
          desc,
          true,
          0,
          null,
          duration,
          null,
          false );

    }
  }
}
