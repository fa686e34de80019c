/*
 * Reads GroupAssignmentState rows, matching each row on group, group type and an include-subgroups
 * flag. init builds the single instance and registers it with PLDependencies; the constructor is
 * package-private. getGroupsMatchingState returns the IDs of the given groups that have a state
 * row matching the type and flag. On SQL Server with more IDs than CHUNKING_THRESHOLD it runs one
 * IN-clause query per slice of at most that many IDs and concatenates the results in slice order.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.community.GroupAssignmentStateFinder;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.GroupAssignmentState;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

import typekey.GroupType;

public class GroupAssignmentStateFinderImpl extends Finder
    implements GroupAssignmentStateFinder
{
  /**
   * Static and non-final with package access, so code in this package can lower it to force
   * chunking.
   */
  static int CHUNKING_THRESHOLD = 2000;

  GroupAssignmentStateFinderImpl()
  {
  }

  public static void init()
  {
    PLDependencies.setGroupAssignmentStateFinder(new GroupAssignmentStateFinderImpl());
  }

  public GroupAssignmentState findByGroupId(Key groupID, boolean includeSubGroups)
  {
    // Passes a null group type, so the lookup compares the stored group type against null.
    return findByGroupId(groupID, null, includeSubGroups);
  }

  public GroupAssignmentState findByGroupId(Key groupID, GroupType groupType, boolean includeSubGroups)
  {
    Query q = new QueryImpl<GroupAssignmentState>(GroupAssignmentState.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentState.GROUP_PROP.get(), groupID, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentState.GROUPTYPE_PROP.get(), groupType, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentState.INCLUDESUBGROUPS_PROP.get(), includeSubGroups, true);
    // The three equality filters are expected to pick out a single state row.
    return (GroupAssignmentState) q.getProcessor().getAtMostOneRow();
  }

  public List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType groupType, boolean includeSubGroups)
  {
    // The comparison is strict, so exactly 2000 IDs still go into one query.
    if (DBType.getCurrentType().isSQLServer() && groupIds.size() > CHUNKING_THRESHOLD) {
      return getChunkedGroupsMatchingStateForSQLServer(groupIds, groupType, includeSubGroups, CHUNKING_THRESHOLD);
    } else {
      return retrieveGroupsMatchingState(groupIds, groupType, includeSubGroups);
    }
  }

  List<Key> retrieveGroupsMatchingState(List<Key> groupIds, GroupType groupType, boolean includeSubGroups) {
    List<Key> results = new ArrayList<Key>();
    Query<GroupAssignmentState> q = new QueryImpl<GroupAssignmentState>(GroupAssignmentState.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(GroupAssignmentState.GROUP_PROP.get(), groupIds.toArray());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentState.GROUPTYPE_PROP.get(), groupType, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentState.INCLUDESUBGROUPS_PROP.get(), includeSubGroups, true);

    // Selects only the GroupID column, so no full beans are loaded, and column 0 of each row is
    // that key.
    IQueryResult<GroupAssignmentState,QueryRow> qp = q.select(new QueryColumnBeanPath("GroupAssignmentState.GroupID"));

    for (QueryRow qr : qp)
    {
      results.add((Key) qr.getColumn(0));
    }
    return results;
  }

  List<Key> getChunkedGroupsMatchingStateForSQLServer(List<Key> groupIds, GroupType groupType, boolean includeSubGroups, int chunkingThreshold){
    List<Key> results = new ArrayList<Key>();
    // Copies the input so the subList views below are taken over a list this method owns.
    List<Key> subGroups = new ArrayList<Key>(groupIds);

    for(int current = 0; current < subGroups.size();){
      // Example: with 4500 IDs and threshold 2000, the slices are [0,2000), [2000,4000) and
      // [4000,4500), which makes three queries.
      int last = Math.min(current + chunkingThreshold, subGroups.size());

      List<Key> slice = subGroups.subList(current, last);
      results.addAll(retrieveGroupsMatchingState(slice, groupType, includeSubGroups));

      current = last;
    }

    return results;
  }
}
