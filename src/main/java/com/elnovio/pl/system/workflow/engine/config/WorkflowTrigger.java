/*
 * Models a workflow branch taken when a trigger is invoked, identified by a WorkflowTriggerKey
 * typekey looked up from its id. It is gated by a permission expression and by availability checks
 * added as child elements. isAvailable reports the gates as a boolean, while checkAvailable throws
 * at the first gate that fails; both test the permission first. verify adds key, permission and
 * availability checks to the base branch verification.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.expression.GosuExpression;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

import typekey.WorkflowTriggerKey;

public class WorkflowTrigger extends WorkflowBranch implements ParentNode {
  private GosuExpression _permission;
  private List<WorkflowTriggerAvailable> _availabilityChecks = new ArrayList<WorkflowTriggerAvailable>();

  public WorkflowTrigger() {
  }

  public WorkflowTrigger(String id) {
    super(id);
  }

  public WorkflowTriggerKey getKey() {
    // Looks the typekey up by the branch id; verify reports an error when this returns null.
    return WorkflowTriggerKey.getTypeKey(getId());
  }

  public void addChild(Object obj) {
    // Availability children are kept here with a back-reference to this trigger; every other child
    // goes to WorkflowBranch's handling.
    if(obj instanceof WorkflowTriggerAvailable) {
      _availabilityChecks.add((WorkflowTriggerAvailable) obj);
      ((WorkflowTriggerAvailable) obj).setTrigger(this);
    } else {
      //Add WorkflowBranch child with super method
      super.addChild(obj);
    }
  }

  /**
   * Applies the same gates in the same order as checkAvailable and stops at the first false, so
   * later checks are not evaluated.
   */
  public boolean isAvailable(WorkflowScriptContext context) {
    // Test permissions
    if (!expressionIsTrue(context, _permission)) {
      return false;
    }

    // Check all trigger availabilities
    for(WorkflowTriggerAvailable available: _availabilityChecks) {
      if(!available.isAvailable(context)){
        return false;
      }
    }

    return true;
  }

  public void checkAvailable(WorkflowScriptContext context) throws IllegalStateException {
    // Test permissions
    if (!expressionIsTrue(context, _permission)) {
      // A permission failure throws a different exception type from the IllegalStateException
      // thrown for a failed availability check.
      throw new InsufficientPermissionException("Workflow error: user does not have permission to invoke trigger \"" + getId() + "\"");
    }

    // Check all trigger availabilities
    for(WorkflowTriggerAvailable available: _availabilityChecks) {
      if(!available.isAvailable(context)){
        // The message quotes the failing check's expression string.
        throw new IllegalStateException("Workflow error: Trigger \"" + getId() + "\" is unavailable (expected " + available.getTest().getExpressionString() + ")");

      }
    }
  }

  public GosuExpression getPermission() {
    return _permission;
  }

  public void setPerm(String permission) {
    // Each call replaces the previous permission expression.
    _permission = new GosuExpression(permission);
  }

  public void verify(WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext, WorkflowProcess process) {
    // Base branch errors are recorded first, then the trigger-specific ones.
    super.verify(errorContext, scriptContext, process);

    // Verify TriggerKey 
    if (getKey() == null) {
      errorContext.addError( this, DisplayKey.get("Java.Workflow.Trigger.Invalid", getId()) );
    }
    checkCondition(this, scriptContext, _permission, errorContext, new com.elnovio.pl.system.locale.DisplayKey("Java.WorkflowScript.Exppression.ElementName.TriggerPermission"));

    // Verify the availability checks
    for(WorkflowTriggerAvailable available: _availabilityChecks) {
      available.verify(errorContext, scriptContext, process);
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  public List getAvailabilityChecks() {
    return _availabilityChecks;
  }

}
