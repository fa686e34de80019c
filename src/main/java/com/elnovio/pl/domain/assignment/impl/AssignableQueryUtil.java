/*
 * Static helpers that build, but do not run, a query over the given assignable entity type,
 * filtered by assigned group and optionally by assigned user and assigned status. The private
 * constructor prevents instantiation.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.Assignable;
import entity.Group;
import entity.User;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import typekey.AssignmentStatus;

public class AssignableQueryUtil
{

  public static Query getAssignedGroupQuery(Group group, IEntityType assignableClass)
   {
     Query q = new QueryImpl(assignableClass);
     // The group's id is read before any restriction is built, so a null group fails here with a
     // NullPointerException.
     Key groupId = group.getID();
     Restriction assignedGroup = q.getPrimaryTableObject().getRestriction().createOrRestriction();
     assignedGroup.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(assignableClass), groupId, true);

     return q;
   }

  public static Query getAssignedUserGroupQuery(User user, Group group, IEntityType assignableClass)
   {
     Query q = new QueryImpl(assignableClass);
     Key groupId = group.getID();
     Key userId = user.getID();
     // All three comparisons go into the single restriction returned by createOrRestriction. They
     // therefore combine by that restriction's rule, not by the primary table's top-level
     // restriction.
     Restriction assignedGroup = q.getPrimaryTableObject().getRestriction().createOrRestriction();
     assignedGroup.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(assignableClass), groupId, true);
     assignedGroup.compareEquals(Assignable.ASSIGNEDUSER_DYNPROP.get(assignableClass), userId, true);
     assignedGroup.compareEquals(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(assignableClass), AssignmentStatus.TC_ASSIGNED.get(), false);

     return q;
   }

   private AssignableQueryUtil()
  {
  }
}
