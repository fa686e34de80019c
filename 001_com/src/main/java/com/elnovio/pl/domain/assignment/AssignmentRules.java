package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.assignment.AssignmentCommand;
import gw.plugin.assignment.AssignmentResponse;
import gw.rules.ExecutionSession;
import gw.rules.InternalRuleSetCaller;

/**
 * This class is used for all calls to assignment rules for the purposes of intelligent assignment.
 */
public class AssignmentRules {
  /**
   * Caps follow-up rulesets so rules that keep switching groups cannot loop forever.
   */
  private static final int MAX_RULE_PASSES = 50;   // Maximum number of rulesets that will be executed
  
  /**
   * Set by each check; both checks reset it to false before deciding.
   */
  boolean assigned;

  private KeyableBean _assignableOwner;
  private Assignable _assignable;
  
  AssignmentResponse assignmentResponse;
  
  /**
   * Filled for each instance from the root group of the user who is current at construction.
   */
  Key rootGroupID;

  /**
   * Class constructor
   * @param assignableOwner The actual owner of assignment.  May or may not be the Assignable being assigned, but
   * properties of the owner may be used as part (or all) of the assignment criteria.
   * @param assignable the actual Assignable being assigned.
   * @throws NullPointerException for bad arguments
   */  
  public AssignmentRules(KeyableBean assignableOwner, Assignable assignable) throws NullPointerException {
    _assignableOwner = assignableOwner;
    _assignable = assignable;
    assignmentResponse = new AssignmentResponse();
    // Defaults stay in place if rules throw, so the response then reports not found with no
    // review.
    assignmentResponse.setAssignmentCommand(AssignmentCommand.ASSIGN_NOT_FOUND); // In case of exception
    assignmentResponse.setReviewAssignment(false);                               // In case of exception

    // find the root group id of the current user
    synchronized(getClass()) {
      if (rootGroupID == null)
        rootGroupID = PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getId();
    }
  }

  /**
   * Turns internal keys into public ids. Each non-null key loads its bean, and a null key leaves
   * that response field untouched.
   */
  private void setResponseAssignment(AssignmentCommand assignmentCommand, Key assignedGroupId, Key assignedUserId, Key assignedQueueId) {
    assignmentResponse.setAssignmentCommand(assignmentCommand);
    
    if (assignedGroupId != null) {
      GroupBase group = (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(assignedGroupId);
      assignmentResponse.setGroupID(group.getPublicID());
    }
    
    if (assignedUserId != null) {
      UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(assignedUserId);
      assignmentResponse.setUserID(user.getPublicID());
    }
    
    if (assignedQueueId != null) {
      AssignableQueue queue = (AssignableQueue) PLDependencies.getCommonDependencies().getEntitySource().loadBean(assignedQueueId);
      assignmentResponse.setQueueID(queue.getPublicID());
    }
  }
  
  /**
   * A reviewer only makes sense when review is requested.
   */
  private void setResponseReviewStatus(boolean reviewAssignment, Key reviewerId) {
    if (reviewerId != null && !reviewAssignment)
      Assert.check("Attempt to specify a reviewer when review is false");

    assignmentResponse.setReviewAssignment(reviewAssignment);

    if (reviewerId != null) {
      UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(reviewerId);
      assignmentResponse.setReviewerId(user.getPublicID());
    }
  }
  
  /**
   * This is the main entry point.  This will execute rules to select assignment definition (both group and user).  In
   * order to avoid inifinite loops should group rules always set the same group, rulset passes only occur up to the
   * value of MAX_RULE_PASSES.
   */
  public void selectByRules() {
    // Null when no ruleset type exists for this owner, in which case no rules run and nothing is
    // assigned.
    IType currRuleSet = getRulesetType(); // Finds the initial ruleset
    if (currRuleSet != null) {
      int passes = 0;
      // Each pass runs one ruleset. It stops on special handling or a complete assignment;
      // otherwise it moves on to the ruleset for the group the rules chose.
      while (true) {
        if (currRuleSet == null) {         // Will be null if we can't perform the next group
          return;
        }
        
        PLLoggerCategory.ASSIGNMENT.debug("Assignment: invoking ruleset " + currRuleSet);
  
        // Captured before the rules run so getNextRuleSet can tell whether they changed the group.
        Key oldGroupID = _assignable.getAssignedGroupID();
        ExecutionSession es = runAssignmentRules(currRuleSet);
        
        checkSpecialHandling(es); // Checks to see if rules explicitly requested particular disposition (e.g. manual assignment, case owner, etc.)
        if (assigned)
          return;
        
        checkCurrentAssignment();   // checks for direct setting of group, user, and / or queue assignment
        if (assigned)
          return;                   // returns assignment specifications
        
        // If the rules did not solve the problem, then we get the next ruleset and attempt again
        logInterimAssignment(_assignable);
        
        currRuleSet = getNextRuleSet(oldGroupID); // finds the next rule set (if any) based on the default group
        
        // Process the next ruleset unless it takes us over the limit
        if (++passes <= MAX_RULE_PASSES)
          continue;
        
        PLLoggerCategory.ASSIGNMENT.warn("Terminating rule execution; exceeded " + MAX_RULE_PASSES + " rule sets executed in single assignment");
        // The response is only changed when an assignment succeeds, so here it still carries
        // ASSIGN_NOT_FOUND.
        assigned = false;
        break;
      }
    }
  }

  /**
   * This method is used to select which ruleset gets executed (or wether or not one should be at all)
   */
  private IType getRulesetType() { 
    // With no group yet the Global ruleset runs; once a group is set, the DefaultGroup ruleset
    // runs.
    String prefix = "Global"; // Ruleset is Global... at start of assignment
    
    if (_assignable.getAssignedGroupID() != null)
      prefix = "DefaultGroup"; // or by-default group
    
    // Example: an owner whose root type is named Activity and has no group resolves to
    // rules.Assignment.GlobalActivityAssignmentRules. The result is null if that type does not
    // exist.
    return TypeSystem.getByFullNameIfValid("rules.Assignment." + prefix + _assignableOwner.getEntityIntrinsicType().getRootType().getRelativeName() + "AssignmentRules");
  }
  
  /* This method is used to select which ruleset gets executed (or wether or not one should be at all) */
  private IType getNextRuleSet(Key oldGroupID) { 
    // Stops when the rules chose no group, or kept the same one, since rerunning the same ruleset
    // would give the same result.
    Key groupID = _assignable.getAssignedGroupID();

    if (groupID == null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment rules did not determine a group");
      return null;
    }

    if (groupID.equals(oldGroupID)) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment rules did not change group, but user not set");            
      Assert.check(_assignable.getAssignedUserID() == null ? null : "AssignedUserID cannot be null");

      return null;
    }
    
    return getRulesetType();
  }
  
  public AssignmentResponse getResponseAssignment() {
    return assignmentResponse;
  }

  private ExecutionSession runAssignmentRules(IType rs) {  
    Assert.check(rs != null ? null : "Unable to locate rule set");
    
    ExecutionSession es = new ExecutionSession();
    // Rules read these attributes and answer through assignManually, assignCaseOwner and
    // confirmManually.
    es.setAttribute("rootGroupID", rootGroupID);
    
    Key currentGroupID = _assignable.getAssignedGroupID();
    es.setAttribute("currentGroupID", currentGroupID);
    es.setAttribute("Assignment", _assignable);
    
    InternalRuleSetCaller.invokeWithType(es, _assignableOwner, rs);
    return es;
  }

  private void checkSpecialHandling(ExecutionSession es) {
    // Reset first so a result from an earlier pass never carries over.
    assigned = false;
    
    // This is set from the "assignManually" call
    if (es.getAttribute("assignManually") != null) {
      PLLoggerCategory.ASSIGNMENT.debug("Assignment: rules requested manual assignment");
      Key reviewerID = (Key) es.getAttribute("assignManually");
      if (reviewerID == null) 
        PLLoggerCategory.ASSIGNMENT.warn("Assignment: manual assignment requested, but reviewer is null. Evaluation continues.");
      else {
        // Manual assignment keeps only the group and names no user or queue.
        setResponseAssignment(AssignmentCommand.ASSIGN_MANUALLY, _assignable.getAssignedGroupID(), null, null);
        UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(reviewerID);
        assignmentResponse.setReviewerId(user.getPublicID());
        assigned = true;
      }
    }

    // This is set from the "assignCaseOwner" call
    else {
      // Only consulted when manual assignment was not requested, so manual takes precedence.
      AssignmentStatus caseOwnerStatus = (AssignmentStatus) es.getAttribute("assignCaseOwner");
      if (caseOwnerStatus != null) {
        PLLoggerCategory.ASSIGNMENT.debug("Assignment: rules assigned to case owner");
        setResponseAssignment(AssignmentCommand.ASSIGN_ISSUE_OWNER, _assignable.getAssignedGroupID(), _assignable.getAssignedUserID(), null);
        assigned = true;
      }
    }
    
    // Review is independent of the assignment outcome and can be combined with any of them.
    if (es.getAttribute("confirmManually") != null) {
      PLLoggerCategory.ASSIGNMENT.debug("Assignment: rules requested manual review");
      Key reviewerID = (Key) es.getAttribute("confirmManually");
      if (reviewerID== null) 
        PLLoggerCategory.ASSIGNMENT.warn("Assignment: manual review requested, but reviewer is null. Evaluation continues.");
      setResponseReviewStatus(true, reviewerID);
    }
  }

  /**
   * This method is called at the end of each rule set execution to look for completion.  Typically, in each rule set,
   * one of assignMember, assignGroup, assignCaseOwner, or assignManually should have been called.  Those will all
   * trigger specific behavior.  We also allow a Ruleset to just specify group and / or user.
   */
  private void checkCurrentAssignment() {
    Key groupID = _assignable.getAssignedGroupID();
    Key userID = _assignable.getAssignedUserID();
    Key queueID = _assignable.getAssignedQueueID();
    
    // Default results of failure
    assigned = false;
    
    // A group is required for a user or queue. The item itself is cleared, not just the local
    // copy, so the next ruleset sees the correction.
    if (groupID == null && userID != null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Group not specified, but requesting assignment to User (id:" + userID.getValue() + ") - ignoring user specification");
      userID = null;
      _assignable.setAssignedUserID(userID);
    }
      
    if (groupID == null && queueID != null) { 
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: Group not specified, but requesting assignment to Queue (id:" + queueID.getValue()+ ") - ignoring queue specification");
      queueID = null;
      _assignable.setAssignedQueueID(queueID);
    }

    // A user wins over a queue. Example: group G, user U and queue Q gives ASSIGN_VERBATIM to G
    // and U, with the queue cleared.
    if (userID != null && queueID != null) {
      PLLoggerCategory.ASSIGNMENT.warn("Assignment: User specified (id: " + userID.getValue() + "), but requesting assignment to Queue (id:" + queueID.getValue() + ") - ignoring queue specification");
      queueID = null;
      _assignable.setAssignedQueueID(queueID);
    }

    // A group alone is not a complete assignment; the loop goes on to that group's ruleset.
    if ((userID != null || queueID != null) && groupID != null) {
      _assignable.setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
      setResponseAssignment(AssignmentCommand.ASSIGN_VERBATIM, groupID, userID, queueID);
      assigned = true;   // User or Queue, and Group return true
    } 
  }
  
  /**
   * A notification to say the specified rules are not doing the work.
   */ 
  private void logInterimAssignment(Assignable item) {
    // Logs only once a group has been chosen.
    if (item.getAssignedGroupID() == null)
      return;

    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled())
      PLLoggerCategory.ASSIGNMENT.debug("Assignment: Item [" + item.getDisplayName() + "] assigned to group [" + item.getAssignedGroup().getDisplayName() + "]");
  }
}
