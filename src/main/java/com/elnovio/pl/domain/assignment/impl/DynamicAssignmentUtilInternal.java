package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.RoundRobinSelectorBase;
import com.elnovio.pl.domain.assignment.RoundRobinState;
import com.elnovio.pl.domain.assignment.UserSelectorPermissionChecker;
import com.elnovio.pl.domain.assignment.UserSelectorPermissionCheckerStandardImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Group;
import entity.KeyableBean;
import entity.User;

import gw.api.assignment.AssignmentType;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.Arrays;
import java.util.Set;

import typekey.VacationStatusType;

/**
 * Part of the dynamic (load-factor based) round robin assignment algorithm.
 * <p/>
 *
 * Each assignee's load factor is added to its current load on every pass; once the current load
 * reaches MAX_LOAD_FACTOR the assignee is chosen. The ratio of two assignees' load factors thus
 * gives how often one is assigned relative to the other.
 */
public class DynamicAssignmentUtilInternal
{
  //when a user's load reaches this level, they are assigned
  public static final int MAX_LOAD_FACTOR = 100;

  /**
   * Created on first use unless setUserPermissionChecker supplied one first. Both accessors are
   * synchronized on the class.
   */
  private static UserSelectorPermissionChecker _userPermissionChecker;

  private DynamicAssignmentUtilInternal()
  {
  }
  
  /**
   * Finds an assignee in the list using the state information provided. It computes and automatically
   * updates the current load factor stored in the dynamic assignment state object, depending on whether
   * or not an assignment was made.
   */
  public static Key findAssignment( RoundRobinState state, Set<Key> assigneesToChooseFrom,
                                       AssignmentType type, KeyableBean assignableOwner)
  {
    // No assignees gives null without touching the load state.
    Key[] assigneeIds = state.getAssigneeIds();
    if (assigneeIds == null || assigneeIds.length == 0) {
      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No assignees found for round robin state, returning null");
      return null;
    }

    // Sorting gives a fixed order, so findStartIndex can resume just after the last assignee
    // between calls.
    Arrays.sort(assigneeIds);
    int idx = findStartIndex(state, assigneeIds);
    int i=0;
    boolean foundEligible = false;
    EntitySource source = PLDependencies.getCommonDependencies().getEntitySource();

    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled())
    {
      PLLoggerCategory.ASSIGNMENT.debug(
          "DynamicAssignmentUtil: Choosing from list of assignees of size: " + assigneeIds.length);
      StringBuilder sb = new StringBuilder("DynamicAssignmentUtil: List of potential assignees: ");
      for (int j = 0; j < assigneeIds.length; j++) {
        Key assigneeId = assigneeIds[j];
        sb.append(source.loadBean(assigneeId).getDisplayName());
        if (j < assigneeIds.length - 1) {
          sb.append(",");
        }
      }
      PLLoggerCategory.ASSIGNMENT.debug(sb.toString());
    }
    
    // The first pass stops after one full cycle if no one is eligible. Once someone is eligible,
    // passes repeat until a load reaches MAX_LOAD_FACTOR. Each pass adds at least 1 to loads kept
    // below 100, so the loop ends.
    while(i < assigneeIds.length || foundEligible)
    {
      Key assigneeId = assigneeIds[idx];

      //check permission and inclusion in list of candidates
      if (!assigneeCanOwnObject(assigneeId, type, assignableOwner) ||
          (assigneesToChooseFrom != null && !assigneesToChooseFrom.contains(assigneeId)))
      {
        if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
          PLLoggerCategory.ASSIGNMENT.debug(
              "DynamicAssignmentUtil: Skipping assignee due to permission issues or absence from list of candidates: " +
              source.loadBean(assigneeId).getDisplayName());
        }
      }
      else if (isInactive(assigneeId))
      {
        if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
          PLLoggerCategory.ASSIGNMENT.debug(
              "DynamicAssignmentUtil: Skipping assignee due to inactivity: " +
              source.loadBean(assigneeId).getDisplayName());
        }
      }
      else
      {
        int loadFactor = state.getLoadFactor(assigneeId);
        // Assert.check passes on null and fails with the message otherwise.
        Assert.check((loadFactor >= 0 && loadFactor <= MAX_LOAD_FACTOR) ? null : "Load factor must be between 0 and " + MAX_LOAD_FACTOR);

        // A load factor of zero means the assignee is never chosen but stays in the list.
        if(loadFactor == 0)
        {
          if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
            PLLoggerCategory.ASSIGNMENT.debug(
                "DynamicAssignmentUtil: Skipping assignee due to a load factor of zero: " +
                source.loadBean(assigneeId).getDisplayName());
          }
        }
        else
        {
          foundEligible = true;
          int currentLoad = state.getCurrentLoad(assigneeId);
          Assert.check((currentLoad >= 0 && currentLoad < MAX_LOAD_FACTOR) ? null : "Load factor must be between 0 and " + MAX_LOAD_FACTOR);
          // For example, load factor 40 on current load 70 gives 110. That is at least 100, so
          // this assignee is chosen and 10 carries over. A factor of 100 is chosen on every pass
          // it is reached.
          currentLoad += loadFactor;

          if(currentLoad >= MAX_LOAD_FACTOR)
          {
            currentLoad -= MAX_LOAD_FACTOR;
            state.setCurrentLoad(assigneeId, currentLoad);
            state.setLastAssignee(assigneeId);
            return assigneeId;
          }
          else
          {
            // Assignees passed over keep their added load, so they reach the threshold sooner on
            // later calls.
            state.setCurrentLoad(assigneeId, currentLoad);
          }
        }
      }

      ++i;
      idx = (idx + 1) % assigneeIds.length;
    }
    PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No eligible users found, returning null");
    return null;
  }

  /**
   * Groups and non-user keys never count as inactive. A user counts only with vacation status
   * inactive.
   */
  private static boolean isInactive(Key assigneeId) {
    IEntityType assigneeType = assigneeId.getType();
    if (TypeUtil.isNominallyOrStructurallyAssignable(Group.TYPE.get(), assigneeType)) {
      return false;
    }
    else if (TypeUtil.isNominallyOrStructurallyAssignable(User.TYPE.get(), assigneeType)) {
      //get the user's vacation status and see if it's "inactive"
      final User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(assigneeId);
      if ( user != null )
        return user.getVacationStatus().equals(VacationStatusType.TC_INACTIVE.get());
      return false;
    }
    return false;
  }

  private static boolean assigneeCanOwnObject(Key assigneeId, AssignmentType type, KeyableBean assignableOwner) {
    IEntityType assigneeType = assigneeId.getType();
    if (TypeUtil.isNominallyOrStructurallyAssignable(Group.TYPE.get(), assigneeType)) {
      //always assign to groups
      return true;
    }
    else if (TypeUtil.isNominallyOrStructurallyAssignable(User.TYPE.get(), assigneeType)) {
      //ensure the user has permission to own the object
      return getUserPermissionChecker().userHasPermissionToOwn(assigneeId, type, assignableOwner);
    }
    else {
      //other assignee types are assumed to be able to own
      return true;
    }
  }

  private static synchronized UserSelectorPermissionChecker getUserPermissionChecker() {
    if (_userPermissionChecker == null) {
      _userPermissionChecker = new UserSelectorPermissionCheckerStandardImpl();
    }
    return _userPermissionChecker;
  }

  /**
   * Returns the first sorted id strictly greater than the last assignee. For example, with [A, B,
   * C] and last assignee B, it starts at C. It wraps to 0 when the last assignee is null, last in
   * the list or greater than all ids.
   */
  private static int findStartIndex(RoundRobinState state, Key[] sortedIds)
  {
    Key lastId = state.getLastAssignee();
    if ( lastId == null )
    {
      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No last assignee found, starting with first assignee");
      return 0;
    }
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug(
              "DynamicAssignmentUtil: Last assignee: " + PLDependencies.getCommonDependencies().getEntitySource().loadBean(lastId).getDisplayName());
    }
    for(int i = 0; i < sortedIds.length; i++)
    {
      if (sortedIds[i].compareTo(lastId) > 0)
      {
        PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Based on last assignee, index to start selection will be at: " + i);
        return i;
      }
    }
    PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Last assignee was last in list or missing, starting with first assignee");
    return 0;
  }

  /**
   * Replaces the checker used for all later user permission checks. Passing null brings back the
   * standard checker on next use.
   */
  public static synchronized void setUserPermissionChecker(UserSelectorPermissionChecker userPermissionChecker)
  {
    _userPermissionChecker = userPermissionChecker;
  }  

  /**
   * Utility method to see if the assignee can be assigned to own the object assigned.
   */
  public static boolean assigneeCanOwnObject(Key id, KeyableBean assignableOwner)
  {
    return assigneeCanOwnObject(id, RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner), assignableOwner);
  }
}
