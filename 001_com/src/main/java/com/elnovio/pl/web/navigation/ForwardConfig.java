/*
 * Configures a Forward with an action listener and an onBeforeForward statement. The action is
 * either built from an expression string or given directly. Verification rejects a config that has
 * both an action and ForwardCondition children.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;

public class ForwardConfig extends LocationConfig {

  private ActionListener _action;
  /**
   * This is created in the constructor, so it is never null; getOnBeforeForward returns its
   * current call, which may be null.
   */
  private NoArgStatement _onBeforeForward;


  public ForwardConfig() {
    _onBeforeForward = new NoArgStatement( this, "onBeforeForward" );
  }


  public void setAction( String action ) {
    // The PCF class map builds the listener from the expression string, and it is reported under
    // the attribute name "action".
    _action = PLDependencies.getPCFClassMap().buildActionListener( this, action, "action" );
  }

  public void setAction( ActionListener action ) {
    _action = action;
  }

  public void setOnBeforeForward( String onBeforeForward ) {
    _onBeforeForward.set( onBeforeForward );
  }

  public ActionListener getAction() {
    return _action;
  }

  BaseMethodCall getOnBeforeForward() {
    return _onBeforeForward.get();
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context ) {
    super.onVerifyWithTypesPopulated( context );

    // An action and ForwardConditions are mutually exclusive, so this check keeps Forward from
    // having two competing forward paths.
    if ( getAction() != null && !getChildren( ForwardConditionElementConfig.class ).isEmpty() ) {
      context.addError( this, "is not allowed to define both an \"action\" and ForwardConditions", null );
    }
  }
  public CharSequence getDestinationSuperClassName() {
     return "pcf.api.TargetableDestination";
   }

}
