/*
 * Implements the assignment operations of an Assignable entity, attached to it as an aspect. Each
 * public assign method follows the same order: validate inputs, set and check the assign
 * permission, call initializeAssignment, write group, user or queue fields, then call
 * concludeAssignment, and clear the permission in a finally block. Candidates come from selectors
 * obtained through the assignment engine, or from dynamic strategies that lock beans inside a
 * separate transaction. Picks are cached per token in a bidirectional map, alongside ordered lists
 * of state helpers, so a repeated call with the same token reuses the earlier pick.
 * handleAssignmentRollback and handleAssignmentCommit undo or discard those caches, and commit
 * uses the _assignmentMade flag that the field setters raise.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.assignment.AssignablePublicMethods;
import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.CaseOwnerSelector;
import com.elnovio.pl.domain.assignment.EntityCreatorSelector;
import com.elnovio.pl.domain.assignment.GroupTypeGroupSelector;
import com.elnovio.pl.domain.assignment.LocationSelector;
import com.elnovio.pl.domain.assignment.RetriableTransactionInNewSession;
import com.elnovio.pl.domain.assignment.RoundRobinFingerprintGroupSelector;
import com.elnovio.pl.domain.assignment.RoundRobinFingerprintUserSelector;
import com.elnovio.pl.domain.assignment.RoundRobinGroupSelector;
import com.elnovio.pl.domain.assignment.RoundRobinUserSelector;
import com.elnovio.pl.domain.assignment.UserRegionMatcher;
import com.elnovio.pl.domain.entity.EntityFingerprintBuilder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.PermissionAssignableCheck;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.util.AssignableUtil;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.Activity;
import entity.Address;
import entity.Assignable;
import entity.AssignableQueue;
import entity.AttributeBasedAssignmentCriteria;
import entity.Editable;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.RegionMatchCriteria;
import entity.User;
import entity.UserSearchCriteria;

import gw.api.assignment.AssignmentEngineUtil;
import gw.api.assignment.DynamicGroupAssignmentStrategy;
import gw.api.assignment.DynamicUserAssignmentStrategy;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.rules.ExecutionSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

import typekey.AssignmentStatus;
import typekey.GroupType;
import typekey.SystemPermissionType;
import typekey.VacationStatusType;

/*
 * Assignment behaviour of Assignable entities, attached to them as an aspect.
 */
public class AssignableImpl extends AspectBase implements 
  AssignableInternalMethods, PermissionAssignableCheck, AssignablePublicMethods {

  /**
   * Narrows the owner held by AspectBase to Assignable. Every method reads and writes the entity
   * through this cast, and the constructor only accepts an Assignable.
   */
  protected Assignable getOwner() {
    return (Assignable) super.getOwner();
  }  

  /**
   * Session attribute key. runningWithinAssignmentRules treats a non-null value under this key as
   * being inside assignment rules, and getCurrentAssignment returns the Assignable stored under
   * it.
   */
  public static final String ASSIGNMENT_ATTRIBUTE_NAME = "Assignment";

  /**
   * Raised by both group setters whatever their value, and by the user and queue setters only for
   * a non-null value. handleAssignmentCommit clears cached picks only when it is true, and
   * handleAssignmentRollback recomputes it from changed fields.
   */
  private boolean _assignmentMade;

  public AssignableImpl(Assignable owner) {
    super(owner);
  }

  /**
   * Prepare the entity for having its assignment fields reset. If we're in assignment rules,
   * only the session attributes of earlier assignments are cleared. However if we're running this
   * outside of assignment rules---e.g. in regular rules, we need to invoke 
   *    AssignmentResolver.prepareForAssignmentChange
   */
  public void initializeAssignment() {
    // Inside rules, only the two session attributes are dropped; "assignCaseOwner" is the one
    // assignToIssueOwner writes after a successful case-owner assignment. Outside rules, the
    // resolver prepares the bean instead.
    if (runningWithinAssignmentRules()) {
      ExecutionSession session = ExecutionSession.getCurrent();
      session.removeAttribute("assignCaseOwner");
      session.removeAttribute("assignManually");
    } 
    else 
    {
      PLDependencies.getAssignmentEngine().getAssignmentResolver().prepareForAssignmentChange(asKeyableBean(), getOwner());
    }
  }

  /**
   * Copy any new assignment back to the entity. 
   * Then, if we're running this outside of assignment rules---e.g. in regular rules, we need to invoke
   *    AssignmentResolver.finishAssignment
   */
  public void concludeAssignment() {
    // The fields are rewritten before the resolver runs, so setAssigned and finishAssignment, when
    // they run outside rules, see the values just written.
    copyAssignmentBackToAssignable();
    invokeFinishAssignmentIfOutsideEngine();
  }
  
  /**
   * Each field is set to the value its getter returns just before, so the stored values do not
   * change. The date and status are read through the public owner getters; the other seven values
   * are read through the internal view.
   */
  protected void copyAssignmentBackToAssignable() {
    // Write each assignment field back through its setter.
    InternalMethods.asAssignableInternal(getOwner()).setAssignedByUserID(InternalMethods.asAssignableInternal(getOwner()).getAssignedByUserID());
    InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(InternalMethods.asAssignableInternal(getOwner()).getAssignedUserID());
    InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(InternalMethods.asAssignableInternal(getOwner()).getAssignedGroupID());
    InternalMethods.asAssignableInternal(getOwner()).setAssignedQueueID(InternalMethods.asAssignableInternal(getOwner()).getAssignedQueueID());
    InternalMethods.asAssignableInternal(getOwner()).setAssignmentDate(getOwner().getAssignmentDate());
    InternalMethods.asAssignableInternal(getOwner()).setAssignmentStatus(getOwner().getAssignmentStatus());
    InternalMethods.asAssignableInternal(getOwner()).setPreviousUserID(InternalMethods.asAssignableInternal(getOwner()).getPreviousUserID());
    InternalMethods.asAssignableInternal(getOwner()).setPreviousGroupID(InternalMethods.asAssignableInternal(getOwner()).getPreviousGroupID());
    InternalMethods.asAssignableInternal(getOwner()).setPreviousQueueID(InternalMethods.asAssignableInternal(getOwner()).getPreviousQueueID());
  }

  protected void invokeFinishAssignmentIfOutsideEngine() {
    // Inside assignment rules this returns at once. Only outside them is the bean marked assigned
    // and the assignment finished with the current user's ID.
    if (runningWithinAssignmentRules()) return;
    AssignmentResolver assignmentResolver = PLDependencies.getAssignmentEngine().getAssignmentResolver();
    assignmentResolver.setAssigned(asKeyableBean(), getOwner());
    assignmentResolver.finishAssignment(asKeyableBean(), getOwner(), PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  protected boolean runningWithinAssignmentRules() {
    ExecutionSession es = ExecutionSession.getCurrent();
    // Both conditions are needed: with no current ExecutionSession, for example in code run
    // outside the rule engine, the answer is false instead of a null dereference.
    return es != null && es.getAttribute(ASSIGNMENT_ATTRIBUTE_NAME) != null;
  }

  /**
   * A non-null user first clears the assigned queue and raises _assignmentMade, which keeps user
   * and queue exclusive. A null only clears the user field and leaves the flag as it was. The
   * field is written through the dynamic property resolved for the owner's concrete type.
   */
  public void setAssignedUserID(Key value) {
    if (value != null) {
      getOwner().setAssignedQueue(null);
      _assignmentMade = true;
    }
    getOwner().setFieldValue(Assignable.ASSIGNEDUSER_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  /**
   * Same rule as setAssignedUserID, for a User bean instead of a key.
   */
  public void setAssignedUser(User value) {
    if (value != null) {
      getOwner().setAssignedQueue(null);
      _assignmentMade = true;
    }
    getOwner().setFieldValue(Assignable.ASSIGNEDUSER_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  /**
   * Mirror of the user setters: a non-null queue clears the assigned user and raises
   * _assignmentMade. A null only clears the queue field.
   */
  public void setAssignedQueueID(Key value) {
    if (value != null) {
      getOwner().setAssignedUser(null);
      _assignmentMade = true;
    }
    getOwner().setFieldValue(Assignable.ASSIGNEDQUEUE_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  public void setAssignedQueue(AssignableQueue value) {
    if (value != null) {
      getOwner().setAssignedUser(null);
      _assignmentMade = true;
    }
    getOwner().setFieldValue(Assignable.ASSIGNEDQUEUE_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  /**
   * Unlike the user and queue setters, both group setters raise _assignmentMade even for a null
   * value and leave the other assignment fields untouched.
   */
  public void setAssignedGroup(Group value) {
    _assignmentMade = true;
    getOwner().setFieldValue(Assignable.ASSIGNEDGROUP_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  public void setAssignedGroupID(Key value) {
    _assignmentMade = true;
    getOwner().setFieldValue(Assignable.ASSIGNEDGROUP_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  /**
   * Rejects a null or retired group or user, and a user lacking the permission to own this entity,
   * before any state is touched; every rejection returns false rather than throwing. Of the
   * methods shown, this is the only one that sets the status to assigned directly.
   */
  public boolean assign(Group group, User user) {
    if (!isGroupValid(group, "assign") || !isUserValid(user, "assign")) {
      debug("assign: User or Group was invalid, failed.", user, group);
      return false;
    }
    if (!hasPermissionToOwn(asKeyableBean(), user.getID())) {
      warn("assign: user does not have permission to own entity - ignoring.", user);
      return false;
    }
    // The permission check is paired with PermCheck.clear in the finally block, so the permission
    // context is cleared on both return and exception paths. The same pairing wraps every assign
    // method here.
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(group.getID());
      InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(user.getID());
      InternalMethods.asAssignableInternal(getOwner()).setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
      debug("assign: Assignment made.", user, group);
      concludeAssignment();
      return true;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Accepts only a valid queue and group, an owner that is an Activity, and a queue whose group
   * equals the given group (ObjectUtils.equals also treats two nulls as equal). Any failure
   * returns false without initializing the assignment.
   */
  public boolean assignActivityToQueue(AssignableQueue queue, Group group) {
    if (isAssignableQueueValid(queue, "assignActivityToQueue") && isGroupValid(group, "assignActivityToQueue")) {
      if (!(getOwner() instanceof Activity)) {
        warn("assignActivityToQueue called on an object that is not an Activity - ignoring");
        return false;
      }
      if (!ObjectUtils.equals(queue.getGroup(), group)) {
        warn("trying to assign a queue to a group that the queue does not belong to. Queue group: " + queue.getGroup().getName() + " Group: " + group.getName());
        return false;
      }
      PermCheck.setAndCheckAssign(getOwner());
      try {
        initializeAssignment();

        InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(group.getID());
        // The group is written first, then the queue through the owner's setter.
        getOwner().setAssignedQueue(queue);
        debug("assignActivityToQueue: Assigned to queue: " + getOwner().getAssignedQueue());
        concludeAssignment();
        return true;
      }
      finally {
        PermCheck.clear();
      }
    }
    debug("assignActivityToQueue: AssignableQueue or Group was invalid, failed.", queue, group);
    return false;

  }

  /**
   * Collects the keys of users matching the criteria in the group, and in its sub-groups when
   * flagged, then picks one by round robin. The criteria object is non-null after validation and
   * is passed as the round-robin source, so the fingerprint-based branch of
   * assignByRoundRobinFromSetOfUsers is the one taken.
   */
  public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups, Group group) {
    final String methodName = "assignByUserAttributes";
    if (!isAttributeBasedAssignmentCriteriaValid(attributeBasedAssignmentCriteria, methodName)) {
      debug(methodName + ": AttributeBasedAssignmentCriteria was invalid, failed.", attributeBasedAssignmentCriteria);
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      debug(methodName + ": proceeding with group includeSubGroups: " + includeSubGroups, group);

      Set<Key> usersMatchingCriteria = getUsersMatchingAttributeBasedAssignmentCriteria(attributeBasedAssignmentCriteria, group, includeSubGroups, methodName);
    
      boolean assigned = assignByRoundRobinFromSetOfUsers(usersMatchingCriteria, includeSubGroups, group, attributeBasedAssignmentCriteria);
      if (assigned) {
        debug(methodName + ": Assigned to user: " + getOwner().getAssignedUser() + ", group: " + getOwner().getAssignedGroup());
        // concludeAssignment runs only on success; on failure the resolver is not asked to finish
        // the assignment.
        concludeAssignment();
      } else {
        debug(methodName + ": Assignment failed, no user found");
      }
      return assigned;
    }
    finally {
      PermCheck.clear();
    }
  }
  
  /**
   * Writes only the group; the assigned user is not changed by this method.
   */
  public boolean assignGroup(Group group) {
    if (!isGroupValid(group, "assignGroup")) {
      debug("assignGroup: Group was invalid, failed.", group);
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(group.getID());
      debug("assignGroup: Assignment made.", group);
      concludeAssignment();
      return true;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * A null address is rejected before the permission is checked, so that early return needs no
   * clear. A null group is allowed and passed to the selector as a null group ID.
   */
  public boolean assignGroupByLocation(final GroupType groupType, Address address, boolean directChildrenOnly, final Group group) {
    if (address == null) {
      warn("assignGroupByLocation called with a null address; no assignment performed");
      return false;
    }

    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      Key currentGroupID = group == null ? null : group.getID();  
      debug("assignGroupByLocation: Proceeding with groupType: " + groupType 
            + ", address: " + address
            + ", directChildrenOnly: " + directChildrenOnly
            + ", group: " + (currentGroupID == null ? "null" : 
                PLDependencies.getCommonDependencies().getEntitySource().loadBean(currentGroupID).getDisplayName()));

      Set <Key> groupResults = new HashSet<Key>();

      LocationSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getLocationSelector();
      // The selector fills groupResults as an out-parameter and returns the region criteria used
      // as the round-robin source. A null source makes assignByRoundRobinFromSetOfGroups fail even
      // when groups matched.
      RegionMatchCriteria roundRobinSource = selector.populateGroupSetByLocationAndReturnRegionMatchCriteria(groupType, address, currentGroupID, directChildrenOnly, groupResults);

      debugForLocationSelectorFindGroupAssignment(groupResults);

      boolean assigned = assignByRoundRobinFromSetOfGroups(groupResults, roundRobinSource);
      if (assigned) {
        debug("assignGroupByLocation: Assignment made to ", getOwner().getAssignedGroup());
        concludeAssignment(); 
        return true;
      } else {
        debug("assignGroupByLocation: Assignment failed, no group found");
        return false;
      }
    }
    finally {
      PermCheck.clear();
    }
  }
   
  /**
   * A null group falls back to the root group for the current user. The cache token is built from
   * that group's ID, the group type and the sub-group flag, so a repeated call with the same three
   * inputs reuses the cached pick.
   */
  public boolean assignGroupByRoundRobin(GroupType groupType, boolean includeSubGroups, Group group) {
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      if (group == null) {
        group = PLDependencies.getGroupFinder().findRootGroupForCurrentUser();
      }
      debug("assignGroupByRoundRobin: Proceeding with group: " + group
            + ", includeSubGroups: " + includeSubGroups
            + ", groupType: " + groupType);
      boolean assigned = false;
      String tokenForRoundRobin = getTokenForRoundRobin(groupType, includeSubGroups, group);
      // Cache hit: the cached key is assigned without calling the selector again.
      if(_previousAssignments.containsKey(tokenForRoundRobin)){
        Key groupID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(tokenForRoundRobin)).getAssignedEntity();
        InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(groupID);
        assigned = true;
        debug("assignGroupByRoundRobin: group found in the previous assignments structure. tokenForRoundRobin: " + tokenForRoundRobin + ", ", loadGroup(groupID));
      }
      else{
        // Candidates come from getDescendentGroups, which queries the group's children, filtered
        // by type when one is given. An empty set skips the selector, and the method returns
        // false.
        Set<Key> groupIds = getDescendentGroups(groupType, includeSubGroups, group.getID());
        RoundRobinGroupSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinGroupSelector();
        if (!groupIds.isEmpty()) {
          Key groupID = selector.findGroupAssignment(group, groupType, groupIds, asKeyableBean(), includeSubGroups);
          if (groupID != null) {
            // Only a non-null pick is cached, and it is cached under the same token the lookup
            // used.
            addGroupAssignmentState(new RoundRobinStateHelper(groupID), tokenForRoundRobin);
            InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(groupID);
            assigned = true;
            debug("assignGroupByRoundRobin: adding group to the previous assignments structure. tokenForRoundRobin: " + tokenForRoundRobin + ", group: " + (groupID == null ? "null" : PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupID).getDisplayName()));
          }
        }
      }
      if (assigned) {
        debug("assignGroupByRoundRobin: Assigned to ", getOwner().getAssignedGroup());
        concludeAssignment();
        return true;
      } else {
        debug("assignGroupByRoundRobin: Assignment failed, no group found");
        return false;
      }
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * The strategy supplies candidate groups, the beans to lock and a cache token. On a cache miss,
   * a SystemServiceTransaction locks those beans in sorted key order in its own session bundle and
   * asks the strategy for a group. The pick is then loaded into the owner's bundle, cached with a
   * helper that can roll it back, and assigned with the user cleared.
   */
  public boolean assignGroupDynamically(final DynamicGroupAssignmentStrategy dynamicGroupAssignmentStrategy, final Group group, final boolean includeSubGroups) {
    if (!isDynamicGroupAssignmentStrategyValid(dynamicGroupAssignmentStrategy, "assignGroupDynamically")) {
      debug("assignGroupDynamically: DynamicGroupAssignmentStrategy was invalid, failed.", dynamicGroupAssignmentStrategy);
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      // One-element holder: the anonymous runnable can capture only final locals, so it passes the
      // picked key out through this array.
      final Key[] keyObj = new Key[1];
      final Assignable assignable = getOwner();
      final Set<Group> candidateGroups = dynamicGroupAssignmentStrategy.getCandidateGroups(assignable, group, includeSubGroups);
      final Set<KeyableBean> groupsToBeLocked = dynamicGroupAssignmentStrategy.getLocksForAssignable(assignable, candidateGroups);
      final Group assignedGroup;
      final Object token = dynamicGroupAssignmentStrategy.getAssignmentToken(assignable);
      if(_previousAssignments.containsKey(token)){
        Group cachedAssignedGroup = (Group) ((AssignmentStateHelper)_previousAssignments.get(token)).getAssignedEntity();
        // The cached Group is reloaded by ID into the owner's bundle rather than reused as the
        // bean held in the cache.
        assignedGroup = (Group) getOwner().getBundle().loadBean(cachedAssignedGroup.getID());
        debug("assignGroupDynamically: group found in the previous assignments structure. token: " + token + ", group: " + group);
      }
      else{
        try {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable(){
              public void run() throws Exception{
                EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
                Set<KeyableBean> locksInBundle = acquireConcurrentReadLockOnBeans(groupsToBeLocked, bundle);
                keyObj[0] = dynamicGroupAssignmentStrategy.findGroupToAssign(assignable, candidateGroups, locksInBundle).getID();
              }
          }));
        } catch (TransactionException e) {
          // The TransactionException is logged and not rethrown. Execution continues with whatever
          // key the runnable stored, which is null if it did not reach the assignment.
          error("Error occurred when trying to lock the entities", e);
        }
        // The pick is loaded into the owner's bundle rather than reusing the bean from the
        // transaction's bundle.
        assignedGroup = (Group) getOwner().getBundle().loadBean(keyObj[0]);
        if (assignedGroup != null) {
          // The helper captures the group and strategy, so a later rollback or commit can call the
          // strategy's rollbackAssignment for this pick. It is cached under the strategy's token.
          addGroupAssignmentState(new AssignmentStateHelper(){
            public Object getAssignedEntity() {
              return assignedGroup;
            }
            public boolean rollbackAssignment() {
              return dynamicGroupAssignmentStrategy.rollbackAssignment(assignable, assignedGroup);
            }
          }, token);
          debug("assignGroupDynamically: adding group to the previous assignments structure. token: " + token + ", group: " +  (group == null ? "null" : group));
        }
      }
      boolean assigned = assignedGroup != null;
      if (assigned) {
        // A dynamic group assignment leaves no user assigned.
        getOwner().setAssignedGroup(assignedGroup);
        getOwner().setAssignedUser(null);
        debug("assignGroupDynamically: Assigned group: " + (group == null ? "null" : group));
        concludeAssignment();
      } else {
        debug("assignGroupDynamically: Assignment failed, no group found");
      }
      return assigned;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Resolves a default group in three steps: the execution session's default group, then the root
   * group from getRootGroupFromES, then the root group for the current user. It then delegates
   * through the owner to the two-argument overload, which performs the assignment.
   */
  public boolean assignToCreator(final Editable sourceEntity) {
    if (!isEntityValid(sourceEntity, "assignToCreator")) {
      debug("assignToCreator: sourceEntity was invalid, failed.", sourceEntity);
      return false;
    }
    Group currentGroup = AssignmentEngineUtil.getDefaultGroupFromExecutionSession();
    if (currentGroup == null) {
      debug("assignToCreator: No current group found; using the root group.");
      currentGroup = getRootGroupFromES();
      if (currentGroup == null) {
        currentGroup = PLDependencies.getGroupFinder().findRootGroup(PLDependencies.getCommonDependencies().getCurrentUser());
      }
    }

    return getOwner().assignToCreator(sourceEntity, currentGroup);
  }
  
  /**
   * The case-owner selector writes the assignment fields itself. An IllegalAssignmentException
   * from it means the owner lacks permission, and turns into false.
   */
  public boolean assignToIssueOwner() {
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      try {
        CaseOwnerSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getCaseOwnerSelector();
        boolean assigned = selector.assignToCaseOwner(asKeyableBean(), getOwner());
  
        if (assigned) {
          ExecutionSession session = ExecutionSession.getCurrent();
          if (session != null) {
            // Records the resulting status in the session; initializeAssignment removes this
            // attribute again the next time it runs inside rules.
            session.setAttribute("assignCaseOwner", getOwner().getAssignmentStatus());
          }
          debug("assignToIssueOwner: Assignment made to ", getOwner().getAssignedUser(), getOwner().getAssignedGroup());
          concludeAssignment();
        } else {
          debug("assignToIssueOwner: Assignment failed! Is there an issue owner?");
        }
        return assigned;
      } 
      catch (IllegalAssignmentException e) {
        warn("assignToIssueOwner: Issue owner does not have permission to own entity - ignoring.");
        return false;
      }
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * The user must be valid, allowed to own the entity, and have a default assignment group. These
   * checks run before the permission context is set, so their early returns need no clear.
   */
  public boolean assignUserAndDefaultGroup(final User user) {

    if (!isUserValid(user, "assignUserAndDefaultGroup")) {
      debug("assignUserAndDefaultGroup: User was invalid, failed. ", user);
      return false;
    }
    if (!hasPermissionToOwn(asKeyableBean(), user.getID())) {
      warn("assignUserAndDefaultGroup: user does not have permission to own entity - ignoring.", user);
      return false;
    }
    final Key groupid = InternalMethods.asUserInternal(user).getDefaultAssignmentGroupID();
    if (groupid == null) {
      warn("assignUserAndDefaultGroup: User does not have a default group - ignoring", user);
      return false;
    }

    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(groupid);
      InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(user.getID());
      debug("assignUserAndDefaultGroup: Assignment made.", user, loadGroup(groupid));
      concludeAssignment();
      return true;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Delegates with proximity search and its fallback off, and with no restriction on which users
   * may be chosen.
   */
  public boolean assignUserByLocation(Address address, boolean includeSubGroups, Group group) {
    return assignUserByLocationInternal(address, includeSubGroups, false, false, null, group);
  }

  /**
   * The attribute-matched user keys are computed before assignUserByLocationInternal sets the
   * permission and initializes the assignment. They only restrict the location matches; the
   * round-robin source used later is the region criteria, not these attribute criteria. Log
   * messages use the name "assignByUserAttributes".
   */
  public boolean assignUserByLocationAndAttributes(Address address, AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups, Group group) {
    final String methodName = "assignByUserAttributes";
    if (!isAttributeBasedAssignmentCriteriaValid(attributeBasedAssignmentCriteria, methodName)) {
      debug(methodName + ": AttributeBasedAssignmentCriteria was invalid, failed.", attributeBasedAssignmentCriteria);
      return false;
    }
    debug("assignUserByLocationAndAttributes: proceeding with group: " + group + ", includeSubGroups: " + includeSubGroups);

    Set<Key> usersMatchingCriteria = getUsersMatchingAttributeBasedAssignmentCriteria(attributeBasedAssignmentCriteria, group, includeSubGroups, "assignUserByLocationAndAttributes");
    return assignUserByLocationInternal(address, includeSubGroups, false, false, usersMatchingCriteria, group);
  }

  /**
   * The token is the group ID string, or "null" for a null group, followed by "IncludeSubGroups"
   * when that flag is set. A null group is passed to the selector as a null group ID.
   */
  public boolean assignUserByRoundRobin(boolean includeSubGroups, Group group) {
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      debug("assignUserByRoundRobin: Called with group: includeSubGroups: " + includeSubGroups, group);
      String token = getTokenForRoundRobin(includeSubGroups, group);
      Key userID = null;
      if(_previousAssignments.containsKey(token)){
        userID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(token)).getAssignedEntity();
        debug("assignUserByRoundRobin: user found in the previous assignments structure. token: " + token + ", ", (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID));
      }
      else{
        debug("assignUserByRoundRobin: Did not find previous assignment");
        RoundRobinUserSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinUserSelector();
        // Only a non-null pick is cached, so a failed lookup is retried on the next call with the
        // same token.
        userID = selector.findUserAssignment(group == null ? null : group.getID(), asKeyableBean(), includeSubGroups);
        if(userID != null){
          addUserAssignmentState(new RoundRobinStateHelper(userID), token);
          debug("assignUserByRoundRobin: adding user to the previous assignments structure. token: " + token + ", ", (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID));
        }
      }
      if (userID != null) {
        // The group is chosen before the user is written. Given a user key, the private overload
        // picks the closest group under the given group that the user belongs to.
        getOwner().setAssignedGroup(getBestGroupForAssignedUser(group, userID));
        InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(userID);
        debug("assignUserByRoundRobin: Assigned.", getOwner().getAssignedUser(), getOwner().getAssignedGroup());
        concludeAssignment();
        return true;
      } else {
        debug("assignUserByRoundRobin: Assignment failed, no user found");
        return false;
      }
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Candidate users lacking the permission to own the entity are dropped before locks are
   * computed, and a null candidate set yields an empty filtered set. On a cache miss, the strategy
   * picks a GroupUser inside a transaction run once in a new session. The pick's user and group
   * are then assigned together.
   */
  public boolean assignUserDynamically(final DynamicUserAssignmentStrategy dynamicUserAssignmentStrategy, final Group group, final boolean includeSubGroups) {
    if (!isDynamicUserAssignmentStrategyValid(dynamicUserAssignmentStrategy, "assignUserDynamically")) {
      debug("assignUserDynamically: DynamicUserAssignmentStrategy was invalid, failed.", dynamicUserAssignmentStrategy);
      return false;
    }

    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      final Key[] keyObj = new Key[1];
      final Assignable assignable = getOwner();
      Set candidateUsers = dynamicUserAssignmentStrategy.getCandidateUsers(assignable, group, includeSubGroups);
      Iterator candidateIterator = candidateUsers == null ? null : candidateUsers.iterator();
      final HashSet<User> filteredCandidates = new HashSet<User>();
      while (candidateIterator != null && candidateIterator.hasNext()) {
        User userBase = (User) candidateIterator.next();
        // Uses the owner's bean view for the check, the same entity that asKeyableBean returns.
        if (hasPermissionToOwn(InternalMethods.asAssignableInternal(assignable).asKeyableBean(), userBase.getID())) {
          filteredCandidates.add(userBase);
        } else {
          debug("assignUserDynamically: candidate user does not have sufficient permissions. User will be ignored: " + userBase);
        }
      }
      final Set<KeyableBean> usersToBeLocked = dynamicUserAssignmentStrategy.getLocksForAssignable(assignable, filteredCandidates);
      final Object token = dynamicUserAssignmentStrategy.getAssignmentToken(assignable);
      GroupUser assignedGroupUser = null;
      if(_previousAssignments.containsKey(token)){
        GroupUser cachedAssignedGroupUser = (GroupUser) ((AssignmentStateHelper)_previousAssignments.get(token)).getAssignedEntity();
        assignedGroupUser = (GroupUser)getOwner().getBundle().loadBean(cachedAssignedGroupUser.getID());
        debug("assignUserDynamically: user found in the previous assignments structure. token: " + token + ", user: " + 
            (assignedGroupUser == null ? "(NULL)" : assignedGroupUser.getUser()));
      }
      else{
        // Executed once in a new session. The runnable loads and locks the beans in that session's
        // bundle before asking the strategy, and passes the pick out through keyObj.
        new RetriableTransactionInNewSession().executeOnce(new SystemServiceTransaction(new GWRunnable(){
            public void run() throws Exception{
              EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
              Set<KeyableBean> locksInBundle = acquireConcurrentReadLockOnBeans(usersToBeLocked, bundle);
              GroupUser groupUser = dynamicUserAssignmentStrategy.findUserToAssign(assignable, filteredCandidates, locksInBundle);
              // The returned pick is checked again against the permission, and a pick whose user
              // lacks it is discarded, leaving null.
              if (groupUser != null && !hasPermissionToOwn(InternalMethods.asAssignableInternal(assignable).asKeyableBean(), InternalMethods.asGroupUserInternal(groupUser).getUserID())) {
                warn("assignUserDynamically: user does not have permission to own entity - ignoring.", groupUser.getUser());
                groupUser = null;
              }
              keyObj[0] = groupUser == null ? null : groupUser.getID();
            }
        }));
        // A null key yields a null GroupUser without calling loadBean; otherwise the pick is
        // loaded into the owner's bundle.
        assignedGroupUser = keyObj[0] == null ? null : (GroupUser) getOwner().getBundle().loadBean(keyObj[0]);
      }
      // Final copy, needed because the anonymous helper below captures it.
      final GroupUser assignedGroupUserFinal = assignedGroupUser;
      boolean assigned = assignedGroupUser != null;
      if (assigned) {
        // Only a fresh pick adds a helper. On a cache hit the helper already stored for the
        // token stays the only one.
        if (!_previousAssignments.containsKey(token)) {
          addUserAssignmentState(new AssignmentStateHelper(){
            public Object getAssignedEntity() {
              return assignedGroupUserFinal;
            }
            public boolean rollbackAssignment() {
              return dynamicUserAssignmentStrategy.rollbackAssignment(assignable, assignedGroupUserFinal);
            }
          }, token);
          debug("assignUserDynamically: adding user to the previous assignments structure. token: " + token, assignedGroupUser == null ? null : assignedGroupUser.getUser());
        }
        // Group and user both come from the same GroupUser, so the user is assigned in the group
        // through which it was picked.
        getOwner().setAssignedGroup(assignedGroupUser.getGroup());
        getOwner().setAssignedUser(assignedGroupUser.getUser());
        debug("assignUserDynamically: Assigned user: " + assignedGroupUser.getUser() + ", group: " + assignedGroupUser.getGroup());
        concludeAssignment();
      } else {
        debug("assignUserDynamically: Assignment failed, no user found");
      }
      return assigned;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Refused inside assignment rules, because the engine's autoAssign runs the rule engine;
   * otherwise it returns the engine's result under the assign permission.
   */
  public boolean autoAssign() {
    if (runningWithinAssignmentRules()) {
      error("autoAssign() called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine.");
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try {
      return PLDependencies.getAssignmentEngine().autoAssign(getOwner());
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Null group or user arguments are passed to the engine as null keys. Like the no-argument form,
   * this is refused inside assignment rules.
   */
  public boolean autoAssign(Group group, User user) {
    if(runningWithinAssignmentRules()){
      error("assign(Key, Key) called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine. Use assign(Group, User)");
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try{
      Key groupID = group == null ? null : group.getID();
      Key userID = user == null ? null : user.getID();
      return PLDependencies.getAssignmentEngine().autoAssign(getOwner(), groupID, userID);
    }
    finally{
      PermCheck.clear();
    }
  }
  
  /**
   * Walks up the parent chain from group, counting steps until it reaches current. For example, if
   * group G has parent P and P has parent current, the walk counts G to P (1) and P to current
   * (2), giving 2. A group equal to current gives 0. A chain that ends in null without meeting
   * current gives Integer.MAX_VALUE.
   */
  private static int getDistanceFromCurrent(Group current, Group group) {
    int distance = 0;
    while (!ObjectUtils.equals(group, current) && (group != null)) {
      distance++;
      group = group.getParent();
    }
    return ObjectUtils.equals(group, current) ? distance : Integer.MAX_VALUE;
  }
  
  /**
   *
   * Get the best group for a user.
   * Tests whether the assigned user is a member of the current group,
   * or of one of its descendants.
   *
   */
  public static Group getBestGroupForAssignedUser(Group current, User user) {
    // Candidates are every child group of current plus current itself, and current must be
    // non-null. Among groups the user belongs to, the smallest distance from current wins; ties
    // keep whichever the HashSet yields first. The initial MIN_VALUE is never compared, because
    // the first member found is always taken. A user in no candidate group gets current itself.
    Group bestMatch = null;
    int bestDistanceFromCurrent  = Integer.MIN_VALUE;
    Collection<Group> subGroups = PLDependencies.getGroupFinder().findAllChildGroups(current.getID());
    Set<Group> possibleGroups = new HashSet<Group>(subGroups);
    possibleGroups.add(current);
    for (Group group : possibleGroups) {
      if (group.isMember(user.getID())) {
        int distanceFromCurrent = getDistanceFromCurrent(current, group);
        if (bestMatch == null || distanceFromCurrent < bestDistanceFromCurrent) {
          bestMatch = group;
          bestDistanceFromCurrent = distanceFromCurrent;
        }
      }
    }
    return bestMatch != null ? bestMatch : current;
  }
  
  /**
   * Builds an array one longer than the child list: child IDs first, then groupID in the last
   * slot. For example, children A and B give [A, B, groupID].
   */
  private static Key [] getSubGroupIds(Key groupID){
    Collection subGroups = PLDependencies.getGroupFinder().findAllChildGroups(groupID);
    Key [] result = new Key[subGroups.size() + 1];
    int pos = 0;
    for(Object subGroup : subGroups){
      result[pos++] = ((Group)subGroup).getID();
    }
    result[pos] = groupID;
    return result;
  }
  
  /**
   * A null group, or a group with a null ID, gives an empty array. Otherwise the result is the
   * group plus all its children when includeSubGroups is set, or the group alone when it is not.
   */
  private static Key [] getGroups(boolean includeSubGroups, Group group) {
    Key [] groupIds;
    Key groupID = null;
    if (group != null) groupID = group.getID();
    if (groupID == null) {
      groupIds = new Key [0];
    } else if (includeSubGroups) {
      groupIds = getSubGroupIds(groupID);
    } else {
      groupIds = new Key [] { groupID };
    }
    return groupIds;
  }

  /**
   * Chooses among four finder queries by the sub-group flag and whether a type is given: all child
   * groups, descendants of a type, children by parent ID, or IDs by parent and type. The last
   * query already yields keys. Unlike getSubGroupIds, this never adds groupID itself.
   */
  private static Set<Key> getDescendentGroups(GroupType groupType, boolean includeSubGroups, Key groupID) {
    Set<Key> groupIds = new HashSet<Key>();
    if (includeSubGroups) {
      Collection<Group> groups;
      if (groupType == null) {
        groups = PLDependencies.getGroupFinder().findAllChildGroups(groupID);
        for (Group group : groups) {
          groupIds.add(group.getID());
        }
      } else {
        groups = PLDependencies.getGroupFinder().findDescendantsByParentAndGroupType(groupID, groupType);
        for (Group group : groups) {
          groupIds.add(group.getID());
        }
      }
    } else {
      if (groupType == null) {
        IQueryBeanResult qp = PLDependencies.getGroupFinder().findByParentId(groupID);
        for (Iterator iterator = qp.iterator(); iterator.hasNext();) {
          Group group = (Group) iterator.next();
          groupIds.add(group.getID());
        }
      } else {
        for (Iterator iterator = PLDependencies.getGroupFinder().findIdsByParentAndGroupType(groupID, groupType); iterator.hasNext();) {
          groupIds.add((Key) iterator.next());
        }
      }
    }
    return groupIds;
  }

  /**
   * A null user key returns the group unchanged, and a non-null group defers to the public
   * overload. With no group, the user's first GroupUser in array order supplies the group, or null
   * if the user belongs to none.
   */
  private static Group getBestGroupForAssignedUser(Group group, Key userId) {
    if (userId == null) return group;
    User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userId);
    if (group != null) {
      return getBestGroupForAssignedUser(group, user);
    }
    else if (user.getGroupUsers().length > 0) {
      return user.getGroupUsers()[0].getGroup();
    }
    return null;
  }

  /**
   * Searches users by the criteria's attribute list, restricted to the IDs from getGroups, and
   * collects only their keys. Duplicate keys collapse in the set.
   */
  public static Set<Key> getUsersMatchingAttributeBasedAssignmentCriteria(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, Group group, boolean includeSubGroups, String callingMethodName) {
    Key[] groupIds = getGroups(includeSubGroups, group);
    IQueryBeanResult qp = PLDependencies.getUserFinder().findByUserAttributeCriteriaList(Arrays.asList(attributeBasedAssignmentCriteria.getAttributeCriteria()), groupIds);
    Set<Key> results = new HashSet<Key>();
    Iterator i = qp.keyIterator();
    while (i.hasNext()) {
      results.add((Key) i.next());
    }
    debugForGetUsersMatchingCriteria(results, callingMethodName);
    return results;
  }

  /**
   * Runs the criteria's proximity search over the chosen group IDs and required permissions. A cap
   * of zero or less means no limit; otherwise collection stops at cap distinct keys. For example,
   * cap 3 over five matching users gives three keys. A RuntimeException is logged and yields an
   * empty set.
   */
  public Set<Key> getUsersMatchingUserSearchCriteria(final UserSearchCriteria usc,
                                                           SystemPermissionType[] requiredPermissions,
                                                           int cap,
                                                           boolean includeSubGroups,
                                                           final Group group) {
    try {
      Key[] groupIds = getGroups(includeSubGroups, group);
  
      IQueryBeanResult userQueryProcessor = usc.performSearchByProximityForAssignmentCandidateUsers(groupIds, requiredPermissions);
  
      Iterator iterator = userQueryProcessor.iterator();
      if(!iterator.hasNext()) {
        debug("getUsersMatchingAttributeBasedAssignmentCriteria: Didn't find any match");
        // No match returns the immutable empty set; only the non-empty result is a mutable
        // HashSet.
        return Collections.emptySet();
      }
      Set<Key> results = new HashSet<Key>();
      // The cap is tested against the set size, so a user returned twice does not use up a slot.
      while (iterator.hasNext() && (cap <= 0 || results.size() < cap)) {
        User user = (User) iterator.next();
        results.add(user.getID());
      }
      debug("Found users " + results.size());
      for (Key userId : results) {
        debugForUser("->", userId);
      }
      return results;
    } catch (RuntimeException e) {
      error("Couldn't assign by User Search Criteria: " + e.getMessage(), e);
      return Collections.emptySet();
    }

  }

  /**
   * This method will attempt to assign using round robin from the set of userIDs passed in. If sourceForMatches is not null,
   * fingerprint-based round-robin will be used. Otherwise, group-based round-robin is used.
   */
  public boolean assignByRoundRobinFromSetOfUsers(Set<Key> matches, boolean includeSubGroups, Group group, Bean sourceForMatches) {
    // Does not initialize or conclude the assignment itself; its callers do that. An empty matches
    // set goes straight to the warning and returns false.
    Key userID;
    if (matches.size() > 0) {
      if (sourceForMatches == null) {
        debug("assignByRoundRobinFromSetOfUsers: No 'source' bean specified, proceeding with group-based round robin, group: " + group);
        // This branch calls group.getID(), so it needs a non-null group. The token also appends
        // every key in the set's iteration order.
        String token = getTokenForRoundRobin(matches, includeSubGroups, group);
        if(_previousAssignments.containsKey(token)){
          userID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(token)).getAssignedEntity();
          debug("assignByRoundRobinFromSetOfUsers: user found in the previous assignments structure. token: " + token, loadUser(userID));
        }
        else{
          RoundRobinUserSelector rrus = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinUserSelector();
          // The selector gets a copy of matches, so the caller's set is not shared with it.
          userID = rrus.findUserAssignment(group, new HashSet(matches), asKeyableBean(), includeSubGroups);
          if (userID != null) {
            addUserAssignmentState(new RoundRobinStateHelper(userID), token);
            debug("assignByRoundRobinFromSetOfUsers: adding user to the previous assignments structure. token: " + token, loadUser(userID));
          }
        }
      } else {
        debug("assignByRoundRobinFromSetOfUsers: 'Source' bean is: " + sourceForMatches.getDisplayName() + ", proceeding with fingerprint-based round-robin");
        // The fingerprint comes from the source bean and the group, and serves both as the cache
        // key and as the selector input.
        String fingerprint = new EntityFingerprintBuilder(sourceForMatches, group).getFingerprint();
        if(_previousAssignments.containsKey(fingerprint)){
          userID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(fingerprint)).getAssignedEntity();
          debug("assignByRoundRobinFromSetOfUsers: user found in the previous assignments structure. fingerprint: " + fingerprint, loadUser(userID));
        }
        else{
          RoundRobinFingerprintUserSelector rrus = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinFingerprintUserSelector();
          userID = rrus.findUserAssignment(fingerprint, new HashSet<Key>(matches), asKeyableBean());
          if (userID != null) {
            addUserAssignmentState(new RoundRobinStateHelper(userID), fingerprint);
            debug("assignByRoundRobinFromSetOfUsers: adding user to the previous assignments structure. fingerprint: " + fingerprint, loadUser(userID));
          }
        }
      }
      if (userID != null) {
        // On success the group is set before the user, as in the other round-robin paths, and the
        // method returns true without concluding.
        getOwner().setAssignedGroup(getBestGroupForAssignedUser(group, userID));
        InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(userID);
        debug("assignByRoundRobinFromSetOfUsers: Assigned ", getOwner().getAssignedUser(), getOwner().getAssignedGroup());
        return true;
      }
    }
    warn("No users matched the criteria.  No assignment made");
    return false; 
  }
  
  /**
   * This method will attempt to assign using round robin from the set of groupIDs passed in.
   * A single matching group is assigned directly; several are chosen by fingerprint-based round-robin.
   * Without a sourceForMatches no assignment is made.
   */
  protected boolean assignByRoundRobinFromSetOfGroups(Set<Key> groupIDs, Bean sourceForMatches) {
    // The null-source check comes first, so even a single matching group fails without a source.
    // With exactly one group, that group is taken directly, without a fingerprint, cache lookup or
    // caching.
    Key groupID;
    if (sourceForMatches == null) {
      debug("assignByRoundRobinFromSetOfGroups: No 'source' bean specified, assignment fails");
      return false;
    }
    if (groupIDs.size() > 0) {
      if (groupIDs.size() == 1) {
        groupID = groupIDs.iterator().next();
        debug("assignByRoundRobinFromSetOfGroups: Exactly one matching group found: ", loadGroup(groupID));
      } else {
        // For groups, the fingerprint is built without a group, unlike the user variant.
        String fingerprint = new EntityFingerprintBuilder(sourceForMatches, null).getFingerprint();
        if(_previousAssignments.containsKey(fingerprint)){
          groupID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(fingerprint)).getAssignedEntity();
          debug("assignByRoundRobinFromSetOfGroups: group found in the previous assignments structure. fingerprint: " + fingerprint, loadGroup(groupID));
        }
        else{
          debug("assignByRoundRobinFromSetOfGroups: group NOT found in the previous assignments structure. fingerprint: " + fingerprint);
          RoundRobinFingerprintGroupSelector rrus = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinFingerprintGroupSelector();
          groupID = rrus.findGroupAssignment(fingerprint, new HashSet<Key>(groupIDs), asKeyableBean());
          if(groupID != null) {
            addGroupAssignmentState(new RoundRobinStateHelper(groupID), fingerprint);
            debug("assignByRoundRobinFromSetOfGroups: adding group to the previous assignments structure. fingerprint: " + fingerprint, loadGroup(groupID));
          }
        }
      }
      if (groupID != null) {
        InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(groupID);
        debug("assignByRoundRobinFromSetOfGroups: Assigned group: " + getOwner().getAssignedGroup());
        return true;
      }
    }
    warn("No groupIDs matched the criteria.  No assignment made");
    return false; 
  }

  /**
   * Assigns a user based on location.
   * 
   * @param address - select users based on this address
   * @param includeSubGroups - include users from sub-groups of this group
   * @param isProximitySearch - whether to do a proximity based search
   * @param fallBackFailedProximitySearch - reported in the debug log
   * @param onlyTheseUsers - only consider these users when selecting from a list of matches
   * @param group - the group that the assigned user must be a member of
   */
  public boolean assignUserByLocationInternal(Address address, boolean includeSubGroups, boolean isProximitySearch, boolean fallBackFailedProximitySearch, final Set<Key> onlyTheseUsers, Group group) {
    // The group is validated first; populateUserSetByLocationAndGetRegionMatchCriteria later calls
    // group.getID() and relies on it being non-null.
    if (!isGroupValid(group, "assignUserByLocationInternal")) {
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      // No users: no assignment; one user (or no round-robin source): take it; otherwise round robin.
      Set <Key> userResults = new HashSet <Key> ();

      // showDistance only changes debug output: distances are logged only for a proximity search
      // with a geocoded address.
      final boolean showDistance = isProximitySearch && address != null && address.isSuccessfullyGeocoded();

      RegionMatchCriteria roundRobinSource = populateUserSetByLocationAndGetRegionMatchCriteria(address, group, includeSubGroups, isProximitySearch, onlyTheseUsers, userResults, showDistance, fallBackFailedProximitySearch);

      if (userResults.size() == 0) {
        debug("assignUserByLocationInternal: Assignment failed! No results left after filtering.");
        return false;
      }

      boolean assigned = false;
      if (userResults.size() == 1 || roundRobinSource == null) {
        // The first key comes from HashSet iteration, so with several users and no round-robin
        // source the chosen user depends on set order.
        Key userID = userResults.iterator().next();
        getOwner().setAssignedGroup(getBestGroupForAssignedUser(group, userID));
        InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(userID);
        debugForAssignUserByLocationInternal3(roundRobinSource, getOwner().getAssignedUser(), getOwner().getAssignedGroup());
        assigned = true;
      } else {
        // multiple users left after filtering: use round robin on the results
        debug("assignUserByLocationInternal: Proceeding with round-robin Number of matches found after filtering: " + userResults.size());
        // The region criteria become the fingerprint source, so this round robin is
        // fingerprint-based.
        assigned = assignByRoundRobinFromSetOfUsers(userResults, includeSubGroups, group, roundRobinSource);
      }
      if (assigned) {
        debug("assignUserByLocationInternal: Assigned ", getOwner().getAssignedUser(), getOwner().getAssignedGroup());
        concludeAssignment();
      } else {
        debug("assignUserByLocationInternal: Assignment failed!");
      }
      return assigned;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Fills userResults with the users matching the address that pass the filter,
   * and returns the region match criteria to use as round-robin source.
   */
  private RegionMatchCriteria populateUserSetByLocationAndGetRegionMatchCriteria(
      Address address,
      final Group group,
      boolean includeSubGroups, 
      boolean isProximitySearch, 
      final Set<Key> onlyTheseUsers, 
      Set<Key> userResults, 
      boolean showDistance, 
      boolean fallBackFailedProximitySearch) {
    // The debug helper dereferences the group, which assignUserByLocationInternal has already
    // checked for null.
    debugForAssignUserByLocationInternal1(address, includeSubGroups, isProximitySearch, fallBackFailedProximitySearch, onlyTheseUsers, group, showDistance);

    // Only accept listed, active users who can own the object
    LocationSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getLocationSelector();
    // The matcher receives the negation of includeSubGroups. In the filter, a null onlyTheseUsers
    // places no restriction, but a non-null empty set rejects every user, so the assignment then
    // fails.
    UserRegionMatcher userRegionMatcher = new UserRegionMatcher(group.getID(), !includeSubGroups, 
            new UserRegionMatcher.UserFilter() 
    {
      public boolean accept(User user) 
      {
        VacationStatusType status = user.getVacationStatus();
        return (onlyTheseUsers == null || onlyTheseUsers.contains(user.getID())) && 
          DynamicAssignmentUtilInternal.assigneeCanOwnObject(user.getID(), asKeyableBean()) &&
          !VacationStatusType.TC_INACTIVE.get().equals(status) &&
          user.getCredential().isActive();
      }
    });
    // The selector fills userResults as an out-parameter, with only users the filter accepted, and
    // returns the region criteria used as the round-robin source.
    RegionMatchCriteria roundRobinSource = selector.populateUserSetByLocationAndReturnRegionMatchCriteria(address, userRegionMatcher, isProximitySearch, userResults);
    debugForAssignUserByLocationInternal2(address, showDistance, userResults);
    return roundRobinSource;
  }

  /**
   * The token is the group ID string, or "null" for a null group, plus "IncludeSubGroups" when
   * flagged. For example, an ID printing as 42 with the flag set gives "42IncludeSubGroups".
   */
  private String getTokenForRoundRobin(boolean includeSubGroups, Group group) {
    String token;
    token = (group == null ? "null" : group.getID().toString()) + (includeSubGroups ? "IncludeSubGroups" : "");
    return token;
  }
  
  /**
   * Requires a non-null group. The type's string form is appended only when a type is given, then
   * the flag suffix. For example, ID 42, a type printing as T and the flag unset give "42T".
   */
  private String getTokenForRoundRobin(GroupType groupType, boolean includeSubGroups, Group group) {
    String token = group.getID().toString();
    token = groupType == null ? token : token + groupType;
    token = token + (includeSubGroups ? "IncludeSubGroups" : "");
    return token;
  }
  
  /**
   * Appends each key's string form, with no separator, in the set's iteration order. For example,
   * ID 42, flag unset and keys 7 and 9 give "4279" or "4297", depending on that order.
   */
  private String getTokenForRoundRobin(Set<Key> matches, boolean includeSubGroups, Group group) {
    String token;
    token = group.getID().toString() + (includeSubGroups ? "IncludeSubGroups" : "");
    for(Key key : matches){
      token = token + key.toString();
    }
    return token;
  }

  /**
   * The engine reports the missing permission, or null when none is missing. A missing permission
   * is logged with the loaded user and gives false.
   */
  private boolean hasPermissionToOwn(KeyableBean entity, Key userID) {
    PermissionKey neededPermission = PLDependencies.getAssignmentEngine().getMissingPermissionToOwn(entity, userID);
    if (neededPermission == null) {
      return true;
    }
    warn("User does not have permission required to own entity: " + entity.getIntrinsicType().getName(), loadUser(userID));
    return false;
  }

  /**
   * Load the beans needed for the assignment into the bundle and take a concurrent read lock on each.
   *
   * @param beansToBeLocked A list of beans/entities to be locked
   * @param bundle The bundle to load the beans into
   * @return Set of the locked beans as loaded in the bundle
   */
  private Set<KeyableBean> acquireConcurrentReadLockOnBeans(
      Collection<? extends KeyableBean> beansToBeLocked, Bundle bundle) {
    // A null collection gives an empty set. Otherwise each bean's key is collected, sorted, then
    // loaded into the bundle before a concurrent read lock is taken on it. Because the order is
    // fixed, two threads locking overlapping sets take the shared locks in the same order.
    // Collections.sort needs the keys to be mutually comparable.
    Set<KeyableBean> locksInBundle = new HashSet<KeyableBean>();
    if (beansToBeLocked != null) {
      List<Key> beanKeysOrderedForLocking = new ArrayList<Key>(beansToBeLocked.size());
      for (KeyableBean beanToLock : beansToBeLocked) {
        beanKeysOrderedForLocking.add(beanToLock.getID());
      }
      // lock in a consistent key order
      Collections.sort(beanKeysOrderedForLocking);
      for (Key beanKey : beanKeysOrderedForLocking) {
        debug(String.format("Thread [%s] Locking entity: %s#%d", Thread.currentThread().getName(), beanKey.getRootType(), beanKey.getValue()));
        KeyableBean bean = bundle.loadBean(beanKey);
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(beanKey, "dynamic assignment");
        locksInBundle.add(bean);
      }
    }
    return locksInBundle;
  }


  /**
   * Determine if a status indicates an assigned state
   *
   * @param oldStatus The status to test
   * @return <code>true</code> if the status value indicates an assigned state
   */
  private boolean isAssignedStatus(AssignmentStatus oldStatus) {
    // Both null and unassigned count as not assigned; every other status counts as assigned.
    return oldStatus != null && !AssignmentStatus.TC_UNASSIGNED.get().equals(oldStatus);
  }

  /**
   * Determine if any field declared on {@link Assignable} has changed on this entity.
   *
   * @return <code>true</code> if any such field was changed.
   */
  private boolean anyFieldChanged() {
    // Walks the explicit data-model properties declared on the Assignable type, looks up the
    // same-named property on the owner's concrete type, and reports the first one changed.
    IEntityType type = getOwner().getIntrinsicType();
    for (IEntityPropertyInfo property : EntityUtil.getExplicitDatamodelProperties(Assignable.TYPE.get())) {
      IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) type.getTypeInfo_Entity().getProperty(property.getName());
      if (getOwner().isFieldChanged(entityProperty)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Inside rules this reads the "rootGroupID" session attribute, which may be null. Outside rules
   * it uses the root group for the current user.
   */
  private Key getRootGroupIDFromES(){
    if(runningWithinAssignmentRules()){
      ExecutionSession session = ExecutionSession.getCurrent();
      return (Key)session.getAttribute("rootGroupID");
    }
    else{
      return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
    }
  }

  private Group getRootGroupFromES(){
    Key rootGroupID = getRootGroupIDFromES();
    // The key may be null when the session attribute is unset.
    return loadGroup(rootGroupID);
  }

  private static Group loadGroup(Key groupID){
    return (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupID);
  }

  private static User loadUser(Key userID){
    return (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID);
  }

  /**
   * Returns null when there is no current session, or when the session holds no value under the
   * attribute key.
   */
  public Assignable getCurrentAssignment() {
    ExecutionSession session = ExecutionSession.getCurrent();
    if (session != null) {
      return (Assignable) session.getAttribute(ASSIGNMENT_ATTRIBUTE_NAME);
    }
    return null;
  }

  public void handleAssignmentRollback() {
    if (_groupAssignmentStateHelpers.size() <= 0 && _userAssignmentStateHelpers.size() > 0) {
    }
    // Group helpers are rolled back before user helpers. Only a helper whose rollback reports true
    // is removed from the cache, by value through the BidiMap. RoundRobinStateHelper always
    // reports false, so round-robin picks stay cached and their tokens still hit.
    for (AssignmentStateHelper assignmentStateHelper : _groupAssignmentStateHelpers) {
      if (assignmentStateHelper.rollbackAssignment()) {
        _previousAssignments.removeValue(assignmentStateHelper);
      }
    }
    // Both helper lists are emptied even when some entries stay in the cache map.
    _groupAssignmentStateHelpers.clear();
    for (AssignmentStateHelper assignmentStateHelper : _userAssignmentStateHelpers) {
      if (assignmentStateHelper.rollbackAssignment()) {
        _previousAssignments.removeValue(assignmentStateHelper);
      }
    }
    _userAssignmentStateHelpers.clear();
    // After rollback, the flag reflects only whether the user, group or queue fields still differ
    // from their original values.
    _assignmentMade = getOwner().isFieldChanged(Assignable.ASSIGNEDUSER_DYNPROP.get(getOwner().getIntrinsicType())) 
      || getOwner().isFieldChanged(Assignable.ASSIGNEDGROUP_DYNPROP.get(getOwner().getIntrinsicType()))
      || getOwner().isFieldChanged(Assignable.ASSIGNEDQUEUE_DYNPROP.get(getOwner().getIntrinsicType()));
  }

  public void handleAssignmentCommit() {
    // With no assignment made, the caches are kept for a later attempt and only a debug note is
    // logged.
    if(!_assignmentMade){
      if(PLLoggerCategory.ASSIGNMENT.isDebugEnabled() 
          && (_groupAssignmentStateHelpers.size() > 0 || _userAssignmentStateHelpers.size() > 0))
       debug("handleAssignmentCommit: Commit done without assignment, so cached assignments _not_ cleared for: " + getOwner().getDisplayName());
      return;
    }
    if(_groupAssignmentStateHelpers.size() > 0 || _userAssignmentStateHelpers.size() > 0){
      debug("handleAssignmentCommit: Clearing out cached assignments for: " + getOwner().getDisplayName());
    }
    // Every helper except the last one added is rolled back. For example, three group helpers roll
    // back indexes 0 and 1 and keep 2; one helper rolls back none. An empty list gives the bound
    // -1, so the loop does not run.
    for (int i = 0; i < _groupAssignmentStateHelpers.size() - 1; i++) { // -1 because we don't rollback the most recent assignment
      AssignmentStateHelper assignmentStateHelper = _groupAssignmentStateHelpers.get(i);
      assignmentStateHelper.rollbackAssignment();
    }

    for (int i = 0; i < _userAssignmentStateHelpers.size() - 1; i++) { // -1 because we don't rollback the most recent assignment
      AssignmentStateHelper assignmentStateHelper = _userAssignmentStateHelpers.get(i);
      assignmentStateHelper.rollbackAssignment();
    }

    _assignmentMade = false;
    // clear out the cached assignment state
    _groupAssignmentStateHelpers.clear();
    _userAssignmentStateHelpers.clear();
    // Once all three containers are cleared, the next call with any token makes a fresh pick.
    _previousAssignments.clear();
  }

  public boolean isAssignedToUser(Key userId) {
    // Delegates to AssignableUtil with the current status, the assigned user key and the user key
    // asked about.
    return AssignableUtil.isAssignedToUser(getOwner().getAssignmentStatus(), InternalMethods.asAssignableInternal(getOwner()).getAssignedUserID(), userId);
  }

  public void finishAssignment() {
  }

  public void copyPreviousAssignments(Assignable source) {
    // Copies the source's lists and map into new containers, so later additions on this entity do
    // not change the source's containers. The helpers themselves are the same objects.
    _groupAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>(InternalMethods.asAssignableInternal(source).getGroupAssignmentStateHelpers());
    _userAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>(InternalMethods.asAssignableInternal(source).getUserAssignmentStateHelpers());
    _previousAssignments = new DualHashBidiMap(InternalMethods.asAssignableInternal(source).getPreviousAssignments());
  }

  /**
   * Returns the live list, not a copy; copyPreviousAssignments relies on this to read another
   * entity's helpers.
   */
  public List<AssignmentStateHelper> getGroupAssignmentStateHelpers() {
    return _groupAssignmentStateHelpers;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<AssignmentStateHelper> getUserAssignmentStateHelpers() {
    return _userAssignmentStateHelpers;
  }

  /**
   * Returns the live map, not a copy.
   */
  public BidiMap getPreviousAssignments() {
    return _previousAssignments;
  }

  public List<EventDescriptor> generateAssignmentEvents() {
    String event = null;
    // Compares the status held before changes with the current one, and emits at most one event.
    AssignmentStatus oldStatus = (AssignmentStatus) getOwner().getOriginalValue(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getOwner().getIntrinsicType()));
    // Not assigned now but assigned before gives "AssignmentRemoved"; not assigned either time
    // gives nothing. Assigned now but not before gives "AssignmentAdded". Assigned both times
    // gives "AssignmentChanged" only if some Assignable field changed.
    if (!isAssignedStatus(getOwner().getAssignmentStatus())) {
      if (isAssignedStatus(oldStatus)) {
        event = "AssignmentRemoved";
      }
    } else {
      if (!isAssignedStatus(oldStatus)) {
        event = "AssignmentAdded";
      } else if (anyFieldChanged()) {
        event = "AssignmentChanged";
      }
    }

    return event == null ? Collections.<EventDescriptor> emptyList() : Collections.singletonList(new EventDescriptor(event, asKeyableBean()));
  }

  /**
   * Helpers in the order their picks were made; handleAssignmentCommit keeps only the last entry
   * of each list.
   */
  private List<AssignmentStateHelper> _userAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>();
  private List<AssignmentStateHelper> _groupAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>();
  /**
   * Maps each round-robin token, fingerprint or strategy token to its helper. Being a BidiMap, it
   * keeps values unique and supports removal by value, which handleAssignmentRollback uses.
   */
  private BidiMap _previousAssignments = new DualHashBidiMap();

  // cached assignments, keyed by round-robin token, fingerprint or assignment token
  public AssignmentStateHelper getPreviousAssignmentState(Object key){
    // Returns null for a key with no cached pick.
    return (AssignmentStateHelper)_previousAssignments.get(key);
  }
  
  /**
   * Appends to the group list and maps the key. Reusing a key replaces the map entry, but the list
   * keeps both helpers.
   */
  protected void addGroupAssignmentState(AssignmentStateHelper stateHelper, Object key){
    _groupAssignmentStateHelpers.add(stateHelper);
    _previousAssignments.put(key, stateHelper);
  }

  /**
   * Same as addGroupAssignmentState, for the user list.
   */
  public void addUserAssignmentState(AssignmentStateHelper stateHelper, Object key){
    _userAssignmentStateHelpers.add(stateHelper);
    _previousAssignments.put(key, stateHelper);
  }
  
  /**
   * Holds a picked key or bean only. Its rollback does nothing and reports false, so
   * handleAssignmentRollback never evicts it, and commit's rollback calls on it have no effect.
   */
  public static class RoundRobinStateHelper implements AssignmentStateHelper {
    private Object _assignedEntity;
    public RoundRobinStateHelper(Object assignedEntity){
      _assignedEntity = assignedEntity;
    }
    public Object getAssignedEntity(){
      return _assignedEntity;
    }
    public boolean rollbackAssignment(){
      return false;
    }
  }

  /**
   * True exactly when the execution session has a default group ID. Several wrappers use it to
   * refuse assignment in global rules.
   */
  public boolean checkCurrentGroupIsValid() {
    if (AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession() == null) {
      // No assignment is possible here, so there is no point in proceeding at all.
      warn("The current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
      return false;
    }
    return true;
  }

    /**
     * A null queue and a retired queue are each rejected with their own warning.
     */
    private boolean isAssignableQueueValid(AssignableQueue queue, String methodName) {
        if (queue == null) {
          warn("Attempt to call " + methodName + " with null assignable queue - ignoring.");
          return false;
        }
        if(queue.isRetired()) {
          warn("Attempt to call " + methodName + " with retired assignable queue - ignoring.");
          return false;
        }
        return true;
    }

  private boolean isDynamicGroupAssignmentStrategyValid(DynamicGroupAssignmentStrategy dynamicGroupAssignmentStrategy, String methodName) {
    if (dynamicGroupAssignmentStrategy == null) {
      warn("Attempt to call " + methodName + " with null DynamicGroupAssignmentStrategy - ignoring.");
      return false;
    }
    return true;
  }

  private boolean isDynamicUserAssignmentStrategyValid(DynamicUserAssignmentStrategy dynamicUserAssignmentStrategy, String methodName) {
    if (dynamicUserAssignmentStrategy == null) {
      warn("Attempt to call " + methodName + " with null DynamicUserAssignmentStrategy - ignoring.");
      return false;
    }
    return true;
  }

  private boolean isEntityValid(Editable entity, String methodName) {
    if (entity == null) {
      warn("Attempt to call " + methodName + " with null assignable entity - ignoring.");
      return false;
    }
    return true;
  }

  public boolean isAttributeBasedAssignmentCriteriaValid(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, String methodName) {
    if (attributeBasedAssignmentCriteria == null) {
      warn("Attempt to call " + methodName + " with null attributeBasedAssignmentCriteria - ignoring.");
      return false;
    }
    return true;
  }

  /**
   * Null is tested before retired, so a retired check never dereferences null.
   */
  public boolean isGroupValid(Group group, String methodName) {
    if (group == null) {
      warn("Attempt to call " + methodName + " with null group - ignoring.");
      return false;
    }
    if(group.isRetired()) {
      warn("Attempt to call " + methodName + " with retired group - ignoring.");
      return false;
    }
    return true;
  }

  /**
   * Same order as isGroupValid: null first, then retired.
   */
  public boolean isUserValid(User user, String methodName) {
    if (user == null) {
      warn("Attempt to call " + methodName + " with null user - ignoring");
      return false;
    }
    if(user.isRetired()) {
      warn("Attempt to call " + methodName + " with retired user - ignoring.");
      return false;
    }
    return true;
  }
  
  /**
   * Every logging helper here, including the error and warn levels, emits output only when debug
   * is enabled for the assignment category.
   */
  private static void error(Object o) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.error(o.toString());
    }    
  }

  private static void error(Object o, Throwable t) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.error(o.toString(), t);
    }    
  }

  public static void warn(Object o) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.warn(o.toString());
    }    
  }
  
  private static void warn(Object o, Throwable t) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.warn(o.toString(), t);
    }    
  }
  
  public static void debug(Object o) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug(o.toString());
    }    
  }

  /**
   * describe tolerates nulls, so these overloads can log missing users and groups.
   */
  private static void debug(String message, User user, Group group) {
    debug(message + describe(user) + describe(group));
  }

  private static void debug(String message, AssignableQueue queue, Group group) {
    debug(message + queue + describe(group));
  }

  public static void debug(String message, 
      AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria) {
    debug(message + attributeBasedAssignmentCriteria);
  }

  private static void debug(String message, DynamicGroupAssignmentStrategy dynamicGroupAssignmentStrategy) {
    debug(message + dynamicGroupAssignmentStrategy);
  }

  private static void debug(String message, DynamicUserAssignmentStrategy dynamicUserAssignmentStrategy) {
    debug(message + dynamicUserAssignmentStrategy);
  }

  public static void debug(String message, Editable editableBean) {
    debug(message + editableBean);
  }

  private static void debug(String message, User user) {
    debug(message + describe(user));
  }

  /**
   * Looks the user up through the finder and logs at most one row.
   */
  private static void debugForUser(String message, Key userId) {
    debug(message, PLDependencies.getUserFinder().findByUserID(userId).getAtMostOneRow());
  }

  private static void debug(String message, Group group) {
    debug(message + describe(group));
  }

  private static void warn(String message, User user) {
    warn(message + describe(user));
  }

  private static void debug(String message, User user, Key groupID) {
    debug(message, user, loadGroup(groupID));
  }

  /**
   * A distance is appended only when both the given address and the user's primary contact address
   * are geocoded.
   */
  private static void debug(String message, User user, Address address) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      String distanceString = "";
      if (address != null && address.isSuccessfullyGeocoded() && user.getContact() != null && user.getContact().getPrimaryAddress() != null && user.getContact().getPrimaryAddress().isSuccessfullyGeocoded()) {
        distanceString = "[" + address.getDistanceFromAsString(user.getContact().getPrimaryAddress()) + "]";
      }
      debug(message + describe(user) + distanceString);
    }
  }

  /**
   * Warns when any of the first three address lines on the criteria's contact address is
   * non-empty. The contact and its address must be non-null.
   */
  public static void warnForUserSearchCriteriaBase(UserSearchCriteria usc, String callingMethodName) {
    if (!StringUtils.isEmpty(usc.getContact().getAddress().getAddressLine1()) ||
        !StringUtils.isEmpty(usc.getContact().getAddress().getAddressLine2()) ||
        !StringUtils.isEmpty(usc.getContact().getAddress().getAddressLine3())) {
      warn(callingMethodName + " called with one or more non-empty address lines. "
        + "Proximity-based assignment should use addresses which are not too specific, "
        + "so that proper round-robining can be performed.");
    }
  }

  /**
   * The isDebugEnabled guard means each group is loaded only when debug output will actually be
   * written.
   */
  private static void debugForLocationSelectorFindGroupAssignment(Set<Key> matches) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug("assignGroupByLocation: Proceeding with selected group for round robin assignments:");
      for (Key groupId : matches) {
        debug("->", loadGroup(groupId));
      }
    }
  }

  private static void debugForGetUsersMatchingCriteria(Set<Key> matches, String callingMethodName) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug(callingMethodName + ": Number of matches found based on groupID and search criteria: " + matches.size());
      for (Key userId : matches) {
        debug("->", loadUser(userId));
      }
    }
  }

  /**
   * Lists the restricting users, with distances when showDistance is set, or notes that the list
   * is null or empty.
   */
  private static void debugForAssignUserByLocationInternal1(Address address, boolean includeSubGroups, boolean isProximitySearch, boolean fallBackFailedProximitySearch, Set<Key> onlyTheseUsers, Group currentGroup, boolean showDistance) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug("assignUserByLocationInternal: Address:" + (address == null ? "null" : address.getDisplayName()));
      debug("assignUserByLocationInternal: include sub groups:" + includeSubGroups
          + ", use proximity search:" + isProximitySearch 
          + ", fall back failed proximity search:" + fallBackFailedProximitySearch
          + ", group: " + currentGroup.getDisplayName());
      if (onlyTheseUsers != null && !onlyTheseUsers.isEmpty()) {
        debug("Only in these users");
        for (Key userId : onlyTheseUsers) {
          if (showDistance) {
            debug("->", loadUser(userId), address);
          }
          else {
            debug("->", loadUser(userId));
          }
        }
      } else {
        debug("user list is empty or null");
      }
    }
  }

  private static void debugForAssignUserByLocationInternal2(Address address, boolean showDistance, Set<Key> results) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug("assignUserByLocationInternal: Number of matches based on address found before filtering: " + results.size());
      for (Key userId : results) {
        User u = PLDependencies.getUserFinder().findByUserID(userId).getAtMostOneRow();
        if (showDistance) {
          debug("->", u, address);
        }
        else {
          debug("->", u);
        }
      }
    }
  }

  /**
   * A null source means the first user was taken without round robin; otherwise exactly one user
   * remained.
   */
  private static void debugForAssignUserByLocationInternal3(RegionMatchCriteria roundRobinSource, User assignedUser, Group assignedGroup) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      if (roundRobinSource == null) {
        debug("assignUserByLocationInternal: Use the first user because there is no round robin source", assignedUser);
      }
      else {
        debug("assignUserByLocationInternal: Exactly one user left after filtering. Assigned ", assignedUser, assignedGroup);
      }
    }
  }

  /**
   * A null user prints as "[user: null]".
   */
  static String describe(User user) {
    return "[user: " + (user == null ? null : user.getDisplayName()) + "]";
  }

  static String describe(Group group) {
    return "[group: " + (group == null ? null : group.getDisplayName()) + "]";
  }
  
  /**
   * Carries the calling method's name into assignToFNOLQueue's log messages. assignToQueue sets it
   * before its call, and assignToFNOLQueue resets it to null in its finally block.
   */
  private String _methodNameHack = null;
  
  /**
   * Inside assignment rules this logs and returns without throwing. Outside rules, a false result
   * from the engine becomes a NoAssignmentFoundException.
   */
  public void assign(Key groupID, Key userID) throws NoAssignmentFoundException, IllegalAssignmentException {
    if(runningWithinAssignmentRules()){
      error("assign(Key, Key) called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine. Use assign(Group, User)");
      return;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try{
      if (!PLDependencies.getAssignmentEngine().autoAssign(getOwner(), groupID, userID)){
        throw new NoAssignmentFoundException(getOwner(), new DisplayKey("Java.Assign.UnableToFindAssignment"));
      }
    }
    finally{
      PermCheck.clear();
    }
  }

  /**
   * The group comes from the execution session's default group ID. A null ID means no assignment
   * can be made and returns false. The user must also hold the permission to own the entity.
   */
  public boolean assignUser(final User user) {
    if (!isUserValid(user, "assignUser")) {
      debug("assignUser: User was invalid, failed.", user);
      return false;
    }

    final Key currentGroupID = AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession();
    if (currentGroupID == null) {
      // No assignment is possible here, so there is no point in proceeding at all.
      warn("Attempt to call assignUser from global rules - ignoring.");
      return false;
    }
    if (!hasPermissionToOwn(asKeyableBean(), user.getID())) {
      warn("assignUser: User does not have permission to own entity - ignoring.", user);
      return false;
    }
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(currentGroupID);
      InternalMethods.asAssignableInternal(getOwner()).setAssignedUserID(user.getID());
      debug("assignUser: Assignment made.", user, currentGroupID);
      concludeAssignment();
      return true;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * defaultGroup must be non-null, because its ID is read. The selector writes the assignment
   * fields, and an IllegalAssignmentException from it becomes false.
   */
  public boolean assignToCreator(final Editable sourceEntity, Group defaultGroup) {
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      EntityCreatorSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getEntityCreatorSelector();
      try {
        selector.assignToCreator(asKeyableBean(), getOwner(), sourceEntity, defaultGroup.getID());
      } catch (IllegalAssignmentException e) {
        warn("assignToCreator failed:", e);
        return false;
      }
      debug("assignToCreator: Assignment made to ", getOwner().getAssignedUser(), getOwner().getAssignedGroup());
      concludeAssignment();
      return true;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * The session's default group may be null; it is passed on, and the four-argument form treats
   * null as no starting group.
   */
  public boolean assignGroupByLocation(GroupType groupType, Address address, boolean directChildrenOnly) {
    Group currentGroup = AssignmentEngineUtil.getDefaultGroupFromExecutionSession();
    return getOwner().assignGroupByLocation(groupType, address, directChildrenOnly, currentGroup);
  }

  /**
   * Delegates through the owner with sub-groups excluded.
   */
  public boolean assignUserByRoundRobin() {
    return getOwner().assignUserByRoundRobin(false);
  }

  /**
   * checkCurrentGroupIsValid already warns when there is no default group, and a second warning
   * follows here. With a valid group, the session's default group is used.
   */
  public boolean assignUserByRoundRobin(boolean includeSubGroups) {
    if(!checkCurrentGroupIsValid()){
      warn("assignUserByRoundRobin called and the current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
      return false;
    }
    return getOwner().assignUserByRoundRobin(includeSubGroups, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }
  
  public boolean assignGroupByRoundRobin(GroupType requiredGroupType) {
    return getOwner().assignGroupByRoundRobin(requiredGroupType, false);
  }

  public boolean assignGroupByRoundRobin(GroupType requiredGroupType, boolean includeSubGroups) {
    // The starting group comes from getCurrentGroupOrRootFromES, so it is never the caller's
    // choice.
    return getOwner().assignGroupByRoundRobin(requiredGroupType, includeSubGroups, getCurrentGroupOrRootFromES("assignGroupByRoundRobin"));
  }

  /**
   * Falls back in three steps: the session's default group, then the root group from
   * getRootGroupFromES, then the root group found for a null user.
   */
  private Group getCurrentGroupOrRootFromES(String methodName){
    Group currentGroup = AssignmentEngineUtil.getDefaultGroupFromExecutionSession();
    if (currentGroup == null) {
      debug(methodName + ": No current group found; using the root group.");
      currentGroup = getRootGroupFromES();
    }
    if (currentGroup == null) {
      // If no default group and no root group, then we can derive a root group by using a null user.
      return  PLDependencies.getGroupFinder().findRootGroup(null);
    }
    return currentGroup;
  }
  
  /**
   * Assigns a {@link Group} based on a specified {@link GroupType} from the current group
   * retrieved from the execution session, or from the root group if there is none.
   *
   * @param requiredGroupType   The {@link GroupType} of groups to match (required field)
   * @return <code>true</code> if a group was assigned
   */
  public boolean assignGroupByGroupType(GroupType requiredGroupType) {
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();

      Key currentGroupID = AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession();
      if (currentGroupID == null) {
        debug("assignGroupByGroupType: No current group found; using the root group.");
        currentGroupID = getRootGroupIDFromES();
      }
      GroupTypeGroupSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getGroupTypeGroupSelector();
      Key groupID = selector.findGroupAssignment(currentGroupID, requiredGroupType);
      if (groupID != null) {
        InternalMethods.asAssignableInternal(getOwner()).setAssignedGroupID(groupID);
        debug("assignGroupByGroupType: Assigned to ", getOwner().getAssignedGroup());
        concludeAssignment();
        return true;
      } else {
        debug("assignGroupByGroupType: Assignment failed, no group found. requiredGroupType: " + requiredGroupType);
        return false;
      }
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Delegates through the owner with sub-groups excluded.
   */
  public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria) {
    return getOwner().assignByUserAttributes(attributeBasedAssignmentCriteria, false);
  }

  /**
   * Requires a current group, then uses the session's default group for the three-argument form.
   */
  public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups) {
    if(!checkCurrentGroupIsValid()){
      debug("assignByUserAttributes: Assignment failed, no current group found");
      return false;
    }
    return getOwner().assignByUserAttributes(attributeBasedAssignmentCriteria, includeSubGroups, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Requires a current group; there are no sub-groups, no proximity search and no user
   * restriction.
   */
  public boolean assignUserByLocation(Address address) {
    if(!checkCurrentGroupIsValid()){
      return false;
    }
    return assignUserByLocationInternal(address, false, false, false, null, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
    
  }

  /**
   * Same as the one-argument form, with the sub-group flag passed through.
   */
  public boolean assignUserByLocation(Address address, boolean includeSubGroups) {
    if(!checkCurrentGroupIsValid()){
      return false;
    }
    return assignUserByLocationInternal(address, includeSubGroups, false, false, null, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Requires a current group, then delegates through the owner with the session's default group.
   */
  public boolean assignUserByLocationAndAttributes(Address address,
                                                  AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups) {
    if(!checkCurrentGroupIsValid()){
      return false;
    }
    return getOwner().assignUserByLocationAndAttributes(address, attributeBasedAssignmentCriteria, includeSubGroups, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  public boolean assignToQueue() {
    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();
   
      // The name is set before the owner's call, so that assignToFNOLQueue, when it runs in this
      // aspect, logs under "assignToQueue".
      _methodNameHack = "assignToQueue";
      boolean assigned = getOwner().assignToFNOLQueue();
      if (assigned) {
        debug("assignToQueue: Assigned to queue: " + getOwner().getAssignedQueue());
        concludeAssignment(); 
      }
      else { 
        debug("assignToQueue: Assignment failed, no queue found");
      }
      return assigned;
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Only an Activity can take this assignment. The queue named "FNOL" is looked up on the
   * session's current group, and a missing group ID or a missing queue returns false.
   */
  public boolean assignToFNOLQueue() {
    if (!(getOwner() instanceof Activity)) {
      warn(_methodNameHack + " called on an object that is not an Activity - ignoring");
      return false;
    }

    PermCheck.setAndCheckAssign(getOwner());
    try {
      initializeAssignment();
   
      // Name of the calling method, used in the log messages.
      if (_methodNameHack == null) _methodNameHack = "assignToFNOLQueue";
      try {
        Key currentGroupID = AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession();
        if (currentGroupID == null) {
          warn(_methodNameHack + " called and the current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
          return false;
        }
        Group assignedGroup = (Group) getOwner().getBundle().loadBean(currentGroupID);
        // The group is loaded into the owner's bundle before its queue is read, so the queue
        // assigned belongs to that bundle.
        AssignableQueue assignedQueue = assignedGroup.getQueue("FNOL");
        if (assignedQueue == null) {
          warn(_methodNameHack + " called and the current group does not have an FNOL queue. No assignment made.");
          return false;
        } 
        getOwner().setAssignedQueue(assignedQueue);
        debug("assignToFNOLQueue: Assigned to queue: " + getOwner().getAssignedQueue());
        concludeAssignment(); 
        return true;
      }
      finally {
        _methodNameHack = null;
      }
    }
    finally {
      PermCheck.clear();
    }
  }

  /**
   * Requires a current group and uses the session's default group as the queue's expected group.
   */
  public boolean assignActivityToQueue(AssignableQueue queue) {
    if(!checkCurrentGroupIsValid()){
      warn("assignToQueue called and the current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
      return false;
    }
    return getOwner().assignActivityToQueue(queue, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

    /**
     * Refused inside assignment rules; otherwise the engine assigns the queue under the assign
     * permission.
     */
    public void assignToQueueInternal(AssignableQueue queue) throws NoAssignmentFoundException,IllegalAssignmentException {
      if(runningWithinAssignmentRules()){
        error("assignToQueue() called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine.");
        return;
      }
      PermCheck.setAndCheckAssign(getOwner());
     try{
         PLDependencies.getAssignmentEngine().assignToQueue(getOwner(), queue);
     }
     finally{
       PermCheck.clear();
     }
    }
  
  /**
   * Prepares the entity for an assignment change before creating empty criteria in the owner's
   * bundle.
   */
  public AttributeBasedAssignmentCriteria createUserAttributes() {
    initializeAssignment();
    return new AttributeBasedAssignmentCriteria(getOwner().getBundle());
  }
  
  /**
   * Casts the owner to KeyableBean; it is used as the bean handed to selectors, the permission
   * check and events.
   */
  public KeyableBean asKeyableBean() {
    return (KeyableBean) getOwner();
  }
   
}
