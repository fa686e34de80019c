/*
 * Checks every group's parent link for tree-structure failures and turns the outcome into a single
 * consistency-check result. The helper walks all groups and reports a code plus the offending
 * group's key, which this method maps to a failing result with a message, or to a passing one.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;

public abstract class GroupTreeDBCheck
{
  public static DBConsistencyCheckResult checkGroupTree(String checkName) {    
    // Elapsed time covers both loading the groups and walking them, because the end time is read
    // only after the helper returns.
    long startTime = PLDependencies.getSystemClock().currentTimeMillis();
      
    TreeStructureCheckHelper checkHelper = new TreeStructureCheckHelper();
    IQueryBeanResult groups = PLDependencies.getGroupFinder().findAllGroups();
    int failure = checkHelper.checkForFailures(groups.iterator(), GroupBase.PARENT_PROP.get());

    // This is only set when a failure code comes back. In the passing case it is null and is never
    // dereferenced.
    Key failureKey = checkHelper.getFailureKey();

    long endTime = PLDependencies.getSystemClock().currentTimeMillis();
    long duration = endTime - startTime;

    switch(failure)
    {
      case TreeStructureCheckHelper.CYCLE_FOUND:
        return new DBConsistencyCheckResult(null, 1, checkName, false, 
                                            1, 
                                            "Found a circular reference in the Group tree (through Group " + failureKey.getValue() + ").", 
                                            duration, null);
      case TreeStructureCheckHelper.RETIRED_FOUND:
        return new DBConsistencyCheckResult(null, 1, checkName, false, 
                                            1, 
                                            "Found a retired group in the Group tree (id " + failureKey.getValue() + ").", 
                                            duration, null);
      default:
        return new DBConsistencyCheckResult(null, 1, checkName, true, 
                                            0, 
                                            null, duration, null);      
    }
  }
}
