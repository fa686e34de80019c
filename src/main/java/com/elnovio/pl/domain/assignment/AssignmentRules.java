/*
 * Runs assignment rule sets against an assignable item and turns their outcome into an
 * AssignmentResponse. selectByRules picks a rule set type from the owner's root type and runs it
 * with session attributes. It then checks session flags for manual or case-owner handling, and the
 * item's assigned group, user and queue for a direct assignment. If neither settles it, another
 * rule set runs only when the rules moved the item to a new group, and a fixed cap ends the loop.
 * The assigned flag and assignmentResponse carry the result, read afterwards through
 * getResponseAssignment.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.rules.InternalRuleSetCaller;

import entity.Assignable;
import entity.AssignableQueue;
import entity.Group;
import entity.KeyableBean;
import entity.User;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.plugin.assignment.AssignmentCommand;
import gw.plugin.assignment.AssignmentResponse;
import gw.rules.ExecutionSession;

import typekey.AssignmentStatus;

import static com.elnovio.pl.system.internal.InternalMethods.asAssignableInternal;

/**
 * Manages the use of assignment rules within the assignment engine.
 */
public class AssignmentRules {

  ////////////////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////////////////
  private static final int MAX_RULE_PASSES = 50;


  ////////////////////////////////////////////////////////////////////////////
  // Data
  ////////////////////////////////////////////////////////////////////////////
  boolean assigned;
  /**
   * Owner whose root type names the rule set to load; it is also passed to the rule set
   * invocation.
   */
  private KeyableBean _assignableOwner;
  /**
   * Item the rules read and change; its assigned group, user and queue are inspected after each
   * pass.
   */
  private Assignable _assignable;
  /**
   * Starts as ASSIGN_NOT_FOUND with no review and keeps those values unless a pass sets an
   * assignment or a review.
   */
  AssignmentResponse assignmentResponse;
  /**
   * Filled for each instance from the root group of the user who is current at construction.
   */
  private Key rootGroupID;

  ////////////////////////////////////////////////////////////////////////////
  // Setup
  ////////////////////////////////////////////////////////////////////////////

  public AssignmentRules(KeyableBean assignableOwner, Assignable assignable)
    throws NullPointerException
  {
    _assignableOwner = assignableOwner;
    _assignable = assignable;

    assignmentResponse = new AssignmentResponse();
    assignmentResponse.setAssignmentCommand(AssignmentCommand.ASSIGN_NOT_FOUND);
    assignmentResponse.setReviewAssignment(false);

    // cache the root group ID
    synchronized (AssignmentRules.class) {
      // Looked up here under a lock on the class; the key is handed to every rule set run as the
      // rootGroupID session attribute.
      if (rootGroupID == null) {
        rootGroupID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
      }
    }
  }


  ////////////////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////////////////

  private void setResponseAssignment(AssignmentCommand assignmentCommand, Key assignedGroupId,
                                     Key assignedUserId, Key assignedQueueId)
  {
    // Each non-null key is loaded through the entity source and stored as its public ID; a null
    // key leaves that response field as it was.
    assignmentResponse.setAssignmentCommand(assignmentCommand);
    
    if (assignedGroupId != null) {
      Group group = (Group) PLDependencies.getCommonDependencies().getEntitySource()
          .loadBean(assignedGroupId);
      assignmentResponse.setGroupID(group.getPublicID());
    }

    if (assignedUserId != null) {
      User user = (User) PLDependencies.getCommonDependencies().getEntitySource()
          .loadBean(assignedUserId);
      assignmentResponse.setUserID(user.getPublicID());
    }
    
    if (assignedQueueId != null) {
      AssignableQueue queue = (AssignableQueue) PLDependencies.getCommonDependencies()
          .getEntitySource().loadBean(assignedQueueId);
      assignmentResponse.setQueueID(queue.getPublicID());
    }
  }
  
  private void setResponseReviewStatus(boolean reviewAssignment, Key reviewerId) {
    if ((reviewerId != null) && (!reviewAssignment)) {
      Assert.check("Attempt to specify a reviewer when review is false");
    }
    
    // The reviewer's public ID is set only when a reviewer key is given, so review can be on with
    // no reviewer named.
    assignmentResponse.setReviewAssignment(reviewAssignment);
    if (reviewerId != null) {
      User user = (User) PLDependencies.getCommonDependencies().getEntitySource()
          .loadBean(reviewerId);
      assignmentResponse.setReviewerId(user.getPublicID());
    }
  }

  /**
   * Each pass runs one rule set and stops as soon as special handling or a direct user or queue
   * assignment sets assigned, or when getNextRuleSet returns null; with no rule set type at all it
   * returns at once with the response at its defaults.
   */
  public void selectByRules() {
    IType currRuleSet = getRulesetType();

    // if there is no ruleset, return to indicate that ruleset evaluation failed
    if (currRuleSet == null) {
      return;
    }

    // The count is pre-incremented and compared to MAX_RULE_PASSES of 50, so passes run with
    // counts 0 through 50, at most 51 rule sets, and the loop exits when the count reaches 51.
    int nExceptionCount = 0;
    do {
      // no further ruleset to run
      if (currRuleSet == null) {
        return;
      }

      PLLoggerCategory.ASSIGNMENT.debug("Assignment: invoking ruleset " + currRuleSet);
      // Captured before the run so getNextRuleSet can tell whether the rule set moved the item to
      // a new group.
      Key oldGroupID = asAssignableInternal(_assignable).getAssignedGroupID();  // can return null
      ExecutionSession es = runAssignmentRules(currRuleSet);

      checkSpecialHandling(es); //to see whether more setup required
      // if the special handling check set up an assignment, then we are done.
      if (assigned) {
        return;
      }

      checkCurrentAssignment(); //to see if a direct assignment from ruleSet
      //if direct assignment done, then done
      if (assigned) {
        return;
      }

      logInterimAssignment(_assignable);

      // we are not done yet, so get next ruleset to execute
      currRuleSet = getNextRuleSet(oldGroupID);
      // protection against infinite loops
    } while (++nExceptionCount <= MAX_RULE_PASSES);

    PLLoggerCategory.ASSIGNMENT.warn("Terminating rule execution; " +
              "exceeded " + MAX_RULE_PASSES + " rule sets executed in single assignment");
    // Reached only when the cap ends the loop; assigned is false here, and the response keeps
    // whatever the last pass put in it.
    assigned = false;
  }

  private IType getRulesetType() {
    // For an owner whose root type is named X, this gives rules.Assignment.GlobalXAssignmentRules
    // while no group is set and rules.Assignment.DefaultGroupXAssignmentRules once one is; a null
    // lookup result is what selectByRules treats as no rule set.
    String prefix = "Global";
    if (asAssignableInternal(_assignable).getAssignedGroupID() != null) {
      prefix = "DefaultGroup";
    }

    return TypeSystem.getByFullNameIfValid("rules.Assignment." + prefix +
            _assignableOwner.getIntrinsicType().getRootType().getRelativeName() + "AssignmentRules");
  }

  /**
   * Continues only when the rules set a group different from the one held before the pass; since a
   * group is then set, the next run uses the DefaultGroup rule set.
   */
  private IType getNextRuleSet(Key oldGroupID) {
    Key groupID = asAssignableInternal(_assignable).getAssignedGroupID();

    // check for no rule set
    if (groupID == null) {
      // no group was determined by rule set, so return now.
      PLLoggerCategory.ASSIGNMENT.warn("Assignment rules did not determine a group");
      return null;
    }

    // An unchanged group ends the loop, since no user or queue was accepted and the next run would
    // start from the same group.
    if (groupID.equals(oldGroupID)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment rules did not change group, but user not set");
      Assert.check(asAssignableInternal(_assignable).getAssignedUserID() == null ? null
          : "AssignedUserID cannot be null");
      return null;
    }

    // Figure out next rule set to execute
    return getRulesetType();
  }

  public AssignmentResponse getResponseAssignment() {
    return this.assignmentResponse;
  }

  private ExecutionSession runAssignmentRules(IType rs) {
    // there is a rule set to run in this case
    Assert.check(rs != null ? null : "Unable to locate rule set");
    // The rule set reads the cached root group key, the item's group before this run and the item
    // itself from the session, and reports back through session attributes read by
    // checkSpecialHandling and through fields it sets on the item.
    ExecutionSession es = new ExecutionSession();
    es.setAttribute("rootGroupID", rootGroupID);
    Key currentGroupID = asAssignableInternal(_assignable).getAssignedGroupID();
    es.setAttribute("currentGroupID", currentGroupID);
    es.setAttribute("Assignment", _assignable);
    // Run the rule set
    InternalRuleSetCaller.invokeWithType(es, _assignableOwner, rs);
    return es;
  }

  private void checkSpecialHandling(ExecutionSession es) {
    // Reset so only this pass's outcome counts.
    assigned = false;
    // A manual assignment request wins over case-owner assignment; it answers ASSIGN_MANUALLY with
    // the item's current group and the given key as reviewer.
    if (es.getAttribute("assignManually") != null) {
      PLLoggerCategory.ASSIGNMENT.debug("Assignment: rules requested manual assignment");

      Key reviewerID = (Key) es.getAttribute("assignManually");
      if (reviewerID == null) {
        PLLoggerCategory.ASSIGNMENT.warn(
            "Assignment: manual assignment requested, but reviewer is null. Evaluation continues.");
      } else {
        setResponseAssignment(AssignmentCommand.ASSIGN_MANUALLY,
                asAssignableInternal(_assignable).getAssignedGroupID(), null, null);
        User user = (User) PLDependencies.getCommonDependencies().getEntitySource()
          .loadBean(reviewerID);
        assignmentResponse.setReviewerId(user.getPublicID());
        assigned = true;
      }
    } else {
      // Any non-null assignCaseOwner value, whatever its status, yields ASSIGN_ISSUE_OWNER with
      // the item's current group and user.
      AssignmentStatus caseOwnerStatus = (AssignmentStatus) es.getAttribute("assignCaseOwner");
      if (caseOwnerStatus != null) {
        PLLoggerCategory.ASSIGNMENT.debug("Assignment: rules assigned to case owner");
        setResponseAssignment(AssignmentCommand.ASSIGN_ISSUE_OWNER,
                asAssignableInternal(_assignable).getAssignedGroupID(), asAssignableInternal(_assignable).getAssignedUserID(), null);
        assigned = true;
      }
    }

    // special handling for manual review
    if (es.getAttribute("confirmManually") != null) {
      // Checked apart from the branches above, so review can be requested with an assignment or
      // without one, in which case the loop keeps running with review already set.
      PLLoggerCategory.ASSIGNMENT.debug("Assignment: rules requested manual review");
      
      Key reviewerID = (Key) es.getAttribute("confirmManually");
      if (reviewerID == null) {
        PLLoggerCategory.ASSIGNMENT.warn(
            "Assignment: manual review requested, but reviewer is null. Evaluation continues.");
      }
      
      setResponseReviewStatus(true, reviewerID);
    }
  }

  /**
   * Accepts what the rules set on the item only after cleaning it: a user or queue without a group
   * is cleared on the item, and a queue is dropped when a user is also set. For example group G,
   * user U and queue Q end as an ASSIGN_VERBATIM response naming G and U, with Q cleared; a group
   * alone does not count as assigned.
   */
  private void checkCurrentAssignment() {
    Key groupID = asAssignableInternal(_assignable).getAssignedGroupID();
    Key userID = asAssignableInternal(_assignable).getAssignedUserID();
    Key queueID = asAssignableInternal(_assignable).getAssignedQueueID();

    assigned = false;
    if ((groupID == null) && (userID != null)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Group not specified, " +
              "but requesting assignment to User (id:" + userID.getValue() + ") - " +
              "ignoring user specification");
      userID = null;
      asAssignableInternal(_assignable).setAssignedUserID(null);
    }

    if ((groupID == null) && (queueID != null)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Group not specified, " +
              "but requesting assignment to Queue (id:" + queueID.getValue() + ") - " +
              "ignoring queue specification");
      queueID = null;
      asAssignableInternal(_assignable).setAssignedQueueID(null);
    }

    if ((userID != null) && (queueID != null)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: User specified (id: " + userID.getValue() + "), " +
              "but requesting assignment to Queue (id:" + queueID.getValue() + ") - " +
              "ignoring queue specification");
      queueID = null;
      asAssignableInternal(_assignable).setAssignedQueueID(null);
    }

    if ((userID != null) || (queueID != null)) {
      // The item is marked TC_ASSIGNED before the response is built, which loads each remaining
      // key for its public ID.
      asAssignableInternal(_assignable).setAssignmentStatus(AssignmentStatus.TC_ASSIGNED);
      setResponseAssignment(AssignmentCommand.ASSIGN_VERBATIM, groupID, userID, queueID);
      assigned = true;
    }
  }

  private void logInterimAssignment(Assignable item) {
    if (asAssignableInternal(item).getAssignedGroupID() == null) {
      return;
    }

    // The check skips building the message and loading the assigned group when debug logging is
    // off.
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug("Assignment: Item [" +
              item.getDisplayName() + "] " +
              "assigned to group [" + item.getAssignedGroup().getDisplayName() + "]");
    }
  }

}
