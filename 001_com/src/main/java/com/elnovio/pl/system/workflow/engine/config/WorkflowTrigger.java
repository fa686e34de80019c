/*
 * Defines a workflow branch taken when a trigger is invoked by key, where the key is derived from
 * the branch id. A trigger is available only when its permission expression is true and every
 * availability check added through addChild passes. isAvailable answers with a boolean, while
 * checkAvailable throws an exception naming the reason. verify runs the branch checks first, then
 * the trigger's own checks.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

import gw.lang.parser.ScriptabilityModifiers;

import java.util.ArrayList;
import java.util.List;

public class WorkflowTrigger extends WorkflowBranch implements ParentNode {

  /**
   * Set through setPerm; it stays null when no permission was configured.
   */
  private GosuExpression _permission;
  private List<WorkflowTriggerAvailable> _availabilityChecks = new ArrayList<WorkflowTriggerAvailable>();

  public WorkflowTrigger() {
  }

  public WorkflowTrigger( String id ) {
    super( id );
  }

  /**
   * Derives the key from the id on each call; verify reports the trigger when this returns null.
   */
  public WorkflowTriggerKey getKey() {
    return WorkflowTriggerKey.getTypeKey( getId() );
  }

  /**
   * Availability checks are kept here and linked back to this trigger; all other children go to
   * WorkflowBranch.
   */
  public void addChild( Object obj ) {
    if ( obj instanceof WorkflowTriggerAvailable ) {
      _availabilityChecks.add( ( WorkflowTriggerAvailable ) obj );
      ( ( WorkflowTriggerAvailable ) obj ).setTrigger( this );
    }
    else {
      super.addChild( obj );
    }
  }

  /**
   * Checks the permission first, then each availability check in order, stopping at the first one
   * that fails.
   */
  public boolean isAvailable( WorkflowScriptContext scriptContext ) {
    if ( !expressionIsTrue( scriptContext, _permission ) ) {
      return false;
    }
    for ( WorkflowTriggerAvailable available : _availabilityChecks ) {
      if ( !available.isAvailable( scriptContext ) ) {
        return false;
      }
    }

    return true;
  }

  /**
   * A failed permission check throws InsufficientPermissionException; a failed availability check
   * throws IllegalStateException quoting that check's expression text.
   */
  public void checkAvailable( WorkflowScriptContext scriptContext ) throws IllegalStateException {
    if ( !expressionIsTrue( scriptContext, _permission ) ) {
      throw new InsufficientPermissionException( "Workflow error: user does not have permission to invoke trigger \""
          + getId() + "\"" );
    }

    for ( WorkflowTriggerAvailable available : _availabilityChecks ) {
      if ( !available.isAvailable( scriptContext ) ) {
        throw new IllegalStateException( "Workflow error: Trigger \""
            + getId() + "\" is unavailable (expected " + available.getTest().getExpressionString() + ")" );
      }
    }
  }

  public GosuExpression getPermission() {
    return _permission;
  }

  public void setPerm( String permission ) {
    _permission = new GosuExpression( permission, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW );
  }

  public void verify( WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext, WorkflowProcess process ) {
    super.verify( errorContext, scriptContext, process );

    // A null key means the id does not map to a trigger key.
    if ( getKey() == null ) {
      errorContext.addError( this, PLDisplayKeys.Java_Workflow_Trigger_Invalid.localize( getId() ) );
    }

    checkCondition( this, scriptContext, _permission, errorContext,
        PLDisplayKeys.Java_WorkflowScript_Exppression_ElementName_TriggerPermission );

    for ( WorkflowTriggerAvailable available : _availabilityChecks ) {
      available.verify( errorContext, scriptContext, process );
    }
  }

  /**
   * Returns the live internal list.
   */
  public List getAvailabilityChecks() {
    return _availabilityChecks;
  }
}
