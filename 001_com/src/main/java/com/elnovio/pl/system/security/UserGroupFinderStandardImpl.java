/*
 * Answers group and user membership questions by key, using the group finder queries and beans
 * loaded from the entity source. Results are lists of keys rather than loaded beans.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.IteratorUtils;

public class UserGroupFinderStandardImpl implements UserGroupFinder {

  public List getGroupsForUser(Key userID) {
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findMembershipGroupsByUser(userID);
    // Only the keys of the membership groups are collected; the beans are not loaded.
    return IteratorUtils.toList(qp.keyIterator());
  }

  /**
   * Loads the group bean and returns its members' user IDs in member order; an empty member array
   * gives an empty list.
   */
  public List getUsersForGroup(Key groupID) {
    GroupBase group = (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupID);
    GroupUser[] groupUsers = group.getMembers();
    List members = new ArrayList(groupUsers.length);
    for (int i = 0; i < groupUsers.length; i++) {
      members.add(groupUsers[i].getUserID());
    }
    return members;
  }

  /**
   * Gathers the groups the user supervises, then the groups they manage, and follows each one with
   * all of its descendants. For example, if the user supervises A, A has child B, and B has child
   * C, the result is [A, B, C].
   */
  public List getAllSupervisedOrManagedGroups(Key userID) {
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findBySupervisorId(userID);
    List supervisedGroups = CollectionUtil.buildListFromIterator(qp.keyIterator());
    qp = PLDependencies.getGroupFinder().findManagerGroupsByUser(userID);
    CollectionUtil.addAllFromIterator(supervisedGroups, qp.keyIterator());
    // Returns the shared immutable empty list, so a caller cannot add to this result.
    if (supervisedGroups.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    ArrayList retVal = new ArrayList();
    // Nothing removes duplicates, so a group that is reached twice, for example because it is both
    // supervised and managed, is listed twice.
    for (Iterator it = supervisedGroups.iterator(); it.hasNext();) {
      Key groupID = (Key) it.next();
      retVal.add(groupID);
      addAllChildren(groupID, retVal);
    }
    return retVal;
  }

  public Key getSecurityZoneForGroup(Key groupID) {
    GroupBase group = (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupID);
    return group.getSecurityZoneID();
  }

  /**
   * Appends descendants depth-first in preorder, with each child directly before its own subtree.
   * This needs parent links that form a tree, because a cycle would recurse without end.
   */
  private void addAllChildren(Key groupID, List groupList) {
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findByParentId(groupID);
    for (Iterator it = qp.keyIterator(); it.hasNext();) {
      Key childID = (Key) it.next();
      groupList.add(childID);
      addAllChildren(childID, groupList);
    }
  }
}
