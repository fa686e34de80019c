/*
 * Looks up group assignment state rows: either the one row for a group, group type and subgroup
 * flag, or, for a list of group ids, the ids whose state row matches a type and flag. init
 * registers one instance with the dependency registry, and because the constructor is
 * package-private, outside code reaches the finder through that registry. On SQL Server, id lists
 * longer than the threshold are split into slices that are queried one after another with their
 * results concatenated; other databases get a single IN-clause query.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.community.GroupAssignmentStateFinder;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupAssignmentStateFinderImpl extends Finder
        implements GroupAssignmentStateFinder {

  /**
   * This limit is both the size that triggers chunking on SQL Server and the size of each chunk.
   * It is a non-final package-level static, so code in the package can change it.
   */
  static int CHUNKING_THRESHOLD = 2000;

  GroupAssignmentStateFinderImpl() {
  }

  public static void init() {
    PLDependencies.setGroupAssignmentStateFinder(new GroupAssignmentStateFinderImpl());
  }

  @Override
  public GroupAssignmentStateBase findByGroupId(Key groupID, boolean includeSubGroups) {
    // Passes null as the group type to the three-argument lookup.
    return findByGroupId(groupID, null, includeSubGroups);
  }

  @Override
  public GroupAssignmentStateBase findByGroupId(Key groupID, GroupType groupType, boolean includeSubGroups) {
    Query q = new QueryImpl<>(GroupAssignmentStateBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentStateBase.GROUP_PROP.get(), groupID, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentStateBase.GROUPTYPE_PROP.get(), groupType, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentStateBase.INCLUDESUBGROUPS_PROP.get(), includeSubGroups, true);
    IQueryBeanResult qp = q.getProcessor();

    // The three equality restrictions are expected to identify a single state row.
    return  (GroupAssignmentStateBase) qp.getOnlyResult();
  }

  @Override
  public List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType groupType, boolean includeSubGroups) {
    // For example, 4500 ids on SQL Server take the chunked path, while exactly 2000 ids do not,
    // because the test is strictly greater.
    if (DatabaseDependencies.getDatabase().getDBType().isSQLServer() &&
            groupIds.size() > CHUNKING_THRESHOLD) {
      return getChunkedGroupsMatchingStateForSQLServer(groupIds, groupType, includeSubGroups, CHUNKING_THRESHOLD);
    } else {
      return retrieveGroupsMatchingState(groupIds, groupType, includeSubGroups);
    }
  }

  List<Key> retrieveGroupsMatchingState(List<Key> groupIds, GroupType groupType,
                                        boolean includeSubGroups) {
    List<Key> results = new ArrayList<Key>();
    //select the ids of those listed groups whose assignment state matches the
    //given group type and subgroup setting
    Query q = new QueryImpl<>(GroupAssignmentStateBase.TYPE.get());
    // Every given id goes into one IN clause, which is why very long lists are split before they
    // reach this method.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(GroupAssignmentStateBase.GROUP_PROP.get(), groupIds.toArray());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentStateBase.GROUPTYPE_PROP.get(), groupType, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentStateBase.INCLUDESUBGROUPS_PROP.get(), includeSubGroups, true);
    IQueryResult<KeyableBean, QueryRow> qp =
         q.select(new QueryColumnBeanPath("GroupAssignmentState.GroupID"));
    Iterator iterator = qp.iterator();
    while (iterator.hasNext()) {
      QueryRow qr = (QueryRow)iterator.next();
      results.add((Key)qr.getColumn(0));
    }
    return results;
  }

  /*
   * Queries for group ids that match the given state, breaking the query into
   * chunks to work around SQLServer's restriction on the number of query parameters.
   * We assume that the number of parameters in the query is equal to the number of
   * ids to be queried.
   */
  List<Key> getChunkedGroupsMatchingStateForSQLServer(List<Key> groupIds, GroupType groupType,
                                                      boolean includeSubGroups, int chunkingThreshold) {
    List<Key> results = new ArrayList<Key>();

    // The slices below are views over this copy rather than over the caller's list.
    List<Key> subGroups = new ArrayList<Key>(groupIds);
    int current = 0;
    while (current < subGroups.size()) {
      // The last slice may be shorter. With 4500 ids and a threshold of 2000, the slices are 0 to
      // 2000, 2000 to 4000 and 4000 to 4500, which means three queries, with results kept in slice
      // order.
      int last = Math.min(current + chunkingThreshold, subGroups.size());
      List<Key> slice = subGroups.subList(current, last);
      results.addAll(retrieveGroupsMatchingState(slice, groupType, includeSubGroups));
      current = last;
    }
    return results;
  }
}
