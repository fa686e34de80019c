/*
 * Assigns the activities held in a group's queue to users, and empties or deletes the queue. The
 * two public assign methods each set a permission context with PermCheck.setAndCheck, pass the
 * work to the shared static LOCK_EXECUTOR, and clear the context in a finally block. The locked
 * variants take the caller's Bundle and use findGroupToAssignTo to pick the group within the
 * queue's group hierarchy that the user is in. They then assign only those activities that still
 * point at this queue. clear reassigns every queued activity to the group supervisor, or to a
 * default owner when that fails.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio._generated.security.ActivityPermKeys;
import com.elnovio._generated.security.GroupPermKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.PermCheck;

import entity.Activity;
import entity.Assignable;
import entity.AssignableQueue;
import entity.Group;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AssignableQueueImpl extends AbstractEditableRetireableBeanProxy implements AssignableQueueInternalMethods
{
  public AssignableQueueImpl(AssignableQueue owner)
  {
    super(owner);
  }

  protected AssignableQueue getOwner()
  {
    return (AssignableQueue) super.getOwner();
  }

  /**
   * Static and shared by every queue instance; both public assign methods go through it rather
   * than doing the work here.
   */
  static LockingExecutor LOCK_EXECUTOR = new LockingExecutorImpl();

  public int compareTo(Bean o)
  {
    AssignableQueue other = (AssignableQueue) o;
    // Orders queues by display name ignoring case, so "Claims" and "claims" compare as 0.
    return getOwner().getDisplayName().compareToIgnoreCase(other.getDisplayName()) ;
  }

  public Assignable assignNextInQueueToUser(User assignTo) throws NoAssignmentFoundException, IllegalAssignmentException
  {
    ArgCheck.nonNull(assignTo, "assignTo");
    // Taking the next item requires NEXTFROMQUEUE on this queue; the context is cleared in finally
    // even when the executor throws.
    PermCheck.setAndCheck(getOwner(), ActivityPermKeys.NEXTFROMQUEUE);
    Assignable retVal = null;
    try
    {
      retVal = LOCK_EXECUTOR.assignNextInQueueToUser(getOwner(), assignTo);
    }
    finally
    {
      PermCheck.clear();
    }
    return retVal;
  }

  public List assignListItemsInQueueToUser(KeyList idsToAssign, User assignTo)
      throws IllegalAssignmentException
  {
    ArgCheck.nonNull(idsToAssign, "idsToAssign");
    ArgCheck.nonNull(assignTo, "assignTo");
    // Picking listed items needs PICKFROMQUEUE, a different permission from taking the next item.
    PermCheck.setAndCheck(getOwner(), ActivityPermKeys.PICKFROMQUEUE);
    List retVal = null;
    try
    {
      retVal = LOCK_EXECUTOR.assignListItemsInQueueToUser(getOwner(), idsToAssign, assignTo);
    }
    finally
    {
      PermCheck.clear();
    }
    return retVal;
  }

  public List clear()
  {
    // Emptying a queue needs edit permission on its group, not an activity permission.
    PermCheck.setAndCheck(getOwner(), GroupPermKeys.EDIT);
    List retVal = new ArrayList();
    try
    {
      Group owner = getOwner().getGroup();
      Key assignGID = owner.getID();
      // By default the target is the owning group together with its supervisor.
      Key assignUID = InternalMethods.asGroupInternal(owner).getSupervisorID();

      // Assign to default owner if supervisorID is not set
      if (assignUID == null)
      {
        // With no supervisor both parts are replaced together, so the group becomes the current
        // user's root group rather than the queue's group.
        assignUID = PLDependencies.getUserFinder().findDefaultOwner();
        assignGID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
      }

      IQueryBeanResult qp = PLDependencies.getActivityFinder().getActivitiesAsignedToQueue(getOwner());
      Iterator i = qp.iterator();
      while (i.hasNext())
      {
        Assignable bean = (Assignable) i.next();
        // Works on the copy returned by the queue's own bundle, so the reassignment is made in
        // that bundle.
        bean = (Assignable) getOwner().getBundle().add(InternalMethods.asAssignableInternal(bean).asKeyableBean());
        // The queue is rechecked on the bundle copy; a bean no longer in this queue is not
        // reassigned but is still added to the result.
        if (getOwner().getID().equals(InternalMethods.asAssignableInternal(bean).getAssignedQueueID()))
        {
          try
          {
            bean.assign(assignGID, assignUID);
          }
          catch (NoAssignmentFoundException e)
          {
            // The fallback looks up the default owner and root group again instead of reusing the
            // values chosen above.
            Key defaultUID = PLDependencies.getUserFinder().findDefaultOwner();
            Key defaultGID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();

            try
            {
              bean.assign(defaultGID, defaultUID);
            }
            catch (NoAssignmentFoundException e1)
            {
              // Reached only when even the default owner cannot take the bean; the bean is still
              // added to the returned list.
              Assert.check("An attempt to assign to the default user has failed. This should not have occurred");
            }
          }
        }

        retVal.add(bean);
      }
    }
    finally
    {
      PermCheck.clear();
    }
    return retVal;
  }

  public void delete()
  {
    // Queued activities are not reassigned by this method; clear does that.
    getOwner().getBundle().delete(getOwner());
  }

  /**
   * @param bundle    the caller's Bundle
   * @param idsToAssign  the ids of Assignable objects to assign
   * @param assignTo  the User to whom to assign the objects
   * @return          the list of Assignables that were successfully assigned
   */
  public List lockedAssignListItemsInQueueToUser(Bundle bundle, KeyList idsToAssign, User assignTo)
  {
    // Unlike the public entry points, no permission key is checked here; the context is only set,
    // then cleared in finally.
    PermCheck.set();
    try
    {
      // Loads the requested beans into the caller's bundle, so each assignment is made in that
      // bundle.
      List loadedBeans = InternalMethods.asBundleInternal(bundle).loadBeans(idsToAssign);
      List retVal = new ArrayList();

      Group assignToGroup = findGroupToAssignTo(assignTo);
      if (assignToGroup == null)
      {
        // The whole call fails before any bean is touched when none of the user's groups lies
        // under the queue's group.
        throw new IllegalStateException(
          "User is trying to access a queue that is not available in the user's group hierarchy");
      }

      Iterator i = loadedBeans.iterator();
      while (i.hasNext())
      {
        Assignable bean = (Assignable) i.next();
        // check if the Assignable was already assigned out from under the user
        if (getOwner().getID().equals(InternalMethods.asAssignableInternal(bean).getAssignedQueueID()))
        {
          try
          {
            // Every bean goes to the same group found above and to the given user.
            bean.assign(assignToGroup.getID(), assignTo.getID());
            retVal.add(bean);
          }
          catch (NoAssignmentFoundException e)
          {
            // A bean that cannot be assigned is evicted from the caller's bundle and left out of
            // the result; the loop continues with the rest.
            InternalMethods.asBundleInternal(bundle)
                .evict(InternalMethods.asAssignableInternal(bean).asKeyableBean().getID());
          }
          catch (IllegalAssignmentException e)
          {
            // Handled the same way as a failed lookup.
            InternalMethods.asBundleInternal(bundle)
                .evict(InternalMethods.asAssignableInternal(bean).asKeyableBean().getID());
          }
        }
      }
      return retVal;
    }
    finally
    {
      PermCheck.clear();
    }
  }

  public Assignable lockedassignNextInQueueToUser(Bundle bundle, User assignTo)
      throws NoAssignmentFoundException
  {
    PermCheck.set();
    try
    {
      Group assignToGroup = findGroupToAssignTo(assignTo);
      if (assignToGroup == null)
      {
        throw new IllegalStateException(
          "User is trying to access a queue that is not available in the user's group hierarchy");
      }

      // Get the oldest Activity that is assigned to this queue.
      Activity retVal = PLDependencies.getActivityFinder().getOldestActivityAssignedToQueue(getOwner());
      // An empty queue yields null rather than an exception.
      if (retVal != null)
      {
        // Switches to the bundle's copy so the assignment is made in the caller's bundle.
        retVal = bundle.add(retVal);
        // autoAssign gets the user's group and the user as its target; a false result is turned
        // into NoAssignmentFoundException.
        if (!PLDependencies.getAssignmentEngine().autoAssign(retVal, assignToGroup.getID(), assignTo.getID()))
        {
          throw new NoAssignmentFoundException(retVal, new DisplayKey("Java.Assign.UnableToFindAssignment"));
        }
      }

      return retVal;
    }
    finally
    {
      PermCheck.clear();
    }
  }

  /**
   * @param  assignTo
   * @return the group in the user's group hierarchy that contains the queue's activities
   */
  private Group findGroupToAssignTo(User assignTo)
  {
    // Pick the first of the user's groups that lies below the queue's group
    Set groups = assignTo.getAllGroups();
    // Returns the first match in the set's iteration order, so with several matching groups the
    // choice depends on that order; null when none match.
    Iterator i = groups.iterator();
    while (i.hasNext())
    {
      Group maybeChild = (Group) i.next();
      if (getOwner().getGroup().isAncestor(maybeChild)) return maybeChild;
    }

    return null;
  }
  public void assignToThis(Assignable assignableBean)
      throws NoAssignmentFoundException, IllegalAssignmentException
  {
    // Only Activity beans can be queued; any other Assignable, and null, throws
    // IllegalArgumentException.
    if (!(assignableBean instanceof Activity))
    {
      throw new IllegalArgumentException("Queue can only be used for activities");
    }
    ((Activity)assignableBean).assignToQueue(getOwner());
  }
}
