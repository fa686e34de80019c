package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;

/**
 * Static helpers that build assignable queries. The private constructor keeps it from being
 * instantiated.
 */
public class AssignableQueryUtil {
  private AssignableQueryUtil() {
    //utility class constructor
  }

  /**
   * Retrieves all assignables which are assigned to the given group.
   *
   * @param group a Group.
   * @param assignableClass the entity type
   * @return Assignables assigned to the group.
   */
    public static Query getAssignedGroupQuery(GroupBase group, IEntityType assignableClass) {
    // group must not be null, since its ID is read directly.
    Query q = new QueryImpl(assignableClass);             // all assignables
    Key groupId = group.getId();
    // The condition sits inside an OR sub-restriction. With a single condition this matches a
    // plain equality on the assigned group.
    Restriction assignedGroup = q.getPrimaryTableObject().getRestriction().createOrRestriction();
    assignedGroup.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(assignableClass), groupId, true);
    return q;
  }
  
  /**
   * Retrieves all assignables which are assigned to the user and group passed in
   *
   * @param user a User
   * @param group a Group
   * @param assignableClass entity type
   * @return Assignables assigned to the user and group passed in
   */
    public static Query getAssignedUserGroupQuery(UserBase user, GroupBase group, IEntityType assignableClass) {
    // user and group must both be non-null, since their IDs are read directly.
    Query query = new QueryImpl(assignableClass);             // all assignables
    Key groupId = group.getId();
    Key userId = user.getId();

    Restriction assignedGroup = query.getPrimaryTableObject().getRestriction().createOrRestriction();
    assignedGroup.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(assignableClass), groupId, true);
    assignedGroup.compareEquals(Assignable.ASSIGNEDUSER_DYNPROP.get(assignableClass), userId, true);
    assignedGroup.compareEquals(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(assignableClass), AssignmentStatus.TC_ASSIGNED.get(), false);
    return query;
  }
  
}
