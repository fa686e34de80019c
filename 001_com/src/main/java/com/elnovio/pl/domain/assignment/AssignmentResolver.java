/*
 * Decides who owns an assignable item: a group plus either a user or a queue. Every public entry
 * point first takes the acting user (the current user, else the system user). It then calls
 * prepareForAssignment, which saves the current owner as the previous owner and writes the
 * requested group, user and queue. A choice may come from the explicit IDs, from the rules
 * plugin's AssignmentResponse, or from defaults. checkAssignment validates it, setAssigned stamps
 * the status and date, and finishAssignment runs last. Review activities, cascades and permission
 * checks reuse the same validation and status helpers.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityBasePermissionKeys;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.ApplicationPermissionKeys;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;
import gw.plugin.assignment.AssignmentCommand;
import gw.plugin.assignment.AssignmentResponse;

import java.util.List;

/**
 * Implements AssignmentChecker through checkAssignment and getMissingPermissionToOwn. Subclasses
 * fill in completeManualAssignment and createReviewActivity, which are empty hooks here.
 */
public class AssignmentResolver implements AssignmentChecker {

  protected AssignmentEngineImpl _engine;
  /**
   * Fallback owner used by setAssignmentToDefaults. Together with _rootGroupID it also forms the
   * one pair that autoAssign(bean, assignment, groupID, userID) marks assigned without validating.
   */
  protected Key _defaultOwnerID;
  /**
   * Fallback group used by setAssignmentToDefaults, paired with _defaultOwnerID.
   */
  protected Key _rootGroupID;

  public AssignmentResolver(AssignmentEngineImpl engine,
                            Key defaultOwnerID, Key rootGroupID) {

    this._engine = engine;
    this._defaultOwnerID = defaultOwnerID;
    this._rootGroupID = rootGroupID;
  }

  /**
   * Always returns true: defaults are allowed here, so an item the rules cannot place still ends
   * up with an owner.
   */
  public boolean autoAssign(KeyableBean assignableOwner, Assignable assignable) {

    return autoAssignHelper(assignableOwner, assignable, true);

  }

  /**
   * Clears the group, user and queue (all passed as null) and returns the acting user's key.
   * Callers later hand that key to finishAssignment.
   */
  public Key prepareForAssignmentChange(KeyableBean assignableOwner, Assignable assignable) {

    Key assignedByUserID = getAssignedByUserId();

    prepareForAssignment(assignableOwner, assignable, null, null, null, assignedByUserID);

    return assignedByUserID;

  }

  protected boolean autoAssignHelper(KeyableBean assignableOwner, Assignable assignable, boolean useDefaults) {

    // Preparing first matters: the rules start from an empty assignment, and the old owner is kept
    // in the previous-owner fields.
    Key assignedByUserID = prepareForAssignmentChange(assignableOwner, assignable);

    boolean assigned = false;

    // A rules choice that fails validation is only logged. The item then falls through to the
    // defaults branch, or the method returns false when defaults are off.
    try {
      assigned = selectAssignmentByRules(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      PLLoggerCategory.ASSIGNMENT.warn("Rules made an illegal assignment: " + iae.getMessage());
    }

    if (!assigned) {
      if (!useDefaults) {
        return false;
      }

      PLLoggerCategory.ASSIGNMENT.warn("Assignment rules did not reach decision. Using defaults");

      // selectDefaults tries the group supervisor, then the root group with the default owner, and
      // marks the item assigned.
      selectDefaults(assignableOwner, assignable);
    }

    finishAssignment(assignableOwner, assignable, assignedByUserID);

    return true;

  }

  /**
   * Wraps the boolean autoAssign so that "nothing found" becomes a NoAssignmentFoundException. A
   * validation failure inside checkCurrentAssignment or the rules still reaches the caller as an
   * IllegalAssignmentException.
   */
  public void assignToUser(KeyableBean bean, Assignable assignment, Key groupID, Key userID)
      throws NoAssignmentFoundException, IllegalAssignmentException {

    if (!autoAssign(bean, assignment, groupID, userID)) {
      throw new NoAssignmentFoundException(assignment, PLDisplayKeys.Java_Assign_UnableToFindAssignment);
    }

  }


  public boolean autoAssign(KeyableBean bean, Assignable assignment, Key groupID, Key userID) {

    Key assignedByUserID = getAssignedByUserId();

    // Writes the requested group and user onto the item, with no queue, before any checks run.
    prepareForAssignment(bean, assignment, groupID, userID, null, assignedByUserID);

    // Root group plus default owner is the system fallback, so it is marked assigned without
    // permission, retirement or membership checks.
    if (getDefaultOwnerID().equals(userID) && getRootGroupID().equals(groupID)) {
      setAssigned(bean, assignment);
    } else {
      // Validates the requested pair. If checkAssignment finds no usable user or queue, it returns
      // false and the rules get a chance instead. An invalid user throws out of this method.
      boolean assigned = checkCurrentAssignment(bean, assignment);

      if (!assigned) {
        assigned = selectAssignmentByRules(bean, assignment);
      }

      if (!assigned) {
        return false;
      }
    }

    // Reached only after a successful assignment; the false path returns before finishing.
    finishAssignment(bean, assignment, assignedByUserID);

    return true;

  }

  /**
   * Same flow as autoAssign, but the explicit target is a queue, and failure is thrown rather than
   * returned.
   */
  public void assignToQueue(Assignable bean, Assignable assignment, Key groupId, Key queueId)
      throws NoAssignmentFoundException, IllegalAssignmentException {

    Key assignedByUserID = getAssignedByUserId();
    prepareForAssignment(bean, assignment, groupId, null, queueId, assignedByUserID);

    boolean assigned = checkCurrentAssignment(bean, assignment);

    if (!assigned) {
      assigned = selectAssignmentByRules(bean, assignment);
    }

    if (!assigned) {
      throw new NoAssignmentFoundException(bean, PLDisplayKeys.Java_Assign_UnableToFindAssignment);
    }

    finishAssignment(bean, assignment, assignedByUserID);

  }


  /**
   * The case-owner selector's boolean result is ignored, so finishAssignment runs whether or not
   * it placed the item. An IllegalAssignmentException from it is not caught here.
   */
  public void assignToCaseOwner(Assignable bean, Assignable assignment)
      throws IllegalAssignmentException {

    Key assignedByUserID = getAssignedByUserId();

    prepareForAssignment(bean, assignment, null, null, null, assignedByUserID);

    selectCaseOwner(bean, assignment);
    finishAssignment(bean, assignment, assignedByUserID);

  }

  /**
   * Hook for subclasses. prepareForAssignment calls it only for owners that already have a
   * non-temporary ID.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  protected void completeManualAssignment(KeyableBean assignableOwner) {
  }

  /**
   * Order matters. The previous-owner fields are filled from the current assignment before the new
   * group, user and queue overwrite it. Null arguments clear the fields.
   */
  protected void prepareForAssignment(
      KeyableBean assignableOwner, Assignable assignable, Key groupID, Key userID, Key queueID, Key assignedByUserID) {

    PLLoggerCategory.ASSIGNMENT.debug("Beginning assignment for " + assignableOwner.toString());
    if (!assignableOwner.getId().isTemporary()) {
      completeManualAssignment(assignableOwner);
    }


    // The previous owner is recorded only when the item was fully ASSIGNED. Pending or manual
    // items keep their older previous values.
    if (assignable.getAssignmentStatus() != null && assignable.getAssignmentStatus().equals(AssignmentStatus.TC_ASSIGNED.get())) {
      assignable.setPreviousGroupID(assignable.getAssignedGroupID());
      assignable.setPreviousUserID(assignable.getAssignedUserID());
      assignable.setPreviousQueueID(assignable.getAssignedQueueID());
    }
    assignable.setAssignedByUserID(assignedByUserID);
    assignable.setAssignedGroupID(groupID);
    assignable.setAssignedUserID(userID);
    assignable.setAssignedQueueID(queueID);
  }

  /**
   * Runs the rules for this owner and item and returns their response. A PluginException from the
   * rules is not caught here; selectAssignmentByRules handles it.
   */
  public AssignmentResponse getAssignmentResponse(KeyableBean assignableOwner, Assignable assignable) {
    AssignmentRules aar = new AssignmentRules(assignableOwner, assignable);

    aar.selectByRules();

    return aar.getResponseAssignment();
  }


  /**
   * Uses the response's public IDs exactly as given. The group must exist, and at least one of
   * user or queue must resolve. A validation failure restores the group, user and queue that were
   * set before and returns false.
   */
  protected boolean processVerbatimResponse(AssignmentResponse response,
                                            KeyableBean assignableOwner,
                                            Assignable assignable)
      throws IllegalAssignmentException {

    GroupBase group = loadGroupByIdentifier(response.getGroupID());
    UserBase user = loadUserByIdentifier(response.getUserID());
    AssignableQueue queue = loadQueueByIdentifier(response.getQueueID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentGroup);
    }

    // An ID that was supplied but matches nothing is an error. An absent ID is allowed, as long as
    // the other target resolves.
    if (response.getUserID() != null && user == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentUser);
    }

    if (response.getQueueID() != null && queue == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentUser);
    }

    // Only throw iae here if both queue and user are null - if either is non-null, we can still try to assign
    if (user == null && queue == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NoQueueOrUser);
    }

    Key assignedGroupId = group.getId();
    // Example: response gives group "g1", user "u1" and no queue. The item gets g1's key, u1's key
    // and a null queue key.
    Key assignedUserId = user == null ? null : user.getId();
    Key assignedQueueId = queue == null ? null : queue.getId();

    Key previousAssignedGroupId = assignable.getAssignedGroupID();
    Key previousAssignedUserId = assignable.getAssignedUserID();
    Key previousAssignedQueueId = assignable.getAssignedQueueID();

    assignable.setAssignedGroupID(assignedGroupId);
    assignable.setAssignedUserID(assignedUserId);
    assignable.setAssignedQueueID(assignedQueueId);


    // checkCurrentAssignment also marks the item ASSIGNED with the current time when validation
    // passes.
    try {
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      assignable.setAssignedGroupID(previousAssignedGroupId);
      assignable.setAssignedUserID(previousAssignedUserId);
      assignable.setAssignedQueueID(previousAssignedQueueId);
    }

    return false;
  }


  /**
   * Only the group comes from the response; the round-robin selector picks the user within that
   * group. On a validation failure only the group and user are rolled back, and the queue field is
   * left as it was.
   */
  protected boolean processRoundRobinUserResponse(AssignmentResponse response,
                                                  KeyableBean assignableOwner,
                                                  Assignable assignable)
      throws IllegalAssignmentException {

    GroupBase group = loadGroupByIdentifier(response.getGroupID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentGroup);
    }

    Key assignedGroupId = group.getId();
    Key previousAssignedGroupId = assignable.getAssignedGroupID();
    Key previousAssignedUserId = assignable.getAssignedUserID();
    RoundRobinUserSelector roundRobinSelector;
    roundRobinSelector = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinUserSelector();

    // The false argument is passed straight to the selector; its meaning is defined by
    // RoundRobinUserSelector.
    Key assignedUserId = roundRobinSelector.findUserAssignment(assignedGroupId, assignableOwner, false);

    assignable.setAssignedGroupID(assignedGroupId);
    assignable.setAssignedUserID(assignedUserId);

    try {
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      assignable.setAssignedGroupID(previousAssignedGroupId);
      assignable.setAssignedUserID(previousAssignedUserId);
    }

    return false;
  }


  /**
   * Picks a user in the response's group who was involved earlier with this owner, via
   * PriorCaseInvolvementSelector. Rollback and return follow the same pattern as round robin.
   */
  protected boolean processPriorInvolvementResponse(AssignmentResponse response,
                                                    KeyableBean assignableOwner,
                                                    Assignable assignable)
      throws IllegalAssignmentException {

    GroupBase group = loadGroupByIdentifier(response.getGroupID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentGroup);
    }

    Key assignedGroupId = group.getId();
    Key previousAssignedGroupId = assignable.getAssignedGroupID();
    Key previousAssignedUserId = assignable.getAssignedUserID();

    PriorCaseInvolvementSelector pics;
    pics = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getPriorCaseInvolvementSelector();

    Key assignedUserId = pics.getPreviouslyInvolvedUserID(assignableOwner, assignable, assignedGroupId);

    assignable.setAssignedGroupID(assignedGroupId);
    assignable.setAssignedUserID(assignedUserId);

    try {
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      assignable.setAssignedGroupID(previousAssignedGroupId);
      assignable.setAssignedUserID(previousAssignedUserId);
    }

    return false;

  }


  /**
   * Delegates to the case-owner selector. A validation failure there is swallowed and reported as
   * false, so the caller can try defaults.
   */
  protected boolean processIssueOwnerResponse(AssignmentResponse response,
                                              KeyableBean assignableOwner,
                                              Assignable assignable)
      throws IllegalAssignmentException {

    try {
      return selectCaseOwner(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
    }

    return false;
  }

  /**
   * Always returns true once the group exists, even though no user is set. The item is left in
   * MANUAL status, with a review activity for the reviewer or the group supervisor.
   */
  public boolean processManualAssignmentResponse(AssignmentResponse response,
                                                 KeyableBean assignableOwner,
                                                 Assignable assignable)
      throws IllegalAssignmentException {

    // A missing or unknown reviewer ID gives null here. createManualReviewActivity then falls back
    // to the assigned group's supervisor.
    UserBase reviewer = loadUserByIdentifier(response.getReviewerId());

    GroupBase group = loadGroupByIdentifier(response.getGroupID());

    if (group == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentGroup);
    }

    Key assignedGroupId = group.getId();

    assignable.setAssignedGroupID(assignedGroupId);

    createManualReviewActivity(assignableOwner, assignable, reviewer);

    assignable.setAssignmentStatus(AssignmentStatus.TC_MANUAL.get());
    return true;
  }

  /**
   * Looks up the group type named in the response, then lets the within-groups round-robin
   * selector pick both group and user. A validation failure restores the previous group and user
   * and returns false.
   */
  protected boolean processRoundRobinWithinGroupsResponse(AssignmentResponse response,
                                                          KeyableBean assignableOwner,
                                                          Assignable assignable)
      throws IllegalAssignmentException {

    RoundRobinWithinGroupsSelector rrwgs;
    GroupType groupType = GroupType.getTypeKey(response.getGroupType());

    if (groupType == null) {
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AdapterError_NonExistentGroupType);
    }

    Key previousAssignedGroupId = assignable.getAssignedGroupID();
    Key previousAssignedUserId = assignable.getAssignedUserID();

    rrwgs = PLDependencies.getAssignmentEngine().getAssignmentSelectors().getRoundRobinWithinGroupsSelector();
    // The returned GroupUser is read straight away, so the selector must return a non-null pair.
    GroupUser groupuser = rrwgs.findUserAssignment(groupType, assignableOwner);

    assignable.setAssignedGroupID(groupuser.getGroupID());
    assignable.setAssignedUserID(groupuser.getUserID());

    try {
      return checkCurrentAssignment(assignableOwner, assignable);
    } catch (IllegalAssignmentException iae) {
      assignable.setAssignedGroupID(previousAssignedGroupId);
      assignable.setAssignedUserID(previousAssignedUserId);
    }

    return false;
  }


  /**
   * Dispatches on the response command. Each handler returns whether the item is now validly
   * assigned; ASSIGN_NOT_FOUND and unknown commands yield false.
   */
  protected boolean processAssignmentResponse(AssignmentResponse response,
                                              KeyableBean assignableOwner,
                                              Assignable assignable)
      throws IllegalAssignmentException {

    boolean assigned = false;

    AssignmentCommand command = response.getAssignmentCommand();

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
      assigned = false;

    } else {
      //
      // A command that this method does not handle
      //
      PLLoggerCategory.ASSIGNMENT.error("Unknown assignment command " + command + "received.");
    }

    // Runs after every command, including failed ones. Any review request is therefore honoured
    // wherever the handler left the group, except for manual and not-found commands.
    maybeAssignReviewer(response, assignableOwner, assignable);

    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug("Assigned item " + assignable.getDisplayName()
          + " to group ["
          + (assignable.getAssignedGroup() == null ? "null" : assignable.getAssignedGroup().getDisplayName())
          + "] and user ["
          + (assignable.getAssignedUser() == null ? "null" : assignable.getAssignedUser().getDisplayName())
          + "]");
    }

    return assigned;
  }

  /**
   * For a review request, this creates a review activity and switches the status to MANUAL,
   * replacing the ASSIGNED status a handler may just have set. Manual commands already create
   * their own activity and not-found ones have no target, so both are skipped.
   */
  public void maybeAssignReviewer(AssignmentResponse response, KeyableBean assignableOwner, Assignable assignable) {

    if (response.isReviewAssignment()
        && response.getAssignmentCommand() != AssignmentCommand.ASSIGN_MANUALLY
        && response.getAssignmentCommand() != AssignmentCommand.ASSIGN_NOT_FOUND) {
      UserBase reviewer = null;
      if (response.getReviewerId() != null) {
        reviewer = loadUserByIdentifier(response.getReviewerId());
      }

      // A null reviewer is passed on, and createManualReviewActivity then targets the assigned
      // group's supervisor.
      if (reviewer == null) {
        PLLoggerCategory.ASSIGNMENT.warn("Illegal identifier specified for reviewerId. Using group supervisor");
      }

      createManualReviewActivity(assignableOwner, assignable, reviewer);

      assignable.setAssignmentStatus(AssignmentStatus.TC_MANUAL.get());
    }
  }

  /**
   * Returns true only when processAssignmentResponse reports a valid assignment. Plugin failure
   * applies the defaults itself but still returns false.
   */
  protected boolean selectAssignmentByRules(KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {

    AssignmentResponse assignmentResponse = null;

    try {
      assignmentResponse = getAssignmentResponse(assignableOwner, assignable);
    } catch (PluginException afe) {
      PLLoggerCategory.ASSIGNMENT.error("Assignment plugin failed. Assigning using defaults.", afe);
      selectDefaults(assignableOwner, assignable);
      return false;
    }

    // A null response is replaced by an empty AssignmentResponse so that the normal dispatch and
    // logging still run.
    if (assignmentResponse == null) {

      PLLoggerCategory.ASSIGNMENT.error("Assignment plugin returned null result. Relying on default behavior.");
      assignmentResponse = new AssignmentResponse();

    }

    return processAssignmentResponse(assignmentResponse, assignableOwner, assignable);
  }


  /**
   * Both the selector and the validation rules live in CaseOwnerSelector, fetched from the
   * engine's selectors on each call.
   */
  protected boolean selectCaseOwner(KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {
    AssignmentSelectors assignmentSelectors = PLDependencies.getAssignmentEngine().getAssignmentSelectors();
    CaseOwnerSelector caseOwnerSelector = assignmentSelectors.getCaseOwnerSelector();
    return caseOwnerSelector.assignToCaseOwner(assignableOwner, assignable);
  }


  /**
   * Fills the gaps in two steps, then marks the item assigned. Example: group G with supervisor S
   * and no user gives G/S. If G has no supervisor, or there is no group, the item gets the root
   * group and the default owner.
   */
  protected void selectDefaults(KeyableBean assiganbleOwner, Assignable assignable) {
    if (assignable.getAssignedUserID() == null && assignable.getAssignedGroupID() != null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: rules did not select user; assigning to group supervisor");
      assignable.setAssignedUserID(assignable.getAssignedGroup().getSupervisorID());
    }

    // setAssignmentToDefaults replaces the group as well, so a group chosen by the rules is
    // dropped when no user could be found for it.
    if (assignable.getAssignedUserID() == null) {
            PLLoggerCategory.ASSIGNMENT.warn("Assignment: unable to assign; assigning to system default owner");
      setAssignmentToDefaults(assignable);
    }

    // The message is passed only when the ID is null. Both IDs are expected to be set by this
    // point.
    Assert.check(assignable.getAssignedUserID() != null ? null : "Item's assigned user ID is null");
    Assert.check(assignable.getAssignedGroupID() != null ? null : "Item's assigned group ID is null");

    setAssigned(assiganbleOwner, assignable);
  }


  /**
   * Overwrites both group and user, but leaves the queue field untouched.
   */
  protected void setAssignmentToDefaults(Assignable assignment) {
    assignment.setAssignedGroupID(getRootGroupID());
    assignment.setAssignedUserID(getDefaultOwnerID());
  }


  //
  // If this call returns true, the assignment has been validated and marked as assigned.
  // If this call returns false, this client must still process the result.
  //
  protected boolean checkCurrentAssignment(KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {

    // setAssigned runs only on success. When checkAssignment returns false, the status and date
    // stay as they were.
    boolean assigned = checkAssignment(assignableOwner, assignable);
    if (assigned)
      setAssigned(assignableOwner, assignable);

    return assigned;
  }

  /**
   * Calls the owner's own finishAssignment, but only when the owner is itself Assignable. The
   * acting-user key is accepted but not read in this body.
   */
  public void finishAssignment(KeyableBean assignableOwner, Assignable assignable, Key assignedByUserID) {
    PLLoggerCategory.ASSIGNMENT.debug("Finished assignment for " + assignableOwner.toString());
    if (assignableOwner instanceof Assignable) {
      ((Assignable) assignableOwner).finishAssignment();
    }
  }

  //
  // Create a review activity for the supervisor of the currently assigned group
  //
  @SuppressWarnings({"UnusedDeclaration"})
  protected void createManualReviewActivity(KeyableBean assignableOwner,
                                            Assignable assignable) {
    GroupBase assignedGroup = null;
    Key assignedGroupID = null;
    Key assignedUserID = null;

    // With no assigned group, both the group and user keys stay null when passed to
    // createReviewActivity.
    assignedGroup = assignable.getAssignedGroup();
    if (assignedGroup != null) {
      assignedUserID = assignedGroup.getSupervisorID();
      assignedGroupID = assignedGroup.getId();
    }

    createReviewActivity(assignableOwner, assignedGroupID, assignedUserID);
  }


  /**
   * Chooses the group the review activity goes to. The assigned group is used if the reviewer
   * belongs to it. Otherwise the reviewer's default assignment group is used, if the reviewer has
   * any group. A reviewer with no groups falls back to the supervisor of the assigned group.
   */
  protected void createManualReviewActivity(KeyableBean assignableOwner, Assignable assignable, UserBase reviewer) {
    if (reviewer == null) {
      createManualReviewActivity(assignableOwner, assignable);
    } else {
      List reviewerGroupIDs = reviewer.getMemberGroupIDs();
      if (reviewerGroupIDs.contains(assignable.getAssignedGroupID())) {
        createReviewActivity(assignableOwner, assignable.getAssignedGroupID(), reviewer.getId());

      } else if (reviewerGroupIDs.size() != 0) {
        createReviewActivity(assignableOwner, reviewer.getDefaultAssignmentGroupID(), reviewer.getId());
      } else {
        PLLoggerCategory.ASSIGNMENT.error("Attempt to give manual review activity to user without group. Assigning to basis group " +
               "supervisor");

        createManualReviewActivity(assignableOwner, assignable);
      }
    }
  }

  //
  // Create a review activity for the given group and user; subclasses supply the implementation
  @SuppressWarnings({"UnusedDeclaration"})
  protected void createReviewActivity(KeyableBean assignableOwner,
                                      Key assignedGroupId,
                                      Key assignedUserId) {
  }

  /**
   * Argument order is deliberate: target is the owner passed to copyAssignment, and the source's
   * assignment is copied onto the third argument.
   */
  public void copyAssignmentForCascade(Assignable source, Assignable target, Assignable assignment) {
    copyAssignment(target, source, assignment);
  }

  /**
   * Clears user and group, so selectDefaults always lands on the root group and the default owner
   * and marks the item assigned.
   */
  public void chooseDefaultsForCascade(Assignable target, Assignable assignment) {
    assignment.setAssignedUserID(null);
    assignment.setAssignedGroupID(null);
    assignment.setAssignmentStatus(AssignmentStatus.TC_UNASSIGNED.get());
    selectDefaults(target, assignment);
    // The previous fields are set equal to the new values, so the cascaded item records no earlier
    // owner.
    assignment.setPreviousUserID(assignment.getAssignedUserID());
    assignment.setPreviousGroupID(assignment.getAssignedGroupID());
  }

  /**
   * Copies group and user only; the queue is not copied. The target's current owner is first saved
   * as its previous owner.
   */
  public void copyAssignment(KeyableBean targetAssignableOwner, Assignable sourceAssignable, Assignable targetAssignable) {

    targetAssignable.setPreviousUserID(targetAssignable.getAssignedUserID());
    targetAssignable.setPreviousGroupID(targetAssignable.getAssignedGroupID());

    targetAssignable.setAssignedGroupID(sourceAssignable.getAssignedGroupID());
    targetAssignable.setAssignedUserID(sourceAssignable.getAssignedUserID());

    AssignmentStatus as = sourceAssignable.getAssignmentStatus();

    // A source that is ASSIGNED makes the target ASSIGNED with a fresh date. Any other source
    // status, including null, leaves the target PENDINGASSIGNMENT.
    if (as != null && as.equals(AssignmentStatus.TC_ASSIGNED.get())) {
      setAssigned(targetAssignableOwner, targetAssignable);
    } else {
      targetAssignable.setAssignmentStatus(AssignmentStatus.TC_PENDINGASSIGNMENT.get());
    }

  }

  /**
   * Stamps ASSIGNED with the system clock's current time; this is the one place the assignment
   * date is set.
   */
  public void setAssigned(KeyableBean assignableOwner, Assignable assignable) {
    assignable.setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
    assignable.setAssignmentDate(PLDependencies.getSystemClock().getDateTime());
  }

  /**
   * Looks up by public ID string, not by Key, and casts the finder's result. The three loaders
   * here differ only in the entity type.
   */
  protected UserBase loadUserByIdentifier(String userId) {
    return (UserBase) PLDependencies.getCoreFinder().baseFindByPublicId(UserBase.TYPE.get(), userId);
  }

  protected GroupBase loadGroupByIdentifier(String groupId) {
    return (GroupBase) PLDependencies.getCoreFinder().baseFindByPublicId(GroupBase.TYPE.get(), groupId);
  }

  protected AssignableQueue loadQueueByIdentifier(String queueId) {
    return (AssignableQueue) PLDependencies.getCoreFinder().baseFindByPublicId(AssignableQueue.TYPE.get(), queueId);
  }


  /**
   * Falls back to the system user's key when no user is current for this call.
   */
  protected Key getAssignedByUserId() {
    Key assignedByUserID = PLDependencies.getCommonDependencies().getCurrentUserID();
    if (assignedByUserID == null) {
            assignedByUserID = PLDependencies.getUserFinder().findSystemUser();
    }
    return assignedByUserID;
  }


  /**
   * If the assignment is to a user, verify that the assigned group is not retired and that the user
   * is not retired, is active and has permission to own the item.  A user outside the assigned group
   * only produces a warning.  On fail, throw an IllegalAssignmentException
   *
   * If the assignment is to a queue, verify that the group is not retired, that the queue belongs to
   * the assigned group and is not retired.  On fail, throw an IllegalAssignmentException
   *
   * If the assignment is unknown, i.e. neither assigning to a user nor a queue, then the method returns false.
   *
   * @param assignableOwner owner of the assignment
   * @param assignable assignable instance
   * @return true if the assignable has a valid assignment
   *
   */
  @Override
  public boolean checkAssignment(KeyableBean assignableOwner, Assignable assignable)
      throws IllegalAssignmentException {
    boolean isValid = false;
    Key groupID = assignable.getAssignedGroupID();
    Key userID = assignable.getAssignedUserID();
    Key queueID = assignable.getAssignedQueueID();
    // A user or queue without a group cannot be validated. Both are cleared on the item as well,
    // and the method then returns false.
    if (groupID == null && (userID != null || queueID != null)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Group not specified, but requesting assignment to user or queue");

      // Without a group the user and queue are cleared, so the assignment is treated as unknown
      userID = null;
      queueID = null;
      assignable.setAssignedUserID(userID);
      assignable.setAssignedQueueID(queueID);
    }
    // At most one of user and queue may be set after this point.
    Assert.check((userID == null || queueID == null)? null : "Assignment: User and queue specified");
    // Checks run group first, then user or queue. The first failure throws an
    // IllegalAssignmentException; reaching the end means the assignment is valid.
    if ((userID != null || queueID != null) &&  groupID != null) {
      ensureGroupIdIsValid(assignableOwner, assignable, groupID);
      if (userID != null) {
        ensureUserIdIsValid(assignableOwner, assignable, groupID, userID);
      } else {
        ensureQueueIdIsValid(assignableOwner, assignable, groupID, queueID);
      }
      isValid = true;
    }

    return isValid;
  }

  /**
   * Assignment-review activities need the review permission. Every other item needs the entity
   * type's "own" permission, or nothing (null) when the keys or the type are unavailable.
   */
  public PermissionKeys.PermissionKey getRequiredPermission(KeyableBean item) {
    if (item instanceof ActivityBase) {
      ActivityBase activity = (ActivityBase) item;
      if (activity.getType().equals(ActivityType.TC_ASSIGNMENTREVIEW.get())) {
        return ActivityBasePermissionKeys.REVIEW_ASSIGNMENT;
      }
    }
    ApplicationPermissionKeys keys = PLDependencies.getApplicationPermissionKeys();
    IEntityType type = item.getEntityIntrinsicType();
    if (keys == null || type == null) {
      return null;
    }
    return keys.getPermissionKey(type, "own");
  }

  /**
   * Returns the permission the user lacks, or null when ownership is allowed. A retired user or an
   * inactive credential also returns the primary key, even if the permission is held.
   */
  @Override
  public PermissionKeys.PermissionKey getMissingPermissionToOwn(KeyableBean assignableOwner, Key userID) {
    PermissionKeys.PermissionKey requiredPerm = getRequiredPermission(assignableOwner);
    if (requiredPerm == null) {
      return null;
    }

    // The user must exist; a null result fails the assertion.
    UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userID);
      Assert.check((user == null)? "User not found: " + userID.getValue() : null);

    // Boolean.TRUE.equals and Boolean.FALSE.equals treat a null retired flag or a null active flag
    // as acceptable.
    if (!user.hasPermission(assignableOwner, requiredPerm) || Boolean.TRUE.equals(user.isRetired()) || Boolean.FALSE.equals(user.getCredential().isActive())) {
      return requiredPerm;
    } else {
      // After the primary checks pass, an optional custom system permission from the security
      // manager is required as well.
      SystemPermissionType secondaryPermission = PLDependencies.getGWSecurityManager().getRequiredPermissionToOwn(assignableOwner);
      if (secondaryPermission != null && !user.hasCustomPermission(assignableOwner, secondaryPermission)) {
        return requiredPerm;
      }
    }
    return null;
  }

  /**
   * Reads the group from the item itself rather than loading by groupID. A null retired flag
   * counts as not retired.
   */
  private void ensureGroupIdIsValid(KeyableBean assignableOwner, Assignable assignable, Key groupID) {
    GroupBase group = assignable.getAssignedGroup();
    Boolean isRetired = group.isRetired();
    if (isRetired != null && isRetired) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to retired group: " + groupID);
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AssignedToRetiredGroup, group);
    }
  }

  /**
   * Membership is advisory: a user outside the group is logged but still assigned. Retirement,
   * inactivity and missing permission each throw, and they are checked in that order.
   */
  private void ensureUserIdIsValid(KeyableBean assignableOwner, Assignable assignable, Key groupID, Key userID) {
    boolean isGroupMember = assignable.getAssignedGroup().isMember(userID);
    if (!isGroupMember) {
    	PLLoggerCategory.ASSIGNMENT.warn("Assignment: User (id:" + userID.getValue() + ") not a member of group (id:" +
          groupID.getValue() + ").  Assignment will proceed, but check if rules need to be updated (can also happen if client " +
          "needs a refresh)");
    }
    UserBase assignedUser = assignable.getAssignedUser();
    Boolean isRetired = assignedUser.isRetired();
    Boolean isActive = assignedUser.getCredential().isActive();
    if (isRetired != null && isRetired) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to retired user: " + assignedUser.getDisplayName());
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AssignedToRetiredUser, assignedUser);
    }
    if (isActive != null && !isActive) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to inactive user: " + assignedUser.getDisplayName());
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AssignedToInactiveUser, assignedUser);
    }
    // Retirement and activity are checked twice, here and above. The checks above raise their own
    // retired-user or inactive-user messages first.
    PermissionKeys.PermissionKey neededPermission = getMissingPermissionToOwn(assignableOwner, userID);
    if (neededPermission != null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: User (id:" + userID.getValue() + ") does not have permission to be assigned " +
          "item (owning the item requires '" + neededPermission + "' permission)");
      throw new IllegalAssignmentException(assignableOwner, assignedUser, neededPermission);
    }
  }


  /**
   * The queue must belong to the assigned group, checked before retirement. A null retired flag
   * counts as not retired.
   */
  private void ensureQueueIdIsValid(KeyableBean assignableOwner, Assignable assignable, Key groupID, Key queueID) {
    AssignableQueue queue = assignable.getAssignedQueue();
    if (!queue.getGroupID().equals(groupID)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Queue (id:" + queueID.getValue() + ") does not belong to group (id:" +
          groupID.getValue() + ")");
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AssignedToQueueNotInGroup, queue);
    }
    Boolean isRetired = queue.isRetired();
    if (isRetired != null && isRetired) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment resolver: Attempt to assign to retired queue: " + queue.getDisplayName());
      throw new IllegalAssignmentException(assignableOwner, PLDisplayKeys.Java_Assign_AssignedToRetiredQueue, queue);
    }
  }

  public Key getDefaultOwnerID() {
    return _defaultOwnerID;
  }

  public Key getRootGroupID() {
    return _rootGroupID;
  }
}
