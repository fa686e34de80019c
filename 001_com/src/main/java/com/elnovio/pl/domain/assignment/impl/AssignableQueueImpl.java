/*
 * Entity behaviour for an assignment queue: ordering by display name, handing the next item or
 * chosen items to a user, clearing the queue, deleting it, and accepting activities into it. The
 * public assign methods check a permission for this queue, delegate to the shared LOCK_EXECUTOR,
 * and clear the permission context in a finally block. The package-private locked methods work
 * inside a given EntityBundle. They find the user's group that sits under the queue's group and
 * assign items to that group and user. clear moves every activity in the queue to the group's
 * supervisor or, when there is none, to the default owner in the root group.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityBasePermissionKeys;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.gen.AssignableQueueStub;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupPermissionKeys;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Domain logic for Assignment Queues
 */
public class AssignableQueueImpl extends AssignableQueueStub implements AssignableQueue {
  /**
   * One executor shared by all queue instances. It is package-visible and non-final, so code in
   * this package can replace it.
   */
  static LockingExecutor LOCK_EXECUTOR = new LockingExecutorImpl();

  @java.lang.Override
  public int compareTo(Bean o) {
    AssignableQueue other = (AssignableQueue) o;
    // Case-insensitive, so "Claims" and "claims" compare as 0. A bean that is not an
    // AssignableQueue throws ClassCastException.
    return getDisplayName().compareToIgnoreCase(other.getDisplayName());
  }

  /**
   * {@inheritDoc}
   */
  public Assignable assignNextInQueueToUser(UserBase assignTo)
      throws NoAssignmentFoundException, IllegalAssignmentException
  {
    ArgCheck.nonNull(assignTo, "assignTo");

    // Checks the next-from-queue permission against this queue. The finally block clears the
    // permission context whether or not the executor throws.
    PermCheck.setAndCheck(this, ActivityBasePermissionKeys.NEXT_FROM_QUEUE);
    Assignable retVal = null;
    try  {
      retVal = LOCK_EXECUTOR.assignNextInQueueToUser(this, assignTo);
    } finally  {
      PermCheck.clear();
    }
    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  public List assignListItemsInQueueToUser(KeyList idsToAssign, UserBase assignTo)
      throws IllegalAssignmentException
  {

    ArgCheck.nonNull(idsToAssign, "idsToAssign");
    ArgCheck.nonNull(assignTo, "assignTo");

    // Picking chosen items needs the separate pick-from-queue permission.
    PermCheck.setAndCheck(this, ActivityBasePermissionKeys.PICK_FROM_QUEUE);
    List retVal = null;
    try {
      retVal = LOCK_EXECUTOR.assignListItemsInQueueToUser(this, idsToAssign, assignTo);
    } finally  {
      PermCheck.clear();
    }
    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  public List clear() {

    // Clearing requires edit permission on the group.
    PermCheck.setAndCheck(this, GroupPermissionKeys.EDIT);
    List retVal = new ArrayList();
    try  {
      GroupBase owner = getGroup();
      // clear group by moving all the activities to the supervisor of the group.
      // Failing that, assign them to the _default_ user, in the ROOT group.
      Key assignGID = owner.getId();
      // Items go to the group's supervisor. With no supervisor, both the user and the group switch
      // to the default owner and the current user's root group.
      Key assignUID = owner.getSupervisorID();
      // if there is no supervisor in the group, then get the default one.
      if (assignUID == null) {
        assignUID = PLDependencies.getUserFinder().findDefaultOwner();
        assignGID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getId();
      }
      IQueryBeanResult qp = PLDependencies.getActivityFinder().getActivitiesAsignedToQueue(this);
      Iterator i =  qp.iterator();
      while (i.hasNext())  {
        Assignable bean = (Assignable) i.next();
        // The bean is added to this queue's bundle so the assignment is made on the bundle's copy.
        bean = getBundle().add(bean);
        // Only beans still pointing at this queue are reassigned. The others are still added to
        // the returned list unchanged.
        if (getId().equals(bean.getAssignedQueueID())) {
          try  {
            bean.assign(assignGID, assignUID);
          } catch  (NoAssignmentFoundException e)  {
                // If assigning to the supervisor fails, the item is retried with the default owner
                // in the root group.
                Key defaultUID = PLDependencies.getUserFinder().findDefaultOwner();
                Key defaultGID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getId();
            try  {
              bean.assign(defaultGID, defaultUID);
            } catch (NoAssignmentFoundException e1)  {
              Assert.check("An attempt to assign to the default user has failed. This should not have occurred");
            }
          }
        }
        // Every bean the finder returned ends up in the result, whether or not it was reassigned.
        retVal.add(bean);
      }
    } finally  {
      PermCheck.clear();
    }
    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  public void delete() {
    // remove from EntityBundle.
    getBundle().remove(this);
  }


  /**
   * Loads the beans for the given IDs and assigns those that sit in this queue to the user's
   * qualifying group. IDs from other queues are skipped silently. Beans whose assignment fails are
   * evicted from the bundle and left out of the result.
   */
  List lockedAssignListItemsInQueueToUser(EntityBundle bundle, KeyList idsToAssign, UserBase assignTo)
  {
    PermCheck.set();
    try {
        List loadedBeans = bundle.loadBeans(idsToAssign);
        List retVal = new ArrayList();

      // A user with no group under the queue's group cannot take items from it, so an
      // IllegalStateException is thrown before any bean changes.
      GroupBase assignToGroup = findGroupToAssignTo(assignTo);
      if (assignToGroup == null)  {
        throw new IllegalStateException("User is trying to access a queue that is not available in the user's group hierarchy");
      }
      // list may be of any assignable, so need to test the queueID
      Iterator i = loadedBeans.iterator();
      while (i.hasNext())  {
        Assignable bean = (Assignable) i.next();
        if (getId().equals(bean.getAssignedQueueID())) {
          try  {
            bean.assign(assignToGroup.getId(), assignTo.getId());
            retVal.add(bean);
          } catch  (NoAssignmentFoundException e)  {
            bundle.evict(bean.getId());
          } catch (IllegalAssignmentException e)  {
            // can't remove from database, so therefore don't return it.
            bundle.evict(bean.getId());
          }
        }
      }
      return retVal;
    } finally  {
      PermCheck.clear();
    }
  }

  Assignable lockedassignNextInQueueToUser(EntityBundle bundle, UserBase assignTo)
  throws NoAssignmentFoundException
  {
    PermCheck.set();
    try {
      GroupBase assignToGroup = findGroupToAssignTo(assignTo);
      if (assignToGroup == null)  {
        throw new IllegalStateException("User is trying to access a queue that is not available in the user's group hierarchy");
      }

      // A null result means the queue has no activity, and null is returned without an exception.
      ActivityBase retVal = PLDependencies.getActivityFinder().getOldestActivityAssignedToQueue(this);
      if (retVal != null) {
        retVal = (ActivityBase) bundle.add(retVal);
        // If the engine cannot place the activity with this group and user, a
        // NoAssignmentFoundException is thrown.
        if (!PLDependencies.getAssignmentEngine().autoAssign(retVal, assignToGroup.getId(), assignTo.getId())) {
          throw new NoAssignmentFoundException(retVal, PLDisplayKeys.Java_Assign_UnableToFindAssignment);
        }
      }
      return retVal;
    } finally  {
      PermCheck.clear();
    }
  }

  // Finds the first of the user's groups that has the queue's group as an ancestor.
  private GroupBase findGroupToAssignTo(UserBase assignTo) {
    // Returns the first of the user's groups that has the queue's group as an ancestor. The set's
    // iteration order decides which group wins when several qualify, and null means none does.
    Set groups = assignTo.getAllGroups();
    Iterator i = groups.iterator();
    GroupBase maybeChild;
    while (i.hasNext()){
      maybeChild = (GroupBase) i.next();
      if (getGroup().isAncestor(maybeChild)) {
        return maybeChild;
      }
    }
    return null;
  }

  public void assignToThis(Assignable assignableBean) throws NoAssignmentFoundException, IllegalAssignmentException {
    // only activities can be assigned to a queue
    if (!(assignableBean instanceof ActivityBase) ) {
      // Only ActivityBase instances can enter a queue. Anything else is rejected before any state
      // changes.
      throw new IllegalArgumentException("Queue can only be used for activities");
    } else {
      ((ActivityBase) assignableBean).assignToQueue(this);
    }

  }
}
