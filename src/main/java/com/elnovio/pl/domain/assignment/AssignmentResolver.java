/*
 * Decides which group, user or queue owns an Assignable. Each public entry point gets the acting
 * user, copies a currently ASSIGNED group, user and queue into the previous fields, writes the
 * requested IDs, and then finishes the assignment. In between it either validates that request,
 * asks the assignment rules for an AssignmentResponse, or falls back to defaults. Rule responses
 * are sent by command to handlers. Each handler sets the IDs for now, validates them through
 * checkCurrentAssignment and restores the earlier values if an IllegalAssignmentException is
 * thrown. The calls must run in the order prepare, then select, then finish, because
 * prepareForAssignment overwrites the assigned IDs.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio._generated.security.ActivityPermKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermissionKey;

import entity.Activity;
import entity.Assignable;
import entity.AssignableQueue;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.User;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.plugin.assignment.AssignmentCommand;
import gw.plugin.assignment.AssignmentResponse;

import java.util.List;

import typekey.ActivityType;
import typekey.AssignmentStatus;
import typekey.GroupType;
import typekey.SystemPermissionType;

/**
 * Implements AssignmentChecker through checkAssignment and getMissingPermissionToOwn. The default
 * owner and root group keys are fixed at construction and serve as the last-resort assignment.
 */
public class AssignmentResolver implements AssignmentChecker {

  protected AssignmentEngineImpl _engine;
  /**
   * Key of the default owner user. Together with _rootGroupID it forms the pair that
   * setAssignmentToDefaults writes and that autoAssign(bean, assignment, groupID, userID) treats
   * as a direct assignment.
   */
  protected Key _defaultOwnerID;
  protected Key _rootGroupID;

  public AssignmentResolver(AssignmentEngineImpl engine, Key defaultOwnerID, Key rootGroupID) {
    _engine = engine;
    _defaultOwnerID = defaultOwnerID;
    _rootGroupID = rootGroupID;
  }

  /**
   * Rule-based assignment with defaults on. It never returns false, because a rules failure ends
   * in selectDefaults.
   */
  public boolean autoAssign(KeyableBean assignableBean, Assignable assignable) {
    return autoAssignHelper(assignableBean, assignable, true);
  }

  /**
   * Passes null group, user and queue, so the item is left with no assignment. Before that, an
   * ASSIGNED item has its values copied into the previous fields. Returns the acting user's key so
   * the caller can hand the same key to finishAssignment.
   */
  public Key prepareForAssignmentChange(KeyableBean assignableOwner, Assignable assignable) {
    final Key assignedByUserID = getAssignedByUserId();
    prepareForAssignment(assignableOwner, assignable, null, null, null, assignedByUserID);
    return assignedByUserID;
  }

  /**
   * An IllegalAssignmentException from the rules is logged and treated as "not assigned". With
   * useDefaults false the method returns false without calling finishAssignment.
   */
  protected boolean autoAssignHelper(KeyableBean assignableOwner, Assignable assignable, boolean useDefaults) {
    final Key assignedByUserID = prepareForAssignmentChange(assignableOwner, assignable);

    // attempt to find an assignment using the rules
    boolean assigned = false;
    try {
      assigned = selectAssignmentByRules(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      PLLoggerCategory.ASSIGNMENT.warn("Rules made an illegal assignment: " + iae.getMessage());
    }

    // default assignment
    if (!assigned) {
      if (!useDefaults) {
        return false;
      }
      PLLoggerCategory.ASSIGNMENT.warn("Assignment rules did not reach decision. Using defaults");
      selectDefaults(assignableOwner, assignable);
    }
    finishAssignment(assignableOwner, assignable, assignedByUserID);
    return true;
  }

  /**
   * A false result from autoAssign becomes NoAssignmentFoundException. An
   * IllegalAssignmentException raised while validating the requested pair comes straight out,
   * without the rules being tried.
   */
  public void assignToUser(final KeyableBean bean, final Assignable assignment, final Key groupID, final Key userID)
      throws NoAssignmentFoundException, IllegalAssignmentException {
    if (!autoAssign(bean, assignment, groupID, userID)) {
      throw new NoAssignmentFoundException(assignment, new DisplayKey("Java.Assign.UnableToFindAssignment"));
    }
  }

  /**
   * Writes the requested group and user first. checkCurrentAssignment returns false when the group
   * is missing or both user and queue are null. For example, groupID G with userID null gives
   * false, so the rules run. If the check throws instead, the exception escapes and the rules
   * never run.
   */
  public boolean autoAssign(KeyableBean bean, Assignable assignment, final Key groupID, final Key userID) {
    final Key assignedByUserID = getAssignedByUserId();
    prepareForAssignment(bean, assignment, groupID, userID, null, assignedByUserID);

    // an assignment to the default owner in the root group skips the rules and is assigned directly
    if (getDefaultOwnerID().equals(userID) && getRootGroupID().equals(groupID)) {
      // This pair skips checkAssignment, so no retired, active or permission check runs for the
      // default owner.
      setAssigned(bean, assignment);
    } else {
      // first check the requested assignment
      boolean assigned = checkCurrentAssignment(bean, assignment);
      if (!assigned) {
        // otherwise fall back to the assignment rules
        assigned = selectAssignmentByRules(bean, assignment);
      }

      if (!assigned) {
        return false;
      }
    }

    finishAssignment(bean, assignment, assignedByUserID);
    return true;
  }

  /**
   * Follows the same pattern as autoAssign but passes a queue with a null user, so checkAssignment
   * takes the queue branch. There is no default-owner shortcut, and failure throws instead of
   * returning false.
   */
  public void assignToQueue(final KeyableBean bean, final Assignable assignment, final Key groupId,
      final Key queueId) throws NoAssignmentFoundException, IllegalAssignmentException {
    final Key assignedByUserID = getAssignedByUserId();
    prepareForAssignment(bean, assignment, groupId, null, queueId, assignedByUserID);

    // first check the requested assignment
    boolean assigned = checkCurrentAssignment(bean, assignment);
    if (!assigned) {
      // otherwise fall back to the assignment rules
      assigned = selectAssignmentByRules(bean, assignment);
    }

    if (!assigned) {
      throw new NoAssignmentFoundException(assignment, new DisplayKey("Java.Assign.UnableToFindAssignment"));
    }

    finishAssignment(bean, assignment, assignedByUserID);
  }

  /**
   * Clears the assignment and delegates to CaseOwnerSelector. Its boolean result is ignored, so
   * finishAssignment runs whether or not an owner was found. A thrown IllegalAssignmentException
   * skips finishAssignment.
   */
  public void assignToCaseOwner(KeyableBean bean, Assignable assignment) throws IllegalAssignmentException {
    final Key assignedByUserID = getAssignedByUserId();
    prepareForAssignment(bean, assignment, null, null, null, assignedByUserID);
    selectCaseOwner(bean, assignment);
    finishAssignment(bean, assignment, assignedByUserID);
  }

  /**
   * Empty hook. prepareForAssignment calls it only for owners whose ID is not temporary, that is,
   * owners already persisted.
   */
  protected void completeManualAssignment(KeyableBean assignableOwner) {
  }

  protected void prepareForAssignment(KeyableBean assignableOwner, Assignable assignable, Key groupID, Key userID,
      Key queueID, Key assignedByUserID) {
    PLLoggerCategory.ASSIGNMENT.debug("Beginning assignment for "
        + assignableOwner.toString());
    if (!assignableOwner.getID().isTemporary()) {
      completeManualAssignment(assignableOwner);
    }
    // Only a currently ASSIGNED item has its group, user and queue copied into the previous
    // fields. Otherwise the previous fields keep what they held. The null check guards the equals
    // call.
    if (assignable.getAssignmentStatus() != null && assignable.getAssignmentStatus().equals(AssignmentStatus.TC_ASSIGNED.get())) {
      InternalMethods.asAssignableInternal(assignable).setPreviousGroupID(InternalMethods.asAssignableInternal(assignable).getAssignedGroupID());
      InternalMethods.asAssignableInternal(assignable).setPreviousUserID(InternalMethods.asAssignableInternal(assignable).getAssignedUserID());
      InternalMethods.asAssignableInternal(assignable).setPreviousQueueID(InternalMethods.asAssignableInternal(assignable).getAssignedQueueID());
    }
    // All four fields are overwritten unconditionally, and null arguments clear them.
    InternalMethods.asAssignableInternal(assignable).setAssignedByUserID(assignedByUserID);
    InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(groupID);
    InternalMethods.asAssignableInternal(assignable).setAssignedUserID(userID);
    InternalMethods.asAssignableInternal(assignable).setAssignedQueueID(queueID);
  }

  // runs the assignment rules and returns their response
  public AssignmentResponse getAssignmentResponse(KeyableBean assignableOwner, Assignable assignable) {
    // Builds a new AssignmentRules for each call. selectByRules must run before
    // getResponseAssignment. A PluginException is not caught here; selectAssignmentByRules catches
    // it.
    final AssignmentRules aar = new AssignmentRules(assignableOwner, assignable);
    aar.selectByRules();
    return aar.getResponseAssignment();
  }

  // assign to the user specified in the rules
  protected boolean processVerbatimResponse(AssignmentResponse response, KeyableBean assignableOwner,
      Assignable assignable) throws IllegalAssignmentException {
    final Group group = loadGroupByIdentifier(response.getGroupID());
    final User user = loadUserByIdentifier(response.getUserID());
    final AssignableQueue queue = loadQueueByIdentifier(response.getQueueID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentGroup"));
    }
    if (response.getUserID() != null && user == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentUser"));
    }
    if (response.getQueueID() != null && queue == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentUser"));
    }
    if (user == null && queue == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NoQueueOrUser"));
    }

    // set values for now, in case it passes our requirements
    final Key assignedGroupId = group.getID();
    final Key assignedUserId = (user == null) ? null : user.getID();
    final Key assignedQueueId = (queue == null) ? null : queue.getID();
    final Key previousAssignedGroupId = InternalMethods.asAssignableInternal(assignable).getAssignedGroupID();
    final Key previousAssignedUserId = InternalMethods.asAssignableInternal(assignable).getAssignedUserID();
    final Key previousAssignedQueueId = InternalMethods.asAssignableInternal(assignable).getAssignedQueueID();

    InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(assignedGroupId);
    InternalMethods.asAssignableInternal(assignable).setAssignedUserID(assignedUserId);
    InternalMethods.asAssignableInternal(assignable).setAssignedQueueID(assignedQueueId);

    // On success checkCurrentAssignment has already marked the item ASSIGNED. On a thrown check
    // the three fields are restored and false lets the caller move on to defaults.
    try {
      // validate now; restore the previous values if the assignment is illegal
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(previousAssignedGroupId);
      InternalMethods.asAssignableInternal(assignable).setAssignedUserID(previousAssignedUserId);
      InternalMethods.asAssignableInternal(assignable).setAssignedQueueID(previousAssignedQueueId);
      return false;
    }
  }

  // assign to the user in the group by using RoundRobin algorithm
  protected boolean processRoundRobinUserResponse(AssignmentResponse response, KeyableBean assignableOwner,
      Assignable assignable) throws IllegalAssignmentException {
    final Group group = loadGroupByIdentifier(response.getGroupID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentGroup"));
    }

    // set values for now, in case it passes our requirements
    final Key assignedGroupId = group.getID();
    final Key previousAssignedGroupId = InternalMethods.asAssignableInternal(assignable).getAssignedGroupID();
    final Key previousAssignedUserId = InternalMethods.asAssignableInternal(assignable).getAssignedUserID();

    // The selector is looked up through PLDependencies at call time.
    RoundRobinUserSelector roundRobinSelector = PLDependencies.getAssignmentEngine().getAssignmentSelectors()
        .getRoundRobinUserSelector();
    // The selector picks a user inside the chosen group. Only the group and user fields are set
    // and restored; the queue field is left as it was.
    Key assignedUserId = roundRobinSelector.findUserAssignment(assignedGroupId, assignableOwner, false);

    InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(assignedGroupId);
    InternalMethods.asAssignableInternal(assignable).setAssignedUserID(assignedUserId);

    // If the selector returns a null user and the queue is null, checkAssignment returns false
    // without throwing. The group stays set and is not restored, so selectDefaults later gives the
    // item to that group's supervisor.
    try {
      // validate now; restore the previous values if the assignment is illegal
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(previousAssignedGroupId);
      InternalMethods.asAssignableInternal(assignable).setAssignedUserID(previousAssignedUserId);
      return false;
    }
  }

  // assign to the user previously involved with case for the Group
  protected boolean processPriorInvolvementResponse(AssignmentResponse response, KeyableBean assignableOwner,
      Assignable assignable) throws IllegalAssignmentException {
    final Group group = loadGroupByIdentifier(response.getGroupID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentGroup"));
    }

    // set values for now, in case it passes our requirements
    final Key assignedGroupId = group.getID();
    final Key previousAssignedGroupId = InternalMethods.asAssignableInternal(assignable).getAssignedGroupID();
    final Key previousAssignedUserId = InternalMethods.asAssignableInternal(assignable).getAssignedUserID();

    PriorCaseInvolvementSelector pics = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getPriorCaseInvolvementSelector();
    // Looks up a user earlier involved with this owner in the given group. A null result follows
    // the same path as a null round-robin user: not assigned, and the group is kept for the
    // supervisor fallback.
    Key assignedUserId = pics.getPreviouslyInvolvedUserID(assignableOwner, assignable, assignedGroupId);

    InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(assignedGroupId);
    InternalMethods.asAssignableInternal(assignable).setAssignedUserID(assignedUserId);

    try {
      // validate now; restore the previous values if the assignment is illegal
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(previousAssignedGroupId);
      InternalMethods.asAssignableInternal(assignable).setAssignedUserID(previousAssignedUserId);
      return false;
    }
  }

  /**
   * Ignores the response and delegates to the case-owner selector. An IllegalAssignmentException
   * becomes false, which sends autoAssignHelper to the defaults.
   */
  protected boolean processIssueOwnerResponse(AssignmentResponse response, KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {
    // if we found no group to call the owner, then we call this response a failure
    // and move to the default assignment
    try {
      return selectCaseOwner(assignableOwner, assignable);
    } catch (IllegalAssignmentException e) {
      return false;
    }
  }

  public boolean processManualAssignmentResponse(AssignmentResponse response, KeyableBean assignableOwner,
      Assignable assignable) throws IllegalAssignmentException {
    // The reviewer may be null, either because no ID was given or because it did not resolve.
    // createManualReviewActivity then routes the review to the group supervisor.
    final User reviewer = loadUserByIdentifier(response.getReviewerId());
    final Group group = loadGroupByIdentifier(response.getGroupID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentGroup"));
    }

    // assign to the specified group
    final Key assignedGroupId = group.getID();
    // The group must be set before the activity is created, because review routing reads the
    // assignable's assigned group. The user field is left as it is.
    InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(assignedGroupId);

    // create the activity
    createManualReviewActivity(assignableOwner, assignable, reviewer);
    // set the status
    InternalMethods.asAssignableInternal(assignable).setAssignmentStatus(AssignmentStatus.TC_MANUAL.get());
    // Returns true without running checkAssignment, so the item stays in MANUAL status and no
    // defaults are applied.
    return true;
  }

  protected boolean processRoundRobinWithinGroupsResponse(AssignmentResponse response, KeyableBean assignableOwner,
      Assignable assignable) throws IllegalAssignmentException {
    // The response carries a group type code. An unknown code gives a null typekey and an
    // IllegalAssignmentException.
    final GroupType groupType = GroupType.getTypeKey(response.getGroupType());

    if (groupType == null) {
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AdapterError.NonExistentGroupType"));
    }

    final Key previousAssignedGroupId = InternalMethods.asAssignableInternal(assignable).getAssignedGroupID();
    final Key previousAssignedUserId = InternalMethods.asAssignableInternal(assignable).getAssignedUserID();

    RoundRobinWithinGroupsSelector rrwgs = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinWithinGroupsSelector();
    // The selector picks both the group and the user across all groups of this type. The
    // GroupUser's group and user are then written to the item.
    GroupUser groupuser = rrwgs.findUserAssignment(groupType, assignableOwner);

    InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(InternalMethods.asGroupUserInternal(groupuser).getGroupID());
    InternalMethods.asAssignableInternal(assignable).setAssignedUserID(InternalMethods.asGroupUserInternal(groupuser).getUserID());

    try {
      // validate now; restore the previous values if the assignment is illegal
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      InternalMethods.asAssignableInternal(assignable).setAssignedGroupID(previousAssignedGroupId);
      InternalMethods.asAssignableInternal(assignable).setAssignedUserID(previousAssignedUserId);
      return false;
    }
  }

  // returns the response of a rules/plugin based assignment
  protected boolean processAssignmentResponse(AssignmentResponse response, KeyableBean assignableOwner,
      Assignable assignable) throws IllegalAssignmentException {

    // by default we assume assignment failures, only if targeted methods are run will we mark it as success
    boolean assigned = false;

    // Commands are compared by identity. ASSIGN_NOT_FOUND and unknown commands leave assigned
    // false, so the caller falls back.
    final AssignmentCommand command = response.getAssignmentCommand();
    if (command == AssignmentCommand.ASSIGN_VERBATIM) {
      assigned = processVerbatimResponse(response, assignableOwner, assignable);
    } else if (command == AssignmentCommand.ASSIGN_ROUND_ROBIN_USER) {
      assigned = processRoundRobinUserResponse(response, assignableOwner, assignable);
    } else if (command == AssignmentCommand.ASSIGN_PRIOR_INVOLVEMENT) {
      assigned = processPriorInvolvementResponse(response, assignableOwner, assignable);
    } else if (command == AssignmentCommand.ASSIGN_ISSUE_OWNER) {
      assigned = processIssueOwnerResponse(response, assignableOwner, assignable);
    } else if (command == AssignmentCommand.ASSIGN_MANUALLY) {
      assigned = processManualAssignmentResponse(response, assignableOwner, assignable);
    } else if (command == AssignmentCommand.ASSIGN_ROUND_ROBIN_WITHIN_GROUPS) {
      assigned = processRoundRobinWithinGroupsResponse(response, assignableOwner, assignable);
    } else if (command == AssignmentCommand.ASSIGN_NOT_FOUND) {
      // noop
    } else {
      PLLoggerCategory.ASSIGNMENT.error("Unknown assignment command " + command + "received.");
    }
    // Runs after every handler that returned, whether it succeeded or not. It does not run when a
    // handler throws, since the exception leaves this method first.
    maybeAssignReviewer(response, assignableOwner, assignable);

    // The guard avoids loading the group and user and building the message when debug logging is
    // off.
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug("Assigned item " + assignable.getDisplayName()
          + " to group [" + ((assignable.getAssignedGroup() == null) ? "null" : assignable.getAssignedGroup().getDisplayName())
          + "] and user [" + ((assignable.getAssignedUser() == null) ? "null" : assignable.getAssignedUser().getDisplayName()) + "]");
    }
    return assigned;
  }

  /**
   * Applies only to review responses whose command is neither MANUAL, which is already handled by
   * processManualAssignmentResponse, nor NOT_FOUND. It replaces any ASSIGNED status with MANUAL.
   * For example, a successful verbatim response with isReviewAssignment true ends up MANUAL.
   */
  public void maybeAssignReviewer(AssignmentResponse response, KeyableBean assignableOwner, Assignable assignable) {
    if (response.isReviewAssignment() && response.getAssignmentCommand() != AssignmentCommand.ASSIGN_MANUALLY && response.getAssignmentCommand() != AssignmentCommand.ASSIGN_NOT_FOUND) {
      User reviewer = null;
      if (response.getReviewerId() != null) {
        reviewer = loadUserByIdentifier(response.getReviewerId());
      }
      if (reviewer == null) {
        PLLoggerCategory.ASSIGNMENT.warn("Illegal identifier specified for reviewerId. Using group supervisor");
      }
      createManualReviewActivity(assignableOwner, assignable, reviewer);
      InternalMethods.asAssignableInternal(assignable).setAssignmentStatus(AssignmentStatus.TC_MANUAL.get());
    }
  }


  // asks the assignment rules for a response and applies it; returns true if the assignable was assigned
  protected boolean selectAssignmentByRules(KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {

    // determine the acceptable nominated assignments using rules.
    AssignmentResponse assignmentResponse = null;
    try {
      assignmentResponse = getAssignmentResponse(assignableOwner, assignable);
    } catch (PluginException afe) {
      PLLoggerCategory.ASSIGNMENT.error("Assignment plugin failed. Assigning using defaults.", afe);

      // use the default assignment
      selectDefaults(assignableOwner, assignable);
      return false;
    }

    // A null response is replaced with a freshly constructed one, so processing continues through
    // processAssignmentResponse.
    if (assignmentResponse == null) {
      PLLoggerCategory.ASSIGNMENT.error("Assignment plugin returned null result. Relying on default behavior.");
      // in the case of a bad result, default behavior is as if we just don't know what to do
      assignmentResponse = new gw.plugin.assignment.AssignmentResponse();
    }

    return processAssignmentResponse(assignmentResponse, assignableOwner, assignable);
  }

  /**
   * Looks up the selectors at call time. The selector's exceptions pass through to the caller.
   */
  protected boolean selectCaseOwner(KeyableBean assignableOwner, Assignable assignable) throws IllegalAssignmentException {
    AssignmentSelectors assignmentSelectors = PLDependencies.getAssignmentEngine().getAssignmentSelectors();
    CaseOwnerSelector caseOwnerSelector = assignmentSelectors.getCaseOwnerSelector();
    return caseOwnerSelector.assignToCaseOwner(assignableOwner, assignable);
  }

  // fall back to the group supervisor, or else to the system default owner and root group
  protected void selectDefaults(KeyableBean assiganbleOwner, Assignable assignable) {
    // if a user is not specified, then assign to the supervisor of the selected group
    if ((InternalMethods.asAssignableInternal(assignable).getAssignedUserID() == null) && (InternalMethods.asAssignableInternal(assignable).getAssignedGroupID() != null)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: rules did not select user; assigning to group supervisor");
      InternalMethods.asAssignableInternal(assignable).setAssignedUserID(InternalMethods.asGroupInternal(assignable.getAssignedGroup()).getSupervisorID());
    }

    // if no assignments can be made, then go to the default group and user
    if (InternalMethods.asAssignableInternal(assignable).getAssignedUserID() == null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: unable to assign; assigning to system default owner");
      setAssignmentToDefaults(assignable);
    }

    // Assert.check is given null to pass and a message string to fail.
    Assert.check(InternalMethods.asAssignableInternal(assignable).getAssignedUserID() != null ? null : "Item's assigned user ID is null");
    Assert.check(InternalMethods.asAssignableInternal(assignable).getAssignedGroupID() != null ? null : "Item's assigned group ID is null");

    // Marks the item assigned without checkAssignment, so the fallback owner is not checked for
    // retirement or permission.
    setAssigned(assiganbleOwner, assignable);
  }


  // set the group and user of the object to the root/default group
  protected void setAssignmentToDefaults(Assignable assignment) {
    InternalMethods.asAssignableInternal(assignment).setAssignedGroupID(getRootGroupID());
    InternalMethods.asAssignableInternal(assignment).setAssignedUserID(getDefaultOwnerID());
  }

  // determine if the current assigned group and user can be the final selected assignment
  protected boolean checkCurrentAssignment(KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {
    final boolean assigned = checkAssignment(assignableOwner, assignable);
    if (assigned) {
      setAssigned(assignableOwner, assignable);
    }
    return assigned;
  }

  /**
   * Calls the owner's own finishAssignment only when the owner is itself an Assignable. Other
   * owners are only logged.
   */
  public void finishAssignment(KeyableBean assignableOwner, Assignable assignable, Key assignedByUserID) {
    PLLoggerCategory.ASSIGNMENT.debug("Finished assignment for "
        + assignableOwner.toString());
    if (assignableOwner instanceof Assignable) {
      InternalMethods.asAssignableInternal((Assignable) assignableOwner).finishAssignment();
    }
  }

  // create a review activity for the supervisor of the assigned group
  protected void createManualReviewActivity(KeyableBean assignableOwner, Assignable assignable) {
    // With no assigned group, both keys stay null and are passed on as null.
    Group assignedGroup = null;
    Key assignedGroupID = null;
    Key assignedUserID = null;

    assignedGroup = assignable.getAssignedGroup();
    if (assignedGroup != null) {
      assignedUserID = InternalMethods.asGroupInternal(assignedGroup).getSupervisorID();
      assignedGroupID = assignedGroup.getID();
    }

    createReviewActivity(assignableOwner, assignedGroupID, assignedUserID);
  }

  // give the review activity to the reviewer, or to the group supervisor when there is no usable reviewer
  protected void createManualReviewActivity(KeyableBean assignableOwner, Assignable assignable, User reviewer) {
    if (reviewer == null) {
      createManualReviewActivity(assignableOwner, assignable);
    } else {
      List reviewerGroupIDs = InternalMethods.asUserInternal(reviewer).getMemberGroupIDs();
      if (reviewerGroupIDs.contains(InternalMethods.asAssignableInternal(assignable).getAssignedGroupID())) {
        createReviewActivity(assignableOwner, InternalMethods.asAssignableInternal(assignable).getAssignedGroupID(), reviewer.getID());
      } else if (reviewerGroupIDs.size() != 0) {
        createReviewActivity(assignableOwner, InternalMethods.asUserInternal(reviewer).getDefaultAssignmentGroupID(), reviewer.getID());
      } else {
        PLLoggerCategory.ASSIGNMENT.error("Attempt to give manual review activity to user without group. Assigning to basis group supervisor");
        createManualReviewActivity(assignableOwner, assignable);
      }
    }
  }

  /**
   * Empty here. Every review path in this class ends in this call.
   */
  protected void createReviewActivity(KeyableBean assignableOwner, Key assignedGroupId, Key assignedUserId) {
  }

  // copy the assignment from the source assignable to the target's assignment
  public void copyAssignmentForCascade(Assignable source, KeyableBean target, Assignable assignment) {
    // Note the argument order: target owner, source assignable, then the target assignable.
    copyAssignment(target, source, assignment);
  }

  public void chooseDefaultsForCascade(KeyableBean target, Assignable assignment) {
    // Clearing both IDs means selectDefaults skips the supervisor stage and always ends at the
    // root group and default owner, marked ASSIGNED. The previous fields are then set equal to
    // these new values. The queue is untouched.
    InternalMethods.asAssignableInternal(assignment).setAssignedUserID(null);
    InternalMethods.asAssignableInternal(assignment).setAssignedGroupID(null);
    InternalMethods.asAssignableInternal(assignment).setAssignmentStatus(AssignmentStatus.TC_UNASSIGNED.get());
    selectDefaults(target, assignment);
    InternalMethods.asAssignableInternal(assignment).setPreviousUserID(InternalMethods.asAssignableInternal(assignment).getAssignedUserID());
    InternalMethods.asAssignableInternal(assignment).setPreviousGroupID(InternalMethods.asAssignableInternal(assignment).getAssignedGroupID());
  }

  // get the 'to' assignment to look just like the 'from' assignment
  public void copyAssignment(KeyableBean targetAssignableOwner, Assignable sourceAssignable, Assignable targetAssignable) {
    // The previous fields come from the target's own current values before the source's group and
    // user overwrite them. The queue is not copied.
    InternalMethods.asAssignableInternal(targetAssignable).setPreviousUserID(InternalMethods.asAssignableInternal(targetAssignable).getAssignedUserID());
    InternalMethods.asAssignableInternal(targetAssignable).setPreviousGroupID(InternalMethods.asAssignableInternal(targetAssignable).getAssignedGroupID());
    InternalMethods.asAssignableInternal(targetAssignable).setAssignedGroupID(InternalMethods.asAssignableInternal(sourceAssignable).getAssignedGroupID());
    InternalMethods.asAssignableInternal(targetAssignable).setAssignedUserID(InternalMethods.asAssignableInternal(sourceAssignable).getAssignedUserID());

    final AssignmentStatus as = sourceAssignable.getAssignmentStatus();
    // An ASSIGNED source makes the target ASSIGNED with a fresh date. Any other status, including
    // null, makes it PENDINGASSIGNMENT.
    if (as != null && as.equals(AssignmentStatus.TC_ASSIGNED.get())) {
      setAssigned(targetAssignableOwner, targetAssignable);
    } else {
      InternalMethods.asAssignableInternal(targetAssignable).setAssignmentStatus(AssignmentStatus.TC_PENDINGASSIGNMENT.get());
    }
  }

  public void setAssigned(KeyableBean assignableOwner, Assignable assignable) {
    InternalMethods.asAssignableInternal(assignable).setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
    // The assignment date comes from the platform system clock at the moment of the call.
    InternalMethods.asAssignableInternal(assignable).setAssignmentDate(PLDependencies.getSystemClock().getDateTime());
  }


  /**
   * Looks up by public ID string through the core finder. Callers treat a null result as not
   * found.
   */
  protected User loadUserByIdentifier(String userId) {
    return (User) PLDependencies.getCoreFinder().baseFindByPublicId(User.TYPE.get(), userId);
  }

  protected Group loadGroupByIdentifier(String groupId) {
    return (Group) PLDependencies.getCoreFinder().baseFindByPublicId(Group.TYPE.get(), groupId);
  }

  protected AssignableQueue loadQueueByIdentifier(String queueId) {
    return (AssignableQueue) PLDependencies.getCoreFinder().baseFindByPublicId(AssignableQueue.TYPE.get(), queueId);
  }

  /**
   * Falls back to the system user when no current user is available.
   */
  protected Key getAssignedByUserId() {
    Key assignedByUserID = PLDependencies.getCommonDependencies().getCurrentUserID();
    if (assignedByUserID == null) {
      assignedByUserID = PLDependencies.getUserFinder().findSystemUser();
    }
    return assignedByUserID;
  }

  // validates the already set assignment
  @Override
  public boolean checkAssignment(KeyableBean assignableOwner, Assignable assignable) throws IllegalAssignmentException {
    boolean isValid = false;

    Key groupID = InternalMethods.asAssignableInternal(assignable).getAssignedGroupID();
    Key userID = InternalMethods.asAssignableInternal(assignable).getAssignedUserID();
    Key queueID = InternalMethods.asAssignableInternal(assignable).getAssignedQueueID();

    if ((groupID == null) && ((userID != null) || (queueID != null))) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Group not specified, but requesting assignment to user or queue");
      userID = null;
      queueID = null;
      InternalMethods.asAssignableInternal(assignable).setAssignedUserID(userID);
      InternalMethods.asAssignableInternal(assignable).setAssignedQueueID(queueID);
    }

    // Fails when a user and a queue are both present.
    Assert.check((userID != null) && (queueID != null) ? "Assignment: User and queue specified" : null);

    // if we have either user or queue and a group then validate
    if (((userID != null) || (queueID != null)) && (groupID != null)) {
      // first validate the group
      ensureGroupIdIsValid(assignableOwner, assignable, groupID);

      if (userID != null) {
        // if we have a user, then validate the user
        ensureUserIdIsValid(assignableOwner, assignable, groupID, userID);
      } else {
        // else (not user) we have a queue, so validate the queue
        ensureQueueIdIsValid(assignableOwner, assignable, groupID, queueID);
      }

      isValid = true;
    }

    return isValid;
  }

  /**
   * Assignment-review activities need REVIEWASSIGNMENT. Any other item needs the "own" permission
   * for its entity type. A null type returns null, which means no check.
   */
  public PermissionKey getRequiredPermission(KeyableBean item) {
    if (item instanceof Activity) {
      Activity activity = (Activity) item;
      if (activity.getType().equals(ActivityType.TC_ASSIGNMENTREVIEW.get())) {
        // a user needs a specific permission to review assignments
        return ActivityPermKeys.REVIEWASSIGNMENT;
      }
    }

    IEntityType type = item.getIntrinsicType();
    if (type == null) {
      return null;
    }
    return PLDependencies.getPermissionCache().getPermissionKey(type, "own");
  }

  @Override
  public PermissionKey getMissingPermissionToOwn(KeyableBean assignableOwner, Key userID) {
    // A null result means the user may own the item. Otherwise the permission to report is
    // returned.
    final PermissionKey requiredPerm = getRequiredPermission(assignableOwner);
    if (requiredPerm == null) {
      // no permissions are stored on this kind of object
      return null;
    }


    User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID);
    // The user must load by key. The assertion message includes the key value.
    Assert.check((user != null ? null : "User not found: " + userID.getValue()));

    // Boolean.TRUE.equals and Boolean.FALSE.equals tolerate null flags. A null retired flag counts
    // as not retired, and a null active flag counts as active.
    if (!InternalMethods.asUserInternal(user).hasPermission(assignableOwner, requiredPerm) || Boolean.TRUE.equals(user.isRetired()) || Boolean.FALSE.equals(user.getCredential().isActive())) {
      return requiredPerm;
    }

    //    check extra special secondary permission
    SystemPermissionType secondaryPermission = PLDependencies.getGWSecurityManager().getRequiredPermissionToOwn(assignableOwner);
    if (secondaryPermission == null || InternalMethods.asUserInternal(user).hasCustomPermission(assignableOwner, secondaryPermission)) {
      return null;
    }

    // fails this tricky second test
    return requiredPerm;
  }

  /**
   * Reads the group through the assignable's association rather than the groupID argument. A null
   * retired flag counts as not retired.
   */
  private void ensureGroupIdIsValid(KeyableBean assignableOwner, Assignable assignable, Key groupID) {
    Group group = assignable.getAssignedGroup();

    Boolean isRetired = group.isRetired();
    if ((isRetired != null) && isRetired) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to retired group: " + groupID);
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AssignedToRetiredGroup"), group);
    }
  }

  private void ensureUserIdIsValid(KeyableBean assignableOwner, Assignable assignable, Key groupID, Key userID) {
    // the user should be in the given group; we only warn instead of throwing, so that
    // the assignment still works if rules have changed or the client needs a refresh
    if (!assignable.getAssignedGroup().isMember(userID)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: User (id:" + userID.getValue() + ") not a member of group (id:" + groupID.getValue()
          + ").  Assignment will proceed, but check if rules need to be updated (can also happen if client needs a refresh)");
    }

    // Checks run in this order: retired, then inactive, then permission. The first failure throws,
    // and each check uses a different message key.
    final User assignedUser = assignable.getAssignedUser();
    Boolean isRetired = assignedUser.isRetired();
    Boolean isActive = assignedUser.getCredential().isActive();
    if ((isRetired != null) && isRetired) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to retired user: " + assignedUser.getDisplayName());
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AssignedToRetiredUser"), assignedUser);
    }
    if ((isActive != null) && !isActive) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to inactive user: " + assignedUser.getDisplayName());
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AssignedToInactiveUser"), assignedUser);
    }

    // Reloads the user by key and applies the same permission rules as getMissingPermissionToOwn.
    final PermissionKey neededPermission = getMissingPermissionToOwn(assignableOwner, userID);
    if (neededPermission != null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: User (id:" + userID.getValue() + ") does not have " +
          "permission to be assigned item (owning the item requires '" + neededPermission + "' permission)");
      throw new IllegalAssignmentException(assignableOwner, assignedUser, neededPermission);
    }
  }

  private void ensureQueueIdIsValid(KeyableBean assignableOwner, Assignable assignable, Key groupID, Key queueID) {
    final AssignableQueue queue = assignable.getAssignedQueue();

    // the group of the queue must be same as the specified group
    if (!InternalMethods.asAssignableQueueInternal(queue).getGroupID().equals(groupID)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Queue (id:" + queueID.getValue() + ") does not belong to group (id:" + groupID.getValue() + ")");
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AssignedToQueueNotInGroup"), queue);
    }

    Boolean isRetired = queue.isRetired();
    if ((isRetired != null) && isRetired) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to retired queue: " + queue.getDisplayName());
      throw new IllegalAssignmentException(assignableOwner, new DisplayKey("Java.Assign.AssignedToRetiredQueue"), queue);
    }
  }

  /**
   * autoAssign and setAssignmentToDefaults read the key through this accessor.
   */
  public Key getDefaultOwnerID() {
    return _defaultOwnerID;
  }

  /**
   * autoAssign and setAssignmentToDefaults read the root group key through this accessor.
   */
  public Key getRootGroupID() {
    return _rootGroupID;
  }

}
