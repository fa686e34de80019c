/*
 * Assigns an owner bean to a user, group or queue, either directly or by choosing a candidate
 * through round-robin, location, attribute, proximity, dynamic-strategy, creator or case-owner
 * selectors. Most assign methods follow one order: validate the inputs, call
 * PermCheck.setAndCheckAssign, call initializeAssignment, set the assignee fields on this
 * delegate, call concludeAssignment to copy them to the owner and notify the resolver, and call
 * PermCheck.clear in a finally block. Each selector's pick is cached in _previousAssignments under
 * a token or fingerprint, so a repeated call with the same inputs reuses the earlier result. The
 * user and group helper lists record every pick so that handleAssignmentRollback and
 * handleAssignmentCommit can undo or keep them. Overloads without a group argument take the
 * current group from the ExecutionSession, and methods that call the assignment engine refuse to
 * run inside assignment rules.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.assignment.CaseOwnerSelector;
import com.elnovio.pl.domain.assignment.EntityCreatorSelector;
import com.elnovio.pl.domain.assignment.GroupTypeGroupSelector;
import com.elnovio.pl.domain.assignment.LocationSelector;
import com.elnovio.pl.domain.assignment.RegionMatchCriteria;
import com.elnovio.pl.domain.assignment.RoundRobinFingerprintGroupSelector;
import com.elnovio.pl.domain.assignment.RoundRobinFingerprintUserSelector;
import com.elnovio.pl.domain.assignment.RoundRobinGroupSelector;
import com.elnovio.pl.domain.assignment.RoundRobinUserSelector;
import com.elnovio.pl.domain.assignment.UserRegionMatcher;
import com.elnovio.pl.domain.assignment.gen.AssignableStub;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.entity.EntityFingerprintBuilder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.util.AssignableUtil;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.SecurityHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.GWRunnable;

import gw.api.assignment.AssignmentEngineUtil;
import gw.api.assignment.DynamicAssignmentUtil;
import gw.api.assignment.DynamicGroupAssignmentStrategy;
import gw.api.assignment.DynamicUserAssignmentStrategy;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.rules.ExecutionSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Extends the stub that holds the assignment fields. The setters below override the stub's setters
 * so that a user and a queue cannot both be set, and so that _assignmentMade records that an
 * assignment happened.
 */
@SuppressWarnings("unchecked")
public class AssignableImpl extends AssignableStub implements Assignable {

  /**
   * Key of the ExecutionSession attribute that marks a running assignment-rule pass.
   * runningWithinAssignmentRules only checks that some non-null value is stored here, and
   * getCurrentAssignment reads that value back as the Assignable being assigned.
   */
  public static final String ASSIGNMENT_ATTRIBUTE_NAME = "Assignment";

  /**
   * The bean being assigned. Every assign method passes it to PermCheck and to the selectors, and
   * concludeAssignment writes the delegate's fields back to it.
   */
  protected Assignable _assignableOwner;
  /**
   * Set by any non-null user or queue setter and by every group setter, including one given null.
   * handleAssignmentCommit does nothing while this is false. handleAssignmentRollback recomputes
   * it from the owner's changed fields, and a commit that does its work resets it.
   */
  private boolean _assignmentMade;

  /**
   * Passes the owner to the stub as well, and keeps its own reference typed as Assignable for the
   * assign methods.
   */
  public AssignableImpl(Assignable owner) {
    super(owner);
    _assignableOwner = owner;
  }

  protected Assignable getAssignableOwner() {
    return _assignableOwner;
  }

  /**
   * Must run before any assignee field is set. Inside rules it only removes the assignCaseOwner
   * marker that an earlier assignToIssueOwner stored in the same session. Outside rules the
   * resolver's prepareForAssignmentChange sees the owner and this delegate while they still hold
   * the old values.
   */
  protected void initializeAssignment() {
    if (runningWithinAssignmentRules()) {
      ExecutionSession session = ExecutionSession.getCurrent();
      session.removeAttribute("assignCaseOwner");
    }
    else {
      // Outside rules there is no session state to reset, so the resolver is given the chance to
      // prepare for the change instead.
      PLDependencies.getAssignmentEngine().getAssignmentResolver().prepareForAssignmentChange(getAssignableOwner(), this);
    }
  }

  /**
   * Runs only after the new values are set. Copying comes first so that the resolver calls that
   * follow see the owner already holding the new assignment.
   */
  protected void concludeAssignment() {
    copyAssignmentBackToAssignable();
    invokeFinishAssignmentIfOutsideEngine();
  }

  /*
    Syncs the assignment details held by this delegate back to the owning Assignable bean.
  */
  protected void copyAssignmentBackToAssignable() {
    // Copies every field, nulls included. A user that setAssignedQueue cleared on the delegate is
    // therefore also cleared on the owner, and so are the previous-assignee fields.
    getAssignableOwner().setAssignedByUserID(getAssignedByUserID());
    getAssignableOwner().setAssignedUserID(getAssignedUserID());
    getAssignableOwner().setAssignedGroupID(getAssignedGroupID());
    getAssignableOwner().setAssignedQueueID(getAssignedQueueID());
    getAssignableOwner().setAssignmentDate(getAssignmentDate());
    getAssignableOwner().setAssignmentStatus(getAssignmentStatus());
    getAssignableOwner().setPreviousUserID(getPreviousUserID());
    getAssignableOwner().setPreviousGroupID(getPreviousGroupID());
    getAssignableOwner().setPreviousQueueID(getPreviousQueueID());
  }

  /**
   * Inside assignment rules this does nothing. Outside them the resolver is called with the owner
   * and this delegate right after the copy-back.
   */
  protected void invokeFinishAssignmentIfOutsideEngine() {
    if(!runningWithinAssignmentRules()) {
      AssignmentResolver assignmentResolver = PLDependencies.getAssignmentEngine().getAssignmentResolver();
      // setAssigned must come before finishAssignment. finishAssignment also receives the current
      // user's ID from the common dependencies.
      assignmentResolver.setAssigned(getAssignableOwner(), this);
      assignmentResolver.finishAssignment(getAssignableOwner(), this, PLDependencies.getCommonDependencies().getCurrentUserID());
    }
  }

  /**
   * Returns false when there is no current session, as for a call made outside the rule engine.
   * Returns true only when the session holds a non-null value under ASSIGNMENT_ATTRIBUTE_NAME.
   */
  protected boolean runningWithinAssignmentRules() {
    ExecutionSession es = ExecutionSession.getCurrent();
    return (es != null && es.getAttribute(ASSIGNMENT_ATTRIBUTE_NAME) != null);
  }

  /**
   * A non-null user first clears the queue and marks the assignment as made. A null value only
   * clears the user and is not counted as an assignment.
   */
  @Override
  public void setAssignedUserID(Key value) {
    if (value != null) {
      // Calls the overridden queue setter with null, which skips its own clearing branch, so the
      // two setters never call each other in a loop.
      setAssignedQueue(null);
      _assignmentMade = true;
    }
    super.setAssignedUserID(value);
  }

  @Override
  public void setAssignedUser(UserBase value) {
    if (value != null) {
      setAssignedQueue(null);
      _assignmentMade = true;
    }
    super.setAssignedUser(value);
  }

  /**
   * Mirrors the user setters: a non-null queue clears the user first. The null passed to the user
   * setter stops the cross-calls after one step.
   */
  @Override
  public void setAssignedQueueID(Key value) {
    if (value != null) {
      setAssignedUser(null);
      _assignmentMade = true;
    }
    super.setAssignedQueueID(value);
  }

  /**
   * Used by assignActivityToQueue and assignToFNOLQueue. Either way the user ends up null once a
   * queue is set.
   */
  @Override
  public void setAssignedQueue(AssignableQueue value) {
    if (value != null) {
      setAssignedUser(null);
      _assignmentMade = true;
    }
    super.setAssignedQueue(value);
  }

  /**
   * A group does not rule out a user or a queue, so any call marks an assignment as made, even one
   * with null.
   */
  @Override
  public void setAssignedGroup(GroupBase value) {
    _assignmentMade = true;
    super.setAssignedGroup(value);
  }

  @Override
  public void setAssignedGroupID(Key value) {
    _assignmentMade = true;
    super.setAssignedGroupID(value);
  }

  /**
   * Both arguments must be non-null and not retired, and the user must not be missing the
   * permission the engine requires to own the bean. If any of these fails, false is returned
   * before the permission check and no field is changed.
   */
  public boolean assign(GroupBase group, UserBase user) {
    if (isGroupValid(group, "assign") && isUserValid(user, "assign")) {
      if (!hasPermissionToOwn(getAssignableOwner(), user.getId())) {
        warn("assign: user does not have permission to own entity - ignoring.", user);
        return false;
      }

      // Sets and checks the assign permission context for the owner. The finally block clears it
      // whether the body returns or throws, and every assign method below uses the same pattern.
      PermCheck.setAndCheckAssign(_assignableOwner);
      try {
        initializeAssignment();
        setAssignedGroupID(group.getId());
        // The group is set before the user. This is the only method in this class that sets the
        // assignment status to assigned itself.
        setAssignedUserID(user.getId());
        setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
        debug("assign: Assignment made.", user, group);
        concludeAssignment();
        return true;
      } finally {
        PermCheck.clear();
      }
    }
    debug("assign: User or Group was invalid, failed.", user, group);
    return false;
  }

  /**
   * Both the queue and the group must be non-null and not retired. The owner must be an
   * ActivityBase, and the queue's own group must equal the given group as compared by
   * ObjectUtils.equals, before anything is changed.
   */
  public boolean assignActivityToQueue(AssignableQueue queue, GroupBase group) {
    if (isAssignableQueueValid(queue, "assignActivityToQueue") && isGroupValid(group, "assignActivityToQueue")) {
      if (!(getAssignableOwner() instanceof ActivityBase)) {
        warn("assignActivityToQueue called on an object that is not an Activity - ignoring");
        return false;
      }

      if (!ObjectUtils.equals(queue.getGroup(), group)) {
        warn("trying to assign a queue to a group that the queue does not belong to. Queue group: " + queue.getGroup().getName() + " Group: " + group.getName());
        return false;
      }

      PermCheck.setAndCheckAssign(_assignableOwner);
      try {
        initializeAssignment();
        setAssignedGroupID(group.getId());
        // setAssignedQueue clears the user, so the result is a group and a queue with no user.
        setAssignedQueue(queue);
        debug("assignActivityToQueue: Assigned to queue: " + getAssignedQueue());
        concludeAssignment();
        return true;
      } finally {
        PermCheck.clear();
      }
    }
    debug("assignActivityToQueue: AssignableQueue or Group was invalid, failed.", queue, group);
    return false;
  }

  /**
   * Finds the users of the group, and of its child groups when includeSubGroups is set, whose
   * attributes match the criteria, then picks one by fingerprint round robin. The group is not
   * validated here. getGroups turns a null group into an empty key array for the query.
   */
  public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups, GroupBase group) {
    if (!isAttributeBasedAssignmentCriteriaValid(attributeBasedAssignmentCriteria, "assignByUserAttributes")) {
      debug("assignByUserAttributes: AttributeBasedAssignmentCriteria was invalid, failed.", attributeBasedAssignmentCriteria);
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      debug("assignByUserAttributes: proceeding with group includeSubGroups: " + includeSubGroups, group);

      // Runs after initializeAssignment, so the resolver has already been prepared even when no
      // user matches.
      Set<Key> usersMatchingCriteria = getUsersMatchingAttributeBasedAssignmentCriteria(attributeBasedAssignmentCriteria, group, includeSubGroups, "assignByUserAttributes");

      // The criteria bean is passed as the source, so assignByRoundRobinFromSetOfUsers takes its
      // fingerprint branch, and the same criteria rotate among the same candidates.
      boolean assigned = assignByRoundRobinFromSetOfUsers(usersMatchingCriteria, includeSubGroups, group, attributeBasedAssignmentCriteria);

      // On failure no assignee field was set, so concludeAssignment is skipped and the owner is
      // left unchanged.
      if (assigned) {
        debug("assignByUserAttributes: Assigned to user: "+getAssignedUser()+", group: "+getAssignedGroup());
        concludeAssignment();
      }
      else
        debug("assignByUserAttributes: Assignment failed, no user found");

      return assigned;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Sets only the group. A user or queue already on the delegate stays, because setAssignedGroupID
   * clears neither.
   */
  public boolean assignGroup(GroupBase group) {
    if (!isGroupValid(group, "assignGroup")) {
      debug("assignGroup: Group was invalid, failed.", group);
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      setAssignedGroupID(group.getId());
      debug("assignGroup: Assignment made.", group);
      concludeAssignment();
      return true;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * The address is required and the group may be null. A null group gives a null parent ID for the
   * location selector.
   */
  public boolean assignGroupByLocation(GroupType groupType, AddressBase address, boolean directChildrenOnly, GroupBase group) {
    if (address == null) {
      warn("assignGroupByLocation called with a null address; no assignment performed");
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      // The ID is read once here so that the debug line and the selector both work with a null
      // group.
      Key currentGroupID = group==null ? null : group.getID();  // could be passed a null group

      debug("assignGroupByLocation: Proceeding with groupType: "+groupType+", address: "+
                address+", directChildrenOnly: "+directChildrenOnly+", group: "+
                (currentGroupID == null
                   ? "null"
                   : PLDependencies.getCommonDependencies().getEntitySource().loadBean(currentGroupID).getDisplayName())
      );

      Set<Key> groupResults = new HashSet<Key>();

      // The selector fills groupResults with the matching group keys and returns the region
      // criteria. That criteria is then used as the fingerprint source for round robin.
      LocationSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getLocationSelector();
      RegionMatchCriteria roundRobinSource = selector.populateGroupSetByLocationAndReturnRegionMatchCriteria(
          groupType,
          address,
          currentGroupID,
          directChildrenOnly,
          groupResults);
      debugForLocationSelectorFindGroupAssignment(groupResults);

      // A null criteria from the selector makes assignByRoundRobinFromSetOfGroups fail even when
      // groups were found. A single group is taken without round robin.
      final boolean assigned = assignByRoundRobinFromSetOfGroups(groupResults, roundRobinSource);

      if (assigned) {
        debug("assignGroupByLocation: Assignment made to ", getAssignedGroup());
        concludeAssignment();
        return true; // group was found
      }
      else {
        debug("assignGroupByLocation: Assignment failed, no group found");
        return false;
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Round robin over the groups below the given group, limited to groupType when one is given. A
   * null group is replaced by the current user's root group before the token is built.
   */
  public boolean assignGroupByRoundRobin(GroupType groupType, boolean includeSubGroups, GroupBase group) {
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      if (group == null) {
        group = PLDependencies.getGroupFinder().findRootGroupForCurrentUser();
      }
      debug("assignGroupByRoundRobin: Proceeding with group: " + group + ", includeSubGroups: " + includeSubGroups + ", groupType: " + groupType);

      // The token caches the pick for this group, type and subgroup flag. For example, a group key
      // printing as 42, a null type and includeSubGroups true give "42IncludeSubGroups", so a
      // repeat call returns the cached group without asking the selector again.
      String tokenForRoundRobin = getTokenForRoundRobin(groupType, includeSubGroups, group);
      boolean assigned = false;
      Key groupID = null;

      if (_previousAssignments.containsKey(tokenForRoundRobin)) {
        // The cached helper for this token holds a group Key, the same value the else branch
        // stores through RoundRobinStateHelper.
        groupID = (Key) ((RoundRobinStateHelper) _previousAssignments.get(tokenForRoundRobin)).getAssignedEntity();
        setAssignedGroupID(groupID);
        assigned = true;
        debug("assignGroupByRoundRobin: group found in the previous assignments structure. tokenForRoundRobin: " + tokenForRoundRobin + ", ", loadGroup(groupID));
      } else {
        // The candidate IDs exclude nothing but depend on includeSubGroups and groupType, as
        // getDescendentGroups decides.
        Set<Key> groupIds = getDescendentGroups(groupType, includeSubGroups, group.getId());
        RoundRobinGroupSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinGroupSelector();
        // An empty candidate set skips the selector, and the method returns false without caching
        // anything.
        if (null == groupIds || !groupIds.isEmpty()) {
          groupID = selector.findGroupAssignment(group, groupType, groupIds, getAssignableOwner(), includeSubGroups);
          if (groupID != null) {
            // The pick is cached only when the selector returns a group, so a failed search is
            // retried on the next call.
            addGroupAssignmentState(new RoundRobinStateHelper(groupID), tokenForRoundRobin);
            setAssignedGroupID(groupID);
            assigned = true;
            debug("assignGroupByRoundRobin: adding group to the previous assignments structure. tokenForRoundRobin: " + tokenForRoundRobin + ", group: " + (groupID == null
                ? "null"
                : PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupID).getDisplayName()));
          }
        }
      }

      if (assigned) {
        debug("assignGroupByRoundRobin: Assigned to ", getAssignedGroup());
        concludeAssignment();
        return true;
      }
      else {
        debug("assignGroupByRoundRobin: Assignment failed, no group found");
        return false;
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Lets a DynamicGroupAssignmentStrategy choose from its candidate groups while read locks are
   * held on the entities it names. The work runs in a separate system transaction, and the chosen
   * key leaves it through a one-element array because the anonymous runnable can only capture
   * final locals.
   */
  public boolean assignGroupDynamically(final DynamicGroupAssignmentStrategy dynamicGroupAssignmentStrategy, GroupBase group, boolean includeSubGroups) {
    if (!isDynamicGroupAssignmentStrategyValid(dynamicGroupAssignmentStrategy, "assignGroupDynamically")) {
      debug("assignGroupDynamically: DynamicGroupAssignmentStrategy was invalid, failed.", dynamicGroupAssignmentStrategy);
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();

      final Key[] keyObj = new Key[1];
      final Assignable assignable = getAssignableOwner();

      Set candidateGroups = dynamicGroupAssignmentStrategy.getCandidateGroups(assignable, group, includeSubGroups);

      final Set locks = dynamicGroupAssignmentStrategy.getLocksForAssignable(assignable, candidateGroups);

      // The strategy supplies the cache token. A cached group is reloaded by ID into this bean's
      // bundle rather than used directly.
      Object token = dynamicGroupAssignmentStrategy.getAssignmentToken(assignable);
      final GroupBase assignedGroup;

      if(_previousAssignments.containsKey(token)) {
        GroupBase cachedAssignedGroup = (GroupBase)getPreviousAssignmentState(token).getAssignedEntity();
        assignedGroup = (GroupBase)getBundle().loadBean(cachedAssignedGroup.getId());
        debug("assignGroupDynamically: group found in the previous assignments structure. token: " + token + ", group: " + group);
      }
      else {
        try {
          // Runs in its own transaction, whose session bundle receives the locked copies. A
          // TransactionException from it is caught below.
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
            public void run() throws Exception {
              Set<KeyableBean> locksInBundle = new HashSet<KeyableBean>();
              EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

              // A lock entry may be a Map, whose values are locked, a Collection, or a single
              // KeyableBean. Entries of any other type are ignored, and a null lock set means
              // nothing is locked.
              if (locks != null) {
                for (Object o : locks) {
                  if (o instanceof Map) {
                    Collection subCollection = ((Map) o).values();
                    locksInBundle.addAll(lockCollectionOfEntities(subCollection, bundle));
                  }
                  else if (o instanceof Collection) {
                    locksInBundle.addAll(lockCollectionOfEntities(((Collection) o), bundle));
                  }
                  else if (o instanceof KeyableBean) {
                    locksInBundle.add(lockEntity(((KeyableBean) o), bundle));
                  }
                }
              }

              // The strategy chooses from the locked copies. Only the chosen group's ID leaves the
              // transaction, because the bean belongs to the transaction's bundle.
              keyObj[0] = dynamicGroupAssignmentStrategy.findGroupToAssign(assignable, candidateGroups, locksInBundle).getID();
            }
          }));
        } catch (TransactionException e) {
          // A failed transaction is only logged, and keyObj[0] is left as it was before the
          // transaction.
          error("Error occurred when trying to lock the entities", e);
        }

        // Reloads the chosen group into this bean's bundle so that it can be assigned here.
        assignedGroup = (GroupBase)getBundle().loadBean(keyObj[0]);
        if (assignedGroup != null) {
          // The helper returns the chosen group for the cache and passes rollback to the strategy.
          // This lets handleAssignmentRollback and handleAssignmentCommit undo whatever the
          // strategy recorded for this pick.
          addGroupAssignmentState(new AssignmentStateHelper(){
            public Object getAssignedEntity() {
              return assignedGroup;
            }

            public boolean rollbackAssignment() {
              return dynamicGroupAssignmentStrategy.rollbackAssignment(assignable, assignedGroup);
            }
          },token);

          debug("assignGroupDynamically: adding group to the previous assignments structure. token: " + token + ", group: " + (group == null ? "null" : group));
        }
      }

      boolean assigned = (assignedGroup != null);
      if (assigned) {
        // The user is cleared explicitly because setAssignedGroup leaves it in place, so the
        // result is a group with no user.
        setAssignedGroup(assignedGroup);
        setAssignedUser(null);
        debug("assignGroupDynamically: Assigned group: " + (group == null ? "null" : group));
        concludeAssignment();
      }
      else {
        debug("assignGroupDynamically: Assignment failed, no group found");
      }

      return assigned;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Picks the default group for the creator assignment in order: the session's current group, then
   * the root group from getRootGroupFromES, then the root group of the current user from the group
   * finder.
   */
  public boolean assignToCreator(EditableBean sourceEntity) {
    if (!isEntityValid(sourceEntity, "assignToCreator")) {
      debug("assignToCreator: sourceEntity was invalid, failed.", sourceEntity);
      return false;
    }

    GroupBase currentGroup = AssignmentEngineUtil.getDefaultGroupFromExecutionSession();
    if (currentGroup == null)
    {
      debug("assignToCreator: No current group found; using the root group.");
      currentGroup = getRootGroupFromES();

      if (currentGroup == null) {
        currentGroup = PLDependencies.getGroupFinder().findRootGroup(PLDependencies.getCommonDependencies().getCurrentUser());
      }
    }

    // The two-argument overload does the permission setup and the assignment.
    return assignToCreator(sourceEntity, currentGroup);
  }

  /**
   * Passes the choice to the case-owner selector together with this delegate. The selector's
   * boolean result decides whether the assignment is concluded.
   */
  public boolean assignToIssueOwner() {
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      try {
        CaseOwnerSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getCaseOwnerSelector();
        boolean assigned = selector.assignToCaseOwner(getAssignableOwner(), this);
        if (assigned) {
          ExecutionSession session = ExecutionSession.getCurrent();
          if (session != null) {
            // Stores the resulting status in the session under assignCaseOwner.
            // initializeAssignment removes it when the next assignment starts inside rules.
            session.setAttribute("assignCaseOwner", getAssignmentStatus());
          }
          debug("assignToIssueOwner: Assignment made to ", getAssignedUser(), getAssignedGroup());
          concludeAssignment();
        }
        else {
          debug("assignToIssueOwner: Assignment failed! Is there an issue owner?");
        }
        return assigned;
      } catch (IllegalAssignmentException e) {
        warn("assignToIssueOwner: Issue owner does not have permission to own entity - ignoring.");
        return false;
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Assigns the user together with the user's default assignment group. It fails without changes
   * if the user is null or retired, is missing the owning permission, or has no default group.
   */
  public boolean assignUserAndDefaultGroup(UserBase user) {
    if (!isUserValid(user, "assignUserAndDefaultGroup")){
      debug("assignUserAndDefaultGroup: User was invalid, failed. ", user);
      return false;
    }

    if (!hasPermissionToOwn(getAssignableOwner(), user.getId())) {
      warn("assignUserAndDefaultGroup: user does not have permission to own entity - ignoring.", user);
      return false;
    }

    final Key groupid = user.getDefaultAssignmentGroupID();
    if (groupid == null) {
      warn("assignUserAndDefaultGroup: User does not have a default group - ignoring", user);
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      setAssignedGroupID(groupid);
      setAssignedUserID(user.getId());
      debug("assignUserAndDefaultGroup: Assignment made.", user, loadGroup(groupid));
      concludeAssignment();
      return true;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Location match inside the given group with no proximity search and no user restriction. The
   * group is validated in assignUserByLocationInternal.
   */
  public boolean assignUserByLocation(AddressBase address, boolean includeSubGroups, GroupBase group) {
    return assignUserByLocationInternal(address, includeSubGroups, false, false, null, group);
  }

  /**
   * Runs the attribute query first, then restricts the location match to its result. The group is
   * only validated later, by assignUserByLocationInternal, after the query has already used it.
   */
  public boolean assignUserByLocationAndAttributes(AddressBase address, AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups, GroupBase group) {
    if (!isAttributeBasedAssignmentCriteriaValid(attributeBasedAssignmentCriteria, "assignByUserAttributes")) {
      debug("assignByUserAttributes: AttributeBasedAssignmentCriteria was invalid, failed.", attributeBasedAssignmentCriteria);
      return false;
    }

    debug("assignUserByLocationAndAttributes: proceeding with group: "+group+", includeSubGroups: "+includeSubGroups);

    // The matching user keys become onlyTheseUsers, which the location filter accepts from.
    Set<Key> usersMatchingCriteria = getUsersMatchingAttributeBasedAssignmentCriteria(attributeBasedAssignmentCriteria, group, includeSubGroups, "assignUserByLocationAndAttributes");

    // Call internal assignby location routine with the users found from criteria
    return assignUserByLocationInternal(address, includeSubGroups, false, false, usersMatchingCriteria, group);
  }

  /**
   * Like assignUserByLocationAndAttributes, but it validates the group before the query and turns
   * on proximity search for the location step.
   */
  public boolean assignUserByLocationUsingProximityAndAttributes(AddressBase address,
      AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria,
      boolean includeSubGroups,
      GroupBase group) {
    if (!isAttributeBasedAssignmentCriteriaValid(attributeBasedAssignmentCriteria, "assignByUserAttributes")) {
      debug("assignByUserAttributes: AttributeBasedAssignmentCriteria was invalid, failed.", attributeBasedAssignmentCriteria);
      return false;
    }

    if (!isGroupValid(group, "assignGroup")) {
      debug("assignUserByLocationUsingProximityAndAttributes: Group was invalid, failed.", group);
      return false;
    }

    debug("assignUserByLocationUsingProximityAndAttributes: proceeding with group: "+group+", includeSubGroups: "+includeSubGroups);

    Set<Key> usersMatchingCriteria = getUsersMatchingAttributeBasedAssignmentCriteria(attributeBasedAssignmentCriteria, group, includeSubGroups, "assignUserByLocationUsingProximityAndAttributes");

    // Call internal assignby location routine with the users found from criteria
    return assignUserByLocationInternal(address, includeSubGroups, true, false, usersMatchingCriteria, group);
  }

  /**
   * Proximity location match with no user restriction. The group is validated inside the shared
   * routine.
   */
  public boolean assignUserByLocationUsingProximitySearch(AddressBase address, boolean includeSubGroups, GroupBase group) {
    return assignUserByLocationInternal(address, includeSubGroups, true, false, null, group);
  }

  /**
   * Proximity search driven by a user search criteria bean. cap limits how many distinct
   * candidates are kept, and zero or a negative value means no limit. The criteria must be
   * non-null and pass validate() before any permission setup happens.
   */
  public boolean assignUserByProximityWithSearchCriteria(final UserSearchCriteriaBase usc,
                                                         final int cap,
                                                         boolean includeSubGroups,
                                                         GroupBase group) {
    if (usc == null || !usc.validate()) {
      warn("assignUserByProximityWithSearchCriteria called with null or invalid UserSearchCriteria.");
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      // Only logs a warning about filled address lines. The search still goes ahead.
      warnForUserSearchCriteriaBase(usc, "assignUserByProximityWithSearchCriteria");

      // The system permissions linked to the permission needed to own this bean are passed to the
      // proximity search. This is null when no security handler or required permission is found.
      SystemPermissionType[] requiredPermissions = getRelatedOwnPermissions();

      Set<Key> usersMatchingCriteria = getUsersMatchingUserSearchCriteria(usc, requiredPermissions, cap, includeSubGroups, group);
      // An empty result here also covers a search that threw, since
      // getUsersMatchingUserSearchCriteria returns an empty set in that case.
      if (usersMatchingCriteria.isEmpty()) {
        debug("assignUserByProximityWithSearchCriteria: Assignment failed! No usersMatchingCriteria found for search criteria");
        return false;
      }

      // The search criteria bean is the fingerprint source, so identical criteria rotate among the
      // same users.
      boolean assigned = assignByRoundRobinFromSetOfUsers(usersMatchingCriteria, includeSubGroups, group, usc);

      if (assigned) {
        debug("assignUserByProximityWithSearchCriteria: Assigned to user: "+getAssignedUser()+", group: "+getAssignedGroup());
        concludeAssignment();
      }
      else
        debug("assignUserByProximityWithSearchCriteria: Assignment failed, no user found");

      return assigned;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Round robin over the users of the group, and of its child groups when includeSubGroups is set.
   * A null group is passed to the selector as a null ID and gives the token "null" or
   * "nullIncludeSubGroups".
   */
  public boolean assignUserByRoundRobin(boolean includeSubGroups, GroupBase group) {
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      debug("assignUserByRoundRobin: Called with group: includeSubGroups: " + includeSubGroups, group);
      // For example, a group key printing as 7 with includeSubGroups false gives the token "7",
      // shared by every call on that group in this cycle.
      String token = getTokenForRoundRobin(includeSubGroups, group);

      Key userID;
      if(_previousAssignments.containsKey(token)) {
        userID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(token)).getAssignedEntity();
        debug("assignUserByRoundRobin: user found in the previous assignments structure. token: " + token + ", ", (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID));
      }
      else {
        debug("assignUserByRoundRobin: Did not find previous assignment");

        RoundRobinUserSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinUserSelector();
        // Asked only on a cache miss, and the result is cached only when it is non-null.
        userID = selector.findUserAssignment(group==null ? null : group.getId(), getAssignableOwner(), includeSubGroups);

        if (userID != null) {
          addUserAssignmentState(new RoundRobinStateHelper(userID), token);
          debug("assignUserByRoundRobin: adding user to the previous assignments structure. token: " + token + ", ", (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID));
        }
      }

      if (userID != null) {
        // The closest group that contains the user is set first, then the user. setAssignedUserID
        // also clears any queue.
        setAssignedGroup(getBestGroupForAssignedUser(group, userID));
        setAssignedUserID(userID);
        debug("assignUserByRoundRobin: Assigned.", getAssignedUser(), getAssignedGroup());
        concludeAssignment();
        return true;
      }
      else {
        debug("assignUserByRoundRobin: Assignment failed, no user found");
        return false;
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * User version of the dynamic strategy. Candidates missing the permission to own the bean are
   * dropped before the strategy requests locks. The strategy returns a GroupUser, which supplies
   * both the group and the user.
   */
  public boolean assignUserDynamically(final DynamicUserAssignmentStrategy dynamicUserAssignmentStrategy, GroupBase group, boolean includeSubGroups) {
    if (!isDynamicUserAssignmentStrategyValid(dynamicUserAssignmentStrategy, "assignUserDynamically")) {
      debug("assignUserDynamically: DynamicUserAssignmentStrategy was invalid, failed.", dynamicUserAssignmentStrategy);
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();

      final Key[] keyObj = new Key[1];
      final Assignable assignable = getAssignableOwner();

      final Set candidateUsers = dynamicUserAssignmentStrategy.getCandidateUsers(assignable, group, includeSubGroups);

      final HashSet<UserBase> filteredCandidates = new HashSet<UserBase>();
      // A null candidate set leaves the filtered set empty instead of failing.
      if (candidateUsers != null) {
        for (Object o : candidateUsers) {
          UserBase userBase = (UserBase) o;

          // Each candidate is checked on its own, and every rejection is logged.
          if (hasPermissionToOwn(assignable, userBase.getID())) {
            filteredCandidates.add(userBase);
          } else {
            debug("assignUserDynamically: candidate user does not have sufficient permissions. User will be ignored: " + userBase);
          }
        }
      }

      final Set locks = dynamicUserAssignmentStrategy.getLocksForAssignable(assignable, filteredCandidates);

      Object token = dynamicUserAssignmentStrategy.getAssignmentToken(assignable);
      final GroupUser assignedGroupUser;
      // A cached GroupUser is reloaded by ID into this bean's bundle.
      if(_previousAssignments.containsKey(token)) {
        GroupUser cachedAssignedGroupUser = (GroupUser)getPreviousAssignmentState(token).getAssignedEntity();
        assignedGroupUser = (GroupUser)getBundle().loadBean(cachedAssignedGroupUser.getId());

        debug("assignUserDynamically: user found in the previous assignments structure. token: " + token + ", user: " + (assignedGroupUser == null ? "(NULL)" : assignedGroupUser.getUser()));
      }
      else {
        try {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
            public void run() throws Exception {
              Set<KeyableBean> locksInBundle = new HashSet<KeyableBean>();

              // The same lock handling as the group version: Map values, Collections and single
              // KeyableBeans are locked, and anything else is skipped.
              if (locks != null) {
                EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

                for (Object o : locks) {
                  if (o instanceof Map) {
                    Collection subCollection = ((Map) o).values();
                    locksInBundle.addAll(lockCollectionOfEntities(subCollection, bundle));
                  }
                  else if (o instanceof Collection) {
                    locksInBundle.addAll(lockCollectionOfEntities(((Collection) o), bundle));
                  }
                  else if (o instanceof KeyableBean) {
                    locksInBundle.add(lockEntity(((KeyableBean) o), bundle));
                  }
                }
              }

              // The strategy chooses from the filtered candidates and the locked copies. It may
              // return null when it finds no one.
              GroupUser groupUser = dynamicUserAssignmentStrategy.findUserToAssign(assignable, filteredCandidates, locksInBundle);

              if (groupUser != null) {
                // Permission is checked again on the chosen GroupUser, which is not tied to the
                // filtered set. A user without the permission turns the result into null.
                if (!hasPermissionToOwn(assignable, groupUser.getUserID())) {
                  warn("assignUserDynamically: user does not have permission to own entity - ignoring.", groupUser.getUser());
                  groupUser = null;
                }
              }

              keyObj[0] = groupUser == null ? null : groupUser.getID();
            }
          }));
        } catch (TransactionException e) {
          error("Error occurred when locking entities", e);
        }

        // Loading is skipped for a null key, so a failed transaction or an empty pick gives no
        // assignment and no cache entry.
        assignedGroupUser = keyObj[0]==null ? null : (GroupUser)getBundle().loadBean(keyObj[0]);

        if (assignedGroupUser != null) {
          // The helper passes rollback to the strategy, like the group version, so commit and
          // rollback can undo the strategy's side effects.
          addUserAssignmentState(new AssignmentStateHelper(){
            public Object getAssignedEntity() {
              return assignedGroupUser;
            }

            public boolean rollbackAssignment() {
              return dynamicUserAssignmentStrategy.rollbackAssignment(assignable, assignedGroupUser);
            }
          }, token);
        }
        debug("assignUserDynamically: adding user to the previous assignments structure. token: " + token, assignedGroupUser == null ? null : assignedGroupUser.getUser());
      }

      boolean assigned = (assignedGroupUser != null);
      if (assigned) {
        // The group is set before the user, so the user setter's queue clearing is the last
        // change.
        setAssignedGroup(assignedGroupUser.getGroup());
        setAssignedUser(assignedGroupUser.getUser());
        debug("assignUserDynamically: Assigned user: " + assignedGroupUser.getUser() + ", group: " + assignedGroupUser.getGroup());
        concludeAssignment();
      }
      else {
        debug("assignUserDynamically: Assignment failed, no user found");
      }

      return assigned;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Automatically assigns the Assignable through the assignment engine, returning true upon a
   * successful assignment.
   *
   * May not be called from within an assignment rule, because it invokes the rule engine.
   */
  public boolean autoAssign(){
    // Refuses to run inside rules and returns false instead of throwing, so a rule calling it
    // simply sees no assignment.
    if(runningWithinAssignmentRules()) {
      error("autoAssign() called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine.");
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      // The engine's result is returned as is, and PermCheck is cleared even if the engine throws.
      return PLDependencies.getAssignmentEngine().autoAssign(_assignableOwner);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * The engine receives keys derived null-safely, so either argument may be null. It refuses to
   * run inside rules in the same way as autoAssign().
   */
  public boolean autoAssign(GroupBase group, UserBase user) {
    if (runningWithinAssignmentRules()) {
      error("assign(Key, Key) called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine. Use assign(Group, User)");
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      Key groupID = group == null ? null : group.getID();
      Key userID = user == null ? null : user.getID();
      return PLDependencies.getAssignmentEngine().autoAssign(_assignableOwner, groupID, userID);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Counts parent steps from group up to current. For example, with C whose parent is B whose
   * parent is current, the result is 2. If the walk reaches a null parent without meeting current,
   * the result is Integer.MAX_VALUE.
   */
  private static int getDistanceFromCurrent(GroupBase current, GroupBase group) {
    int distance = 0;
    while (!ObjectUtils.equals(group, current) && group != null) {
      distance++;
      group = group.getParent();
    }
    return ObjectUtils.equals(group, current) ? distance : Integer.MAX_VALUE;
  }

  /**
   * Find a group that is one of the sub groups of current or current itself that has user as a member and is the closest to current
   * @param current group to get the sub groups of
   * @param user user who's group should be returned
   * @return the group
   */
  public static GroupBase getBestGroupForAssignedUser(GroupBase current, UserBase user) {
    // Candidates are current plus every group the finder returns as its children. Among those the
    // user is a member of, the one with the fewest parent steps to current wins, and current
    // itself is at distance 0. current must be non-null.
    GroupBase bestMatch = null;
    int bestDistanceFromCurrent = Integer.MIN_VALUE;
    Collection<GroupBase> subGroups = PLDependencies.getGroupFinder().findAllChildGroups(current.getId());
    Set<GroupBase> possibleGroups = new HashSet<GroupBase>(subGroups);
    possibleGroups.add(current);
    for(GroupBase group : possibleGroups)
    {
      if(group.isMember(user.getId()))
      {
        int distanceFromCurrent = getDistanceFromCurrent(current, group);
        // The null check makes the first member group win regardless of the starting MIN_VALUE.
        // After that, only a strictly smaller distance replaces it, so ties go to whichever group
        // the HashSet yields first.
        if (bestMatch == null || distanceFromCurrent < bestDistanceFromCurrent) {
          bestMatch = group;
          bestDistanceFromCurrent = distanceFromCurrent;
        }
      }
    }
    // If the user belongs to none of the candidates, current is returned, so the assigned group is
    // never null here.
    return bestMatch != null ? bestMatch : current;
  }

  /**
   * Returns the child group keys followed by groupID itself in the last slot. For example, two
   * children give an array of three with groupID at index 2.
   */
  private static Key[] getSubGroupIds(Key groupID) {
    Collection subGroups = PLDependencies.getGroupFinder().findAllChildGroups(groupID);
    Key[] result = new Key[subGroups.size()+1];
    int pos = 0;
    for (Object subGroup : subGroups) {
      result[pos++]= ((GroupBase) subGroup).getId();
    }
    result[pos]= groupID;
    return result;
  }

  /**
   * Builds the group key list for the user queries. A null group gives an empty array, otherwise
   * the array holds just the group's key or, with includeSubGroups, that key plus its child
   * groups.
   */
  private static Key[] getGroups(boolean includeSubGroups, GroupBase group) {
    Key groupID = null;
    if (group != null) {
      groupID = group.getId();
    }

    final Key[] groupIds;

    if (groupID == null) {
      groupIds = new Key[0];
    }
    else if (includeSubGroups) {
      groupIds = getSubGroupIds(groupID);
    }
    else {
      groupIds = new Key[]{groupID};
    }
    return groupIds;
  }

  /**
   * With includeSubGroups, collects all child groups, or the descendants of the given type.
   * Without it, collects only groups whose parent is groupID, filtered by type when one is given.
   * The result is always a new, non-null set.
   */
  private static Set<Key> getDescendentGroups(GroupType groupType, boolean includeSubGroups, Key groupID) {
    Set<Key> groupIds = new HashSet<Key>();
    if (includeSubGroups) {
      Collection<GroupBase> groups;
      if (groupType == null) {
        groups = PLDependencies.getGroupFinder().findAllChildGroups(groupID);
      } else {
        groups = PLDependencies.getGroupFinder().findDescendantsByParentAndGroupType(groupID, groupType);
      }
      for (GroupBase group : groups) {
        groupIds.add(group.getID());
      }

    }
    else {
      if (groupType == null) {
        IQueryBeanResult qp = PLDependencies.getGroupFinder().findByParentId(groupID);
        for (Iterator iterator = qp.iterator(); iterator.hasNext();) {
          GroupBase group = (GroupBase) iterator.next();
          groupIds.add(group.getId());
        }
      }
      else {
        for (Iterator iterator = PLDependencies.getGroupFinder().findIdsByParentAndGroupType(groupID, groupType); iterator.hasNext();) {
          groupIds.add((Key) iterator.next());
        }
      }
    }
    return groupIds;
  }

  /**
   * A null userId leaves the group unchanged. With a group, the closest member group below it is
   * used. With no group, the user's first GroupUser membership decides, or null when the user has
   * none.
   */
  private static GroupBase getBestGroupForAssignedUser(GroupBase group, Key userId) {
    if (userId == null) {
      return group;
    }

    UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userId);
    if (group != null) {
      return getBestGroupForAssignedUser(group, user);
    }
    else if (user.getGroupUsers().length > 0) {
      return user.getGroupUsers()[0].getGroup();
    }
    else {
      return null;
    }
  }

  /**
   * Collects only the keys of the matching users through keyIterator. Duplicate keys collapse in
   * the set, and the caller's name is used only in the debug output.
   */
  public static Set<Key> getUsersMatchingAttributeBasedAssignmentCriteria(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, GroupBase group, boolean includeSubGroups, String callingMethodName) {

    final Key[] groupIds = getGroups(includeSubGroups, group);

    // Query the users of the group (and its sub groups if includeSubGroups is set) that match the attribute criteria
    IQueryBeanResult qp = PLDependencies.getUserFinder()
        .findByUserAttributeCriteriaList(
            Arrays.asList(attributeBasedAssignmentCriteria.getAttributeCriteria()),
            groupIds);

    final Set<Key> results = new HashSet<Key>();
    for (Iterator i = qp.keyIterator(); i.hasNext();) {
      // collect the keys of all the users who match the criteria
      results.add((Key) i.next());
    }

    debugForGetUsersMatchingCriteria(results, callingMethodName);
    return results;
  }

  /**
   * Any RuntimeException from the search is logged and turned into an empty set, so callers treat
   * it as no match.
   */
  private Set<Key> getUsersMatchingUserSearchCriteria(
      final UserSearchCriteriaBase usc,
      final SystemPermissionType[] requiredPermissions,
      final int cap, final boolean includeSubGroups,
      GroupBase group) {
    try {
      // Search by proximity for candidate users of the group (and its sub groups if
      // includeSubGroups is set), keeping at most cap users when cap is positive.
      Key[] groupIds = getGroups(includeSubGroups, group);

      IQueryBeanResult userQueryProcessor = usc.performSearchByProximityForAssignmentCandidateUsers(groupIds, requiredPermissions);

      Iterator iterator = userQueryProcessor.iterator();
      // No hits returns the shared immutable empty set, not a new set.
      if (!iterator.hasNext()) {
        debug("getUsersMatchingAttributeBasedAssignmentCriteria: Didn't find any match");
        return Collections.<Key>emptySet();
      }

      Set<Key> results = new HashSet<Key>();

      // Stops once cap distinct keys are held when cap is positive. For example, cap 3 with ten
      // hits keeps three, while cap 0 or -1 keeps all of them.
      while (iterator.hasNext()  && ((cap <= 0) || (results.size() < cap))) {
        UserBase user = (UserBase) iterator.next();
        results.add(user.getId());
      }

      debug("Found users " + results.size());
      for (Key userId : results) {
        debugForUser("->", userId);
      }
      return results;
    }
    catch (RuntimeException e) {
      error("Couldn't assign by User Search Criteria: " + e.getMessage(), e);
      return Collections.<Key>emptySet();
    }
  }

  /**
   * Picks one user from matches and sets the user and the closest group, but leaves
   * concludeAssignment to the caller. Empty matches, or a selector that returns no one, log a
   * warning and return false.
   */
  protected boolean assignByRoundRobinFromSetOfUsers(Set<Key> matches, boolean includeSubGroups, GroupBase group, Bean sourceForMatches) {

    Key userID;

    if (matches.size() > 0) {

      if (sourceForMatches == null) {
        debug("assignByRoundRobinFromSetOfUsers: No 'source' bean specified, proceeding with group-based round robin, group: "+group);

        // Without a source bean the token joins the group key, the subgroup flag and every
        // matching key, so a different candidate set is cached on its own. group must be non-null
        // here because its ID is read.
        String token = getTokenForRoundRobin(matches, includeSubGroups, group);
        if(_previousAssignments.containsKey(token)) {
          userID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(token)).getAssignedEntity();
          debug("assignByRoundRobinFromSetOfUsers: user found in the previous assignments structure. token: " + token, loadUser(userID));
        }
        else {
          RoundRobinUserSelector rrus = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinUserSelector();
          // The selector receives a copy of matches, so the caller's set stays as it was.
          userID = rrus.findUserAssignment(group, new HashSet(matches), getAssignableOwner(), includeSubGroups);

          if (userID != null) {
            addUserAssignmentState(new RoundRobinStateHelper(userID), token);
            debug("assignByRoundRobinFromSetOfUsers: adding user to the previous assignments structure. token: " + token, loadUser(userID));
          }
        }
      }
      else {
        debug("assignByRoundRobinFromSetOfUsers: 'Source' bean is: " + sourceForMatches.getDisplayName() + ", proceeding with fingerprint-based round-robin");
        // With a source bean, the fingerprint built from the source and the group keys both the
        // cache and the fingerprint selector, so the same source rotates through its own sequence.
        String fingerprint = new EntityFingerprintBuilder(sourceForMatches, group).getFingerprint();
        if(_previousAssignments.containsKey(fingerprint)) {
          userID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(fingerprint)).getAssignedEntity();
          debug("assignByRoundRobinFromSetOfUsers: user found in the previous assignments structure. fingerprint: " + fingerprint, loadUser(userID));
        }
        else {
          RoundRobinFingerprintUserSelector rrus = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinFingerprintUserSelector();
          userID = rrus.findUserAssignment(fingerprint, new HashSet<Key>(matches), getAssignableOwner());

          if (userID != null) {
            addUserAssignmentState(new RoundRobinStateHelper(userID), fingerprint);
            debug("assignByRoundRobinFromSetOfUsers: adding user to the previous assignments structure. fingerprint: " + fingerprint, loadUser(userID));
          }
        }
      }

      if (userID != null) {
        // The group is set before the user, as in the other user assignments.
        setAssignedGroup(getBestGroupForAssignedUser(group, userID));
        setAssignedUserID(userID);
        debug("assignByRoundRobinFromSetOfUsers: Assigned ", getAssignedUser(), getAssignedGroup());
        return true; // userID was found
      }
    }

    warn("No users matched the criteria.  No assignment made");
    return false;
  }

  /**
   * A non-null source bean is required, even for a single group. One group is taken directly
   * without touching the cache. With several groups, a fingerprint of the source alone, with no
   * group, keys the cache and the fingerprint group selector.
   */
  protected boolean assignByRoundRobinFromSetOfGroups(Set<Key> groupIDs, Bean sourceForMatches) {
    Key groupID;

    if(sourceForMatches == null) {
      debug("assignByRoundRobinFromSetOfGroups: No 'source' bean specified, assignment fails");
      return false; // 'source' bean is required for groups
    }

    if(groupIDs.size() > 0) {

      if (groupIDs.size() == 1) {
        groupID = (Key) groupIDs.iterator().next();
        debug("assignByRoundRobinFromSetOfGroups: Exactly one matching group found: ", loadGroup(groupID));
      }
      else {
        // The null group means the fingerprint depends only on the source bean. The fingerprint
        // selector then receives a copy of the group IDs.
        String fingerprint = new EntityFingerprintBuilder(sourceForMatches, null).getFingerprint();
        if(_previousAssignments.containsKey(fingerprint)) {
          groupID = (Key) ((RoundRobinStateHelper)_previousAssignments.get(fingerprint)).getAssignedEntity();
          debug("assignByRoundRobinFromSetOfGroups: group found in the previous assignments structure. fingerprint: " + fingerprint, loadGroup(groupID));
        }
        else {
          debug("assignByRoundRobinFromSetOfGroups: group NOT found in the previous assignments structure. fingerprint: " + fingerprint);

          RoundRobinFingerprintGroupSelector rrus = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinFingerprintGroupSelector();
          groupID = rrus.findGroupAssignment(fingerprint, new HashSet<Key>(groupIDs), getAssignableOwner());

          if(groupID != null) {
            addGroupAssignmentState(new RoundRobinStateHelper(groupID),fingerprint);
            debug("assignByRoundRobinFromSetOfGroups: adding group to the previous assignments structure. fingerprint: " + fingerprint, loadGroup(groupID));
          }
        }
      }

      if (groupID != null) {
        // Only the group is set, so any user or queue on the delegate stays.
        setAssignedGroupID(groupID);
        debug("assignByRoundRobinFromSetOfGroups: Assigned group: " + getAssignedGroup());
        return true; // Group was found
      }
    }

    warn("No groupIDs matched the criteria.  No assignment made");
    return false;
  }

  /**
   * Shared by all location-based user methods. The group must be non-null and not retired, and the
   * check runs before the permission setup. fallBackFailedProximitySearch only reaches the logging
   * here.
   */
  private boolean assignUserByLocationInternal(AddressBase address, boolean includeSubGroups, boolean isProximitySearch, boolean fallBackFailedProximitySearch, Set<Key> onlyTheseUsers, GroupBase group) {
    if (!isGroupValid(group, "assignUserByLocationInternal")) {
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();

      Set<Key> userResults = new HashSet<Key>();

      /*
       Distances are only logged for proximity searches on a geocoded address.
       */
      final boolean showDistance = isProximitySearch && address != null && address.isSuccessfullyGeocoded();
      // Fills userResults with the users that pass the location filter, and returns the region
      // criteria used as the round-robin source.
      RegionMatchCriteria roundRobinSource = populateUserSetByLocationAndGetRegionMatchCriteria(address, group, includeSubGroups,
          isProximitySearch, onlyTheseUsers, userResults, showDistance, fallBackFailedProximitySearch);

      if(userResults.size() == 0)
      {
        debug("assignUserByLocationInternal: Assignment failed! No results left after filtering.");
        return false;
      }

      boolean assigned;
      Key userID;

      // One result, or a null region criteria, assigns the first user of the set directly. With
      // several users and no criteria, that user is whichever the HashSet iterates first.
      if (userResults.size() == 1 || roundRobinSource == null) {
        // With a single result, or without a round robin source, the first user is assigned
        userID = userResults.iterator().next();
        setAssignedGroup(getBestGroupForAssignedUser(group, userID));
        setAssignedUserID(userID);
        debugForAssignUserByLocationInternal3(roundRobinSource, getAssignedUser(), getAssignedGroup());
        assigned = true;
      }
      else {
        debug("assignUserByLocationInternal: Proceeding with round-robin Number of matches found after filtering: " + userResults.size());
        // Several users with a region criteria go to fingerprint round robin. The criteria is the
        // source, so the same region rotates among its users.
        assigned = assignByRoundRobinFromSetOfUsers(userResults, includeSubGroups, group, roundRobinSource);
      }

      if (assigned) {
        debug("assignUserByLocationInternal: Assigned ", getAssignedUser(), getAssignedGroup());
        concludeAssignment();
      }
      else {
        debug("assignUserByLocationInternal: Assignment failed!");
      }

      return assigned;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Builds a UserRegionMatcher on the group, passing !includeSubGroups as its second argument,
   * with a filter that decides which users the location selector may keep.
   */
  private RegionMatchCriteria populateUserSetByLocationAndGetRegionMatchCriteria(AddressBase address, GroupBase group,
                                                                                 boolean includeSubGroups, boolean isProximitySearch,
                                                                                 final Set<Key> onlyTheseUsers,
                                                                                 Set<Key> userResults, boolean showDistance, boolean fallBackFailedProximitySearch) {
    RegionMatchCriteria roundRobinSource;
    debugForAssignUserByLocationInternal1(address, includeSubGroups, isProximitySearch,
        fallBackFailedProximitySearch, onlyTheseUsers, group, showDistance);

    LocationSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getLocationSelector();
    UserRegionMatcher userRegionMatcher 
      = new UserRegionMatcher(group.getID(), !includeSubGroups, new UserRegionMatcher.UserFilter() {
          @Override
          public boolean accept(UserBase user) {
            final VacationStatusType status = user.getVacationStatus();
            // Accepts a user only if it is in onlyTheseUsers when that is given, can own the bean,
            // is not on inactive vacation status and has an active credential. A null
            // onlyTheseUsers places no restriction.
            return (onlyTheseUsers == null || onlyTheseUsers.contains(user.getID())) &&
              DynamicAssignmentUtil.assigneeCanOwnObject(user.getID(), getAssignableOwner()) &&
              !VacationStatusType.TC_INACTIVE.get().equals(status) && 
              user.getCredential().isActive();
          }
        });

    roundRobinSource = selector.populateUserSetByLocationAndReturnRegionMatchCriteria(
                          address, userRegionMatcher, isProximitySearch, userResults);

    debugForAssignUserByLocationInternal2(address, showDistance, userResults);
    
    return roundRobinSource;
  }

  /**
   * For example, a group key printing as 9 with includeSubGroups true gives "9IncludeSubGroups",
   * and a null group gives "null".
   */
  private String getTokenForRoundRobin(boolean includeSubGroups, GroupBase group) {
    String token = (group == null
        ? "null"
        : group.getID().toString()) + (includeSubGroups? "IncludeSubGroups": "");
    return token;
  }

  /**
   * The group type, when given, is appended to the group key before the subgroup marker, so each
   * type gets its own round robin under the same group. group must be non-null.
   */
  private String getTokenForRoundRobin(GroupType groupType, boolean includeSubGroups, GroupBase group) {
    String token = group.getId().toString();
    token = groupType == null ? token : token + groupType;
    token = token + (includeSubGroups ? "IncludeSubGroups" : "");
    return token;
  }

  /**
   * Appends every matching key after the group key and the flag, so the token grows with the size
   * of the set. group must be non-null.
   */
  private String getTokenForRoundRobin(Set<Key> matches, boolean includeSubGroups, GroupBase group) {
    String token = group.getID().toString() + (includeSubGroups ? "IncludeSubGroups" : "");
    for (Key key : matches) {
      token = token + key.toString();
    }
    return token;
  }

  /**
   * Asks the resolver for the permission needed to own this bean and the owner's security handler
   * for the system permissions linked to it. Returns null if either is missing.
   */
  private SystemPermissionType[] getRelatedOwnPermissions() {
    final AssignmentResolver assignmentResolver = PLDependencies.getAssignmentEngine().getAssignmentResolver();
    final PermissionKeys.PermissionKey permission = assignmentResolver.getRequiredPermission(getAssignableOwner());
    SecurityHandler securityHandler = PLDependencies.getSecurityHandlerMap().getSecurityHandler(getAssignableOwner());
    return (securityHandler != null && permission != null) ? securityHandler.getSystemPermissionTypes(permission) : null;
  }

  /**
   * The engine reports the permission the user lacks, and null means nothing is missing. The
   * warning loads the user only to name them in the log.
   */
  private boolean hasPermissionToOwn(KeyableBean entity, Key userID) {
    PermissionKeys.PermissionKey neededPermission = PLDependencies.getAssignmentEngine().getMissingPermissionToOwn(entity, userID);
    if (neededPermission == null) {
      return true;
    }
    else {
      warn("User does not have permission required to own entity: " + entity.getIntrinsicType().getName(), loadUser(userID));
      return false;
    }
  }
  
  /**
   * Elements that are not KeyableBean are skipped. The returned list holds the locked copies from
   * the bundle, not the originals.
   */
  private Collection<KeyableBean> lockCollectionOfEntities(Collection subCollection, EntityBundle bundle) {
    ArrayList<KeyableBean> beans = new ArrayList<KeyableBean>();
    for (Object o1 : subCollection) {
      if (o1 instanceof KeyableBean) {
        beans.add(lockEntity((KeyableBean) o1, bundle));
      }
    }
    return beans;
  }

  /**
   * Loads the bean into the given bundle by ID and takes a concurrent read lock on that copy. The
   * copy is returned rather than the argument.
   */
  private KeyableBean lockEntity(KeyableBean beanToLock, EntityBundle bundle) {
    debug("Locking entity: " + beanToLock.getDisplayName());
    KeyableBean bean = (KeyableBean) bundle.loadBean(beanToLock.getId());
    ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(bean);
    return bean;
  }

  /**
   * Any non-null status other than unassigned counts as assigned, and null counts as unassigned.
   */
  private boolean isAssignedStatus(AssignmentStatus oldStatus) {
    return oldStatus != null && !AssignmentStatus.TC_UNASSIGNED.get().equals(oldStatus);
  }
  
  @SuppressWarnings("unchecked")
  private boolean anyFieldChanged() {
    // Checks each explicit datamodel property of the Assignable type, looked up by name on the
    // owner's own type info, and stops at the first one that changed.
    IEntityType type = getOwner().getEntityIntrinsicType();
    for (IEntityPropertyInfo property : EntityUtil.getExplicitDatamodelProperties(Assignable.TYPE.get())) {
      IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) type.getTypeInfo().getProperty(property.getName());
      if (isFieldChanged(entityProperty)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Inside rules the root group ID comes from the session attribute rootGroupID and may be null.
   * Outside rules it is the current user's root group.
   */
  private Key getRootGroupIDFromES() {
    if (runningWithinAssignmentRules()) {
      ExecutionSession session = ExecutionSession.getCurrent();
      return (Key) session.getAttribute("rootGroupID");
    }

    return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
  }

  private GroupBase getRootGroupFromES() {
    Key rootGroupID = getRootGroupIDFromES();

    return loadGroup(rootGroupID);
  }

  private static GroupBase loadGroup(Key groupID) {
    return (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupID);
  }

  private static UserBase loadUser(Key userID) {
    return (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID);
  }

  /*
    Returns the Assignable on the Execution Stack that is currently being assigned
  */
  public Assignable getCurrentAssignment() {
    // Returns null when there is no current session.
    ExecutionSession session = ExecutionSession.getCurrent();

    if (session != null) {
      return (Assignable) session.getAttribute(ASSIGNMENT_ATTRIBUTE_NAME);
    }

    return null;
  }

  /**
   * Asks each recorded helper, groups first and then users, to roll back. Helpers that report a
   * change are removed from the cache by value through the BidiMap, while round-robin helpers
   * return false and stay cached. Both lists are then emptied.
   */
  public void handleAssignmentRollback() {
    if(_groupAssignmentStateHelpers.size() <= 0 && _userAssignmentStateHelpers.size() > 0) {
    }

    for (AssignmentStateHelper assignmentStateHelper : _groupAssignmentStateHelpers) {
      //Rollback all the assignments that changed data
      if(assignmentStateHelper.rollbackAssignment()){
        _previousAssignments.removeValue(assignmentStateHelper);
      }
    }
    _groupAssignmentStateHelpers.clear();

    for (AssignmentStateHelper assignmentStateHelper : _userAssignmentStateHelpers) {
      //rollback all the assignments that changed data
      if(assignmentStateHelper.rollbackAssignment()){
        _previousAssignments.removeValue(assignmentStateHelper);
      }
    }
    _userAssignmentStateHelpers.clear();

    // Recomputes the flag from whether the owner's user, group or queue field still differs from
    // its original value, so a later commit clears the cache only if something is still assigned.
    _assignmentMade =
         getOwner().isFieldChanged(ASSIGNEDUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()))
      || getOwner().isFieldChanged(ASSIGNEDGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()))
      || getOwner().isFieldChanged(ASSIGNEDQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  /**
   * Without an assignment, the cache and the lists survive the commit and only a debug message may
   * be logged. With an assignment, every earlier pick is rolled back and all state is reset.
   */
  public void handleAssignmentCommit() {
    if (!_assignmentMade) {
      if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()
           && (_groupAssignmentStateHelpers.size() > 0 ||
               _userAssignmentStateHelpers.size() > 0)
      ) {
        debug("handleAssignmentCommit: Commit done without assignment, so cached assignments _not_ cleared for: " + getOwner().getDisplayName());
      }
      return; // nothing to do.
    }
    if (_groupAssignmentStateHelpers.size() > 0 || _userAssignmentStateHelpers.size() > 0) {
      debug("handleAssignmentCommit: Clearing out cached assignments for: " + getOwner().getDisplayName());
    }

    // Rolls back every group helper except the last one, which is the pick that was kept. For
    // example, three entries roll back indexes 0 and 1 and leave index 2 alone.
    for (int i = 0; i < _groupAssignmentStateHelpers.size()-1; i++) {
      AssignmentStateHelper assignmentStateHelper = _groupAssignmentStateHelpers.get(i);
      //Rollback all the assignments before the last one
      assignmentStateHelper.rollbackAssignment();
    }

    // Same for user helpers. An empty list runs no iterations, because size minus one is -1.
    for (int i = 0; i < _userAssignmentStateHelpers.size()-1; i++) {
      AssignmentStateHelper assignmentStateHelper = _userAssignmentStateHelpers.get(i);
      //Rollback all the assignments before the last one
      assignmentStateHelper.rollbackAssignment();
    }

    _assignmentMade = false;
    _groupAssignmentStateHelpers.clear();
    _userAssignmentStateHelpers.clear();
    // Clearing the cache means the next assignment cycle asks the selectors again instead of
    // reusing picks.
    _previousAssignments.clear();
  }

  /**
   * Reads the status and user from the owner rather than from this delegate, so it reflects the
   * last copy-back.
   */
  public boolean isAssignedToUser(Key userId) {
    return AssignableUtil.isAssignedToUser(
        _assignableOwner.getAssignmentStatus(), _assignableOwner.getAssignedUserID(), userId);
  }

  public void finishAssignment() {
    // Intentionally blank
  }

  /**
   * Reaches the source's delegate by reflection through a public getAssignableDelegate method. The
   * lists and the cache are copied into new containers, but the helper objects are shared with the
   * source. Any failure is printed and rethrown as a RuntimeException.
   */
  @Override
  public void copyPreviousAssignments(Assignable source) {
    try {
      AssignableImpl sourceImpl = (AssignableImpl) source.getClass().getMethod("getAssignableDelegate").invoke(source);
      _groupAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>(sourceImpl._groupAssignmentStateHelpers);
      _userAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>(sourceImpl._userAssignmentStateHelpers);
      _previousAssignments = new DualHashBidiMap(sourceImpl._previousAssignments);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Exception encountered trying to get the AssignableImpl delegate off of the Assignable interface", e);
    }
  }

  /**
   * Compares the original status with the current one. Going from assigned to not assigned gives
   * AssignmentRemoved, from not assigned to assigned gives AssignmentAdded, and assigned both
   * times with any Assignable field changed gives AssignmentChanged. Every other case gives an
   * empty list.
   */
  public List<EventDescriptor> generateAssignmentEvents() {
    String event = null;

    AssignmentStatus oldStatus = (AssignmentStatus) getOriginalValue(ASSIGNMENTSTATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()));

    if(!isAssignedStatus(getAssignmentStatus())) {
      if (isAssignedStatus(oldStatus)) {
        event = "AssignmentRemoved";
      }
    }
    else if (!isAssignedStatus(oldStatus)) {
      event = "AssignmentAdded";
    }
    else if (anyFieldChanged()) {
      event = "AssignmentChanged";
    }

    return event == null ? Collections.<EventDescriptor> emptyList() : Collections.singletonList(new EventDescriptor(event, getOwner()));
  }

  /**
   * Helpers in the order their user picks were made. handleAssignmentCommit treats the last entry
   * as the pick to keep.
   */
  private List<AssignmentStateHelper> _userAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>();
  /**
   * Helpers in the order their group picks were made, with the same last-entry rule as the user
   * list.
   */
  private List<AssignmentStateHelper> _groupAssignmentStateHelpers = new ArrayList<AssignmentStateHelper>();
  /**
   * Maps a token, fingerprint or strategy token to its helper. Being bidirectional lets rollback
   * remove an entry by its helper value.
   */
  private BidiMap _previousAssignments = new DualHashBidiMap();

  /**
   * Returns null when no pick is cached under the key.
   */
  protected AssignmentStateHelper getPreviousAssignmentState(Object key) {
    return (AssignmentStateHelper) _previousAssignments.get(key);
  }

  /**
   * Adds the helper to the group list, for rollback and commit, and to the cache under key. A
   * second put with the same key replaces the cache entry, but the list keeps both helpers.
   */
  protected void addGroupAssignmentState(AssignmentStateHelper stateHelper, Object key) {
    _groupAssignmentStateHelpers.add(stateHelper);
    _previousAssignments.put(key, stateHelper);
  }

  /**
   * The user-side counterpart, with the same list and cache handling.
   */
  protected void addUserAssignmentState(AssignmentStateHelper stateHelper, Object key) {
    _userAssignmentStateHelpers.add(stateHelper);
    _previousAssignments.put(key, stateHelper);
  }

  /**
   * Holds the key that a round-robin selector returned. Its rollback reports false, so the cached
   * pick stays through a rollback.
   */
  protected class RoundRobinStateHelper implements AssignmentStateHelper {

    //the entity to hold the assigned entity
    private Object _assignedEntity;

    public RoundRobinStateHelper(Object assignedEntity) {
      _assignedEntity = assignedEntity;
    }

    public Object getAssignedEntity() {
      return _assignedEntity;
    }

    /**
     * Does nothing.
     *
     * @return false
     */
    public boolean rollbackAssignment() {
      //the cached round robin assignment mapping is kept
      return false;
    }

  }

  /**
   * Implemented by RoundRobinStateHelper and by the anonymous helpers of the dynamic methods,
   * which pass rollback on to their strategy.
   */
  private interface AssignmentStateHelper {
    //rollback assignments. return False if assignment didn't change the existing connection to previous assignment so the info doesn't need to be rolled back.
    boolean rollbackAssignment();
    //the entity to hold the assigned entity
    Object getAssignedEntity();
  }

  /**
   * Checks only that the session has a current group ID, not that the group itself is usable.
   */
  protected boolean checkCurrentGroupIsValid() {
    Key currentGroupID = AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession();
    if (currentGroupID == null) {
      warn("The current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
      return false;
    }
    return true;
  }

  // --------------------- Value Checkers ------------------------
  private boolean isAssignableQueueValid(AssignableQueue queue, String methodName) {
    // Null and retired queues are both rejected with a warning naming the calling method.
    if (queue == null) {
      warn("Attempt to call " + methodName + " with null assignable queue - ignoring.");
      return false;
    }

    if (queue.isRetired()) {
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

  private boolean isEntityValid(EditableBean entity, String methodName) {
    if (entity == null) {
      warn("Attempt to call " + methodName + " with null assignable entity - ignoring.");
      return false;
    }
    return true;
  }

  private boolean isAttributeBasedAssignmentCriteriaValid(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, String methodName) {
    if (attributeBasedAssignmentCriteria == null) {
      warn("Attempt to call " + methodName + " with null attributeBasedAssignmentCriteria - ignoring.");
      return false;
    }
    return true;
  }

  /**
   * Rejects null and retired groups. The methodName only appears in the warning text.
   */
  protected boolean isGroupValid(GroupBase group, String methodName) {
    if (group == null) {
      warn("Attempt to call " + methodName + " with null group - ignoring.");
      return false;
    }

    if (group.isRetired()) {
      warn("Attempt to call " + methodName + " with retired group - ignoring.");
      return false;
    }

    return true;
  }

  /**
   * Rejects null and retired users in the same way as isGroupValid.
   */
  protected boolean isUserValid(UserBase user, String methodName) {
    if (user == null) {
      warn("Attempt to call " + methodName + " with null user - ignoring");
      return false;
    }

    if (user.isRetired()) {
      warn("Attempt to call " + methodName + " with retired user - ignoring.");
      return false;
    }

    return true;
  }

  // ---------------------- Logging Methods ---------------------
  private static void error(Object o) {
    // Each logging helper, errors and warnings included, writes only when debug is enabled for the
    // assignment category.
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.error(o);
    }
  }

  private static void error(Object o, Throwable t) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.error(o, t);
    }
  }

  protected static void warn(Object o) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.warn(o);
    }
  }

  private static void warn(Object o, Throwable t) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.warn(o, t);
    }
  }

  protected static void debug(Object o) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug(o);
    }
  }

  /**
   * Appends the bracketed user and group descriptions, either of which may show null.
   */
  private static void debug(String message, UserBase user, GroupBase group) {
    debug(message + describe(user) + describe(group));
  }

  private static void debug(String message, AssignableQueue queue, GroupBase group) {
    debug(message + queue+ describe(group));
  }

  private static void debug(String message, AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria) {
    debug(message + attributeBasedAssignmentCriteria);
  }

  private static void debug(String message, DynamicGroupAssignmentStrategy dynamicGroupAssignmentStrategy) {
    debug(message + dynamicGroupAssignmentStrategy);
  }

  private static void debug(String message, DynamicUserAssignmentStrategy dynamicUserAssignmentStrategy) {
    debug(message + dynamicUserAssignmentStrategy);
  }

  protected static void debug(String message, EditableBean editableBean) {
    debug(message + editableBean);
  }

  private static void debug(String message, UserBase user) {
    debug(message + describe(user));
  }

  /**
   * Looks the user up through the user finder and logs the single result it returns.
   */
  private static void debugForUser(String message, Key userId) {
    debug(message, (UserBase) PLDependencies.getUserFinder().findByUserID(userId).getOnlyResult());
  }

  private static void debug(String message, GroupBase group) {
    debug(message + describe(group));
  }

  private static void warn(String message, UserBase user) {
    warn(message + describe(user));
  }

  /**
   * Loads the group by key before logging it.
   */
  private static void debug(String message, UserBase user, Key groupID) {
    debug(message, user, loadGroup(groupID));
  }

  /**
   * Appends the distance only when the target address and the user's primary address are both
   * geocoded. Otherwise only the user is described.
   */
  private static void debug(String message, UserBase user, AddressBase address) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      String distanceString = "";
      if (address != null && address.isSuccessfullyGeocoded() &&
          user.getContact() != null &&
          user.getContact().getPrimaryAddress() != null &&
          user.getContact().getPrimaryAddress().isSuccessfullyGeocoded()) {
        distanceString = "[" + address.getDistanceFromAsString(user.getContact().getPrimaryAddress()) + "]";
      }
      debug(message + describe(user) + distanceString);
    }
  }

  /**
   * Warns when any of the three address lines is non-empty. usc must have a contact with an
   * address, because each line is read directly.
   */
  private static void warnForUserSearchCriteriaBase(
      UserSearchCriteriaBase usc, String callingMethodName) {
    if (!StringUtils.isEmpty(usc.getContact().getAddress().getAddressLine1()) ||
        !StringUtils.isEmpty(usc.getContact().getAddress().getAddressLine2()) ||
        !StringUtils.isEmpty(usc.getContact().getAddress().getAddressLine3())) {
      warn(callingMethodName + " called with one or more non-empty address lines. Proximity-based assignment should use addresses which are not too specific, so that proper round-robining can be performed.");
    }
  }

  /**
   * Logs each candidate group by loading it, and only when debug is enabled, so the loads cost
   * nothing otherwise.
   */
  private static void debugForLocationSelectorFindGroupAssignment(Set<Key> matches) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug("assignGroupByLocation: Proceeding with selected group for round robin assignments:");
      for (Key groupId : matches) {
        debug("->", loadGroup(groupId));
      }
    }
  }

  /**
   * Logs the match count and then each matched user, loaded by key.
   */
  private static void debugForGetUsersMatchingCriteria(Set<Key> matches, String callingMethodName) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug(callingMethodName + ": Number of matches found based on groupID and search criteria: " + matches.size());
      for (Object match : matches) {
        debug("->", loadUser((Key) match));
      }
    }
  }

  /**
   * Logs the inputs of a location assignment. Distances are added for the restricted users only
   * when showDistance is set. currentGroup must be non-null because its display name is read.
   */
  private static void debugForAssignUserByLocationInternal1(AddressBase address,
                                                            boolean includeSubGroups,
                                                            boolean isProximitySearch,
                                                            boolean fallBackFailedProximitySearch,
                                                            Set<Key> onlyTheseUsers,
                                                            GroupBase currentGroup, boolean showDistance) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug("assignUserByLocationInternal: Address:" + (address==null? "null": address.getDisplayName()));
      debug("assignUserByLocationInternal: include sub groups:" + includeSubGroups +
                                 ", use proximity search:" + isProximitySearch +
                                 ", fall back failed proximity search:" + fallBackFailedProximitySearch +
                                 ", group: " + currentGroup.getDisplayName());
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
      }
      else {
        debug("user list is empty or null");
      }
    }
  }

  /**
   * Logs the users the location selector kept, with distances when showDistance is set.
   */
  private static void debugForAssignUserByLocationInternal2(AddressBase address, boolean showDistance, Set<Key> results) {
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      debug("assignUserByLocationInternal: Number of matches based on address found before filtering: "
                 + results.size());
      for (Key userId : results) {
        UserBase u = (UserBase) PLDependencies.getUserFinder().findByUserID(userId).getOnlyResult();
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
   * A null source is reported as a first-user choice. Otherwise the message reports the single
   * remaining user.
   */
  private static void debugForAssignUserByLocationInternal3(RegionMatchCriteria roundRobinSource,
                                                            UserBase assignedUser, GroupBase assignedGroup) {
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
   * For example, a null user gives "[user: null]".
   */
  static String describe(UserBase user) {
    return "[user: " + (user == null ? null : user.getDisplayName()) + "]";
  }

  static String describe(GroupBase group) {
    return "[group: " + (group == null ? null : group.getDisplayName()) + "]";
  }

  // ---------------------- Stub Methods ------------------------

  public Key getId() {
    // Returns getID, which returns null in this class, like the other identity methods that
    // follow.
    return getID();
  }

  public Key getID() {
    return null;
  }

  public String getPublicID() {
    return null;
  }

  public void setPublicID(String externalID) {
  }

  public boolean isNewlyImported() {
    return false;
  }

  public void setNewlyImported(boolean newlyImported) {
  }

  public KeyableBean downcast(IEntityType newSubtype) {
    return null;
  }

  public boolean isNew() {
    return false;
  }

  public boolean isTemporary() {
    return false;
  }

  public void remove() {
  }

  public KeyableBean refresh()
  {
    return null;
  }

  // name of the calling method, used in the warnings of assignToFNOLQueue
  private String _methodNameHack = null;  
  
  /**
   * Auto-assigns the Assignable to the given group and user through the assignment engine.
   * Throws a NoAssignmentFoundException if no assignment was made.
   *
   * This method may not be called from within an assignment rule, because it invokes the rule engine.
   */
  public void assign(Key groupID, Key userID) throws NoAssignmentFoundException, IllegalAssignmentException {
    // Unlike the boolean overloads, this returns silently inside rules but throws
    // NoAssignmentFoundException when the engine reports no assignment.
    if (runningWithinAssignmentRules()) {
      error("assign(Key, Key) called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine. Use assign(Group, User)");
      return;
    }
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      if (!PLDependencies.getAssignmentEngine().autoAssign(_assignableOwner, groupID, userID)) {
        throw new NoAssignmentFoundException(this, PLDisplayKeys.Java_Assign_UnableToFindAssignment);
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Assigns the given user and the current group to the Assignable.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @return true if the user was assigned
   */
  public boolean assignUser(UserBase user) {
    // Requires a valid user, a current group ID in the session and the permission to own the bean.
    // The current group ID becomes the assigned group.
    if (!isUserValid(user, "assignUser")) {
      debug("assignUser: User was invalid, failed.", user);
      return false;
    }

    final Key currentGroupID = AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession();
    if (currentGroupID == null) {
      warn("Attempt to call assignUser from global rules - ignoring.");
      return false;
    }

    if (!hasPermissionToOwn(getAssignableOwner(), user.getId())) {
      warn("assignUser: User does not have permission to own entity - ignoring.", user);
      return false;
    }

    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      setAssignedGroupID(currentGroupID);
      setAssignedUserID(user.getId());
      debug("assignUser: Assignment made.", user, currentGroupID);
      concludeAssignment();
      return true;
    } finally {
      PermCheck.clear();
    }
  }


  /**
   * Assigns the Assignable to the creator of the source entity, using the given default group.
   *
   * @return true if the assignment was made.
   */
  public boolean assignToCreator(EditableBean sourceEntity, GroupBase defaultGroup) {
    // defaultGroup must be non-null because its ID is read. The creator selector receives this
    // delegate, and success is assumed unless it throws IllegalAssignmentException.
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      EntityCreatorSelector selector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getEntityCreatorSelector();
      try {
        selector.assignToCreator(getAssignableOwner(), this, sourceEntity, defaultGroup.getId());
      } catch (IllegalAssignmentException e) {
        warn("assignToCreator failed:", e);
        return false;
      }
      debug("assignToCreator: Assignment made to ", getAssignedUser(), getAssignedGroup());
      concludeAssignment();
      return true;
    } finally {
      PermCheck.clear();
    }

  }

  /**
   * Assigns the Assignable to a group based on location, searching below the current group.
   *
   * If only one matching group is found, it assigns to that group; if more are found,
   * it does round robin on them.
   *
   * @param groupType the group type to assign to
   * @param address the address to match to, must not be null
   * @param directChildrenOnly if false then descendent matches are also included, otherwise child-level only.
   * @return boolean true if any group was found and assigned
   */
  public boolean assignGroupByLocation(GroupType groupType, AddressBase address, boolean directChildrenOnly) {
    // The session's current group may be null, and the four-argument method then searches with a
    // null group.
    GroupBase currentGroup = AssignmentEngineUtil.getDefaultGroupFromExecutionSession();
    return assignGroupByLocation(groupType, address, directChildrenOnly, currentGroup);
  }

  /**
   * Assigns a group and a user using round robin from all users in the current group only.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @return boolean
   */
  public boolean assignUserByRoundRobin() {
    // Current group only, without child groups.
    return assignUserByRoundRobin(false);
  }

  /**
   * Assigns a group and a user using round robin from all users in the current group,
   * if <i>includeSubGroups</i> is <code>false</code>, or from all users in that group
   * and any of its descendents, if <i>includeSubGroups</i> is <code>true</code>.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param includeSubGroups if true group and descendent groups are
   * included
   * @return true if a user was found and assigned
   */
  public boolean assignUserByRoundRobin(boolean includeSubGroups) {

    // Checks for a current group ID before the current group itself is read.
    if (!checkCurrentGroupIsValid()) {
      warn("assignUserByRoundRobin called and the current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
      return false;
    }

    return assignUserByRoundRobin(includeSubGroups,
        AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a group only using round robin over the child groups of the particular
   * type.
   *
   * @param requiredGroupType the type group to find a round robin
   * assignment for.
   * @return boolean
   */
  public boolean assignGroupByRoundRobin(GroupType requiredGroupType) {
    // Only the groups directly under the current group are considered.
    return assignGroupByRoundRobin(requiredGroupType, false);
  }

  /**
   * Assigns a group only using round robin over the groups of the particular type,
   * below the current group (or the root group if there is no current group).
   *
   * @param requiredGroupType the group type to assign to.
   * @param includeSubGroups if true group and descendent groups are included
   * @return true if a group was found and assigned
   */
  public boolean assignGroupByRoundRobin(GroupType requiredGroupType, boolean includeSubGroups) {
    // The group comes from getCurrentGroupOrRootFromES, so the three-argument method never has to
    // fall back to the root group itself.
    return assignGroupByRoundRobin(
        requiredGroupType,
        includeSubGroups,
        getCurrentGroupOrRootFromES("assignGroupByRoundRobin"));
  }

  /**
   * Falls back in three steps: the session's current group, then the root group from
   * getRootGroupFromES, then findRootGroup with null.
   */
  private GroupBase getCurrentGroupOrRootFromES(String methodName) {
    GroupBase currentGroup = AssignmentEngineUtil.getDefaultGroupFromExecutionSession();
    if (currentGroup == null) {
      debug(methodName +": No current group found; using the root group.");
      currentGroup = getRootGroupFromES();
    }
    if (currentGroup == null) {
      return PLDependencies.getGroupFinder().findRootGroup(null);
    }
    return currentGroup;
  }

  /**
   * Assigns a group to the Assignable, based on the GroupType, starting from the
   * current group (or the root group if there is no current group).
   *
   * @param requiredGroupType the type to assign to
   * @return boolean
   */
  public boolean assignGroupByGroupType(GroupType requiredGroupType) {
    // The group type selector searches from the current group ID, or from the root group ID when
    // there is none. The round-robin cache is not used.
    PermCheck.setAndCheckAssign(_assignableOwner);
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
        setAssignedGroupID(groupID);
        debug("assignGroupByGroupType: Assigned to ", getAssignedGroup());
        concludeAssignment();
        return true;
      }
      debug("assignGroupByGroupType: Assignment failed, no group found. requiredGroupType: " + requiredGroupType);
      return false;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Assigns a user and a group with user attributes
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @return boolean
   */
  public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria) {
    // Excludes child groups.
    return this.assignByUserAttributes(attributeBasedAssignmentCriteria, false);
  }


  /**
   * Assigns a user and a group with user attributes
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @return boolean
   */
  public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria, boolean includeSubGroups) {
    // The current group must exist, and it becomes the group the attribute query is limited to.
    if (!checkCurrentGroupIsValid()) {
      debug("assignByUserAttributes: Assignment failed, no current group found");
      return false;
    }
    return assignByUserAttributes(attributeBasedAssignmentCriteria, includeSubGroups, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a User and group for the Assignable, by proximity between the given
   * address and the user's address.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param address the address to match to
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByLocationUsingProximitySearch(AddressBase address) {
    if (!checkCurrentGroupIsValid()) {
      return false;
    }

    // Proximity search in the current group only, with no user restriction.
    return assignUserByLocationInternal(address, false, true, false, null, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a User and group for the Assignable, by proximity between the given
   * address and the user's address.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param address the address to match to
   * @param includeSubGroups if true then descendent groups are also included
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByLocationUsingProximitySearch(AddressBase address, boolean includeSubGroups) {
    if(!checkCurrentGroupIsValid()) {
      return false;
    }

    // The same proximity search, with child groups included when includeSubGroups is set.
    return assignUserByLocationInternal(address, includeSubGroups, true, false, null, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a group and user to the Assignable, matching users by location.
   * If more than one user matches, the search is round-robin.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param address the address to match to
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByLocation(AddressBase address) {
    if (!checkCurrentGroupIsValid()) {
      return false;
    }

    // Plain location match in the current group, without proximity search.
    return assignUserByLocationInternal(address, false, false, false, null, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a group and user to the Assignable, matching users by location.
   * If more than one user matches, the search is round-robin.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param address the address to match to
   * @param includeSubGroups if true then descendent groups are also included
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByLocation(AddressBase address, boolean includeSubGroups) {
    if (!checkCurrentGroupIsValid()) {
      return false;
    }

    // Plain location match, with child groups included when includeSubGroups is set.
    return assignUserByLocationInternal(address, includeSubGroups, false, false, null, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a group and user by location among the users matching the user attributes
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param includeSubGroups if true then descendent groups are included
   * @return boolean
   */
  public boolean assignUserByLocationAndAttributes(AddressBase address,
                                                   AttributeBasedAssignmentCriteria attributeBasedAssignmentCriteria,
                                                   boolean includeSubGroups) {
    if (!checkCurrentGroupIsValid()) {
      return false;
    }

    // Runs the attribute query on the current group, then the location match on the users it
    // found.
    return assignUserByLocationAndAttributes(address, attributeBasedAssignmentCriteria, includeSubGroups, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns a user based on the user's proximity to the given usc
   * (UserSearchCriteria) bean.
   *
   * It's recommended to leave the address lines in the contact entity empty,
   * so that round-robining can happen if there are multiple users at the same location.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase usc) {
    // A cap of -1 means no limit, since any cap of zero or less keeps every match.
    return assignUserByProximityWithSearchCriteria(usc, -1, false);
  }

  /**
   * Assigns a user based on the user's proximity to the given usc
   * (UserSearchCriteria) bean.
   *
   * It's recommended to leave the address lines in the contact entity empty,
   * so that round-robining can happen if there are multiple users at the same location.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param cap maximum number of candidate assignment users
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase usc, int cap) {
    return assignUserByProximityWithSearchCriteria(usc, cap, false);
  }

  /**
   * Assigns a user based on the user's proximity to the given usc
   * (UserSearchCriteria) bean.
   *
   * It's recommended to leave the address lines in the contact entity empty,
   * so that round-robining can happen if there are multiple users at the same location.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param usc UserSearchCriteria
   * @param includeSubGroups if true then descendent groups are included
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase usc, boolean includeSubGroups) {
    return assignUserByProximityWithSearchCriteria(usc, -1, includeSubGroups);
  }

  /**
   * Assigns a user based on the user's proximity to the given usc
   * (UserSearchCriteria) bean.
   *
   * It's recommended to leave the address lines in the contact entity empty,
   * so that round-robining can happen if there are multiple users at the same location.
   *
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param cap (maximum number of candidate assignment users)
   * @param includeSubGroups if true then descendent groups are included
   * @return boolean True if user found and assigned
   */
  public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase usc, int cap, boolean includeSubGroups) {
    // The current group must exist. It becomes the group the proximity search is limited to.
    if (!checkCurrentGroupIsValid()) {
      return false;
    }
    return assignUserByProximityWithSearchCriteria(usc, cap, includeSubGroups, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }

  /**
   * Assigns the Activity to the FNOL queue of the current group.
   * <p/>
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @return true if the queue was found and assigned
   */
  public boolean assignToQueue() {
    // Sets _methodNameHack so that warnings from assignToFNOLQueue carry this method's name.
    // assignToFNOLQueue sets up permissions and initializes on its own, and its finally blocks
    // reset the name and clear PermCheck before this method's finally runs.
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      _methodNameHack = "assignToQueue";
      boolean assigned = assignToFNOLQueue();
      if (assigned) {
        debug("assignToQueue: Assigned to queue: " + getAssignedQueue());
        concludeAssignment();
      }
      else {
        debug("assignToQueue: Assignment failed, no queue found");
      }
      return assigned;
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Assigns the activity to the FNOL queue in the current group.
   *
   * @return true if the activity was successfully assigned
   */
  public boolean assignToFNOLQueue() {
    // The type check runs before the name default is set, so a non-Activity call made directly
    // logs whatever name was already stored.
    if (!(getAssignableOwner() instanceof ActivityBase)) {
      warn(_methodNameHack + " called on an object that is not an Activity - ignoring");
      return false;
    }
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      initializeAssignment();
      // Keeps a caller's name if one was set. The inner finally resets it to null so the next call
      // starts fresh.
      if(_methodNameHack == null) _methodNameHack = "assignToFNOLQueue";
      try {
        final Key currentGroupID = AssignmentEngineUtil.getDefaultGroupIDFromExecutionSession();
        if (currentGroupID == null) {
          warn(_methodNameHack + " called and the current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
          return false;
        }

        final GroupBase assignedGroup = ((GroupBase) getAssignableOwner().getBundle().loadBean(currentGroupID));
        // Takes the queue named "FNOL" from the current group, loaded into the owner's bundle. A
        // missing queue means no assignment.
        final AssignableQueue assignedQueue = assignedGroup.getQueue("FNOL");
        if (assignedQueue == null) {
          warn(_methodNameHack + " called and the current " +
              "group does not have an FNOL queue. No assignment made.");
          return false;
        }

        // Only the queue is set, and the user is cleared by the queue setter. The group field is
        // left as it was.
        setAssignedQueue(assignedQueue);
        debug("assignToFNOLQueue: Assigned to queue: " + getAssignedQueue());
        concludeAssignment();
        return true;
      } finally {
        _methodNameHack = null;
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Assigns an Activity to a given AssignableQueue within the current group.  The Assignable
   * must be an Activity.  The supplied queue must belong to the group in the current execution context.
   * <p/>
   * This assign action must be called from a rule that runs in the context of a group.
   *
   * @param queue AssignableQueue to be Assigned to
   * @return boolean if the queue and group were found and assigned
   */
  public boolean assignActivityToQueue(AssignableQueue queue) {
    // Needs a current group ID, and that group must be the one the queue belongs to for
    // assignActivityToQueue to accept it.
    if (!checkCurrentGroupIsValid()) {
      warn("assignToQueue called and the current group ID is null.  This is probably because we are in a global assignment rule.  No assignment made.");
      return false;
    }
    return assignActivityToQueue(queue, AssignmentEngineUtil.getDefaultGroupFromExecutionSession());
  }


  /**
   * Assigns an Assignable to a given AssignableQueue through the assignment engine.
   * <p/>
   * This method may not be called from within an assignment rule, because it invokes the rule engine.
   *
   * @throws com.elnovio.pl.system.exception.NoAssignmentFoundException
   *
   * @throws com.elnovio.pl.system.exception.IllegalAssignmentException
   *
   * @param queue : destination AssignableQueue
   */
  public void assignToQueue(AssignableQueue queue) throws NoAssignmentFoundException, IllegalAssignmentException {
    // Refuses to run inside rules and returns silently. Outside them, the engine carries out the
    // assignment and any exceptions it throws are passed on.
    if (runningWithinAssignmentRules()) {
      error("assignToQueue() called from within an assignment rule. This method may not be called from within an assignment rule, because it invokes the rule engine.");
      return;
    }
    PermCheck.setAndCheckAssign(_assignableOwner);
    try {
      PLDependencies.getAssignmentEngine().assignToQueue(_assignableOwner, queue);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Returns a new entity for creating a Criteria for use in Assign actions.
   *
   * @return AttributeBasedAssignmentCriteria entity to create criteria.
   */
  public AttributeBasedAssignmentCriteria createUserAttributes() {
    // Also runs initializeAssignment, with its session or resolver effect, before creating the
    // criteria in the owner's bundle.
    initializeAssignment();
    return AttributeBasedAssignmentCriteria.TYPE.newInstance(getBundle());
  }

}
