/*
 * A location that shows no screen and instead forwards on arrival: doGoOrPush does the normal go
 * or push, swaps in this Forward's drilldown context, and calls performForward. performForward
 * runs the optional onBeforeForward callback and the precondition logic. It then runs the
 * configured action if that action's destination can be visited, or else the first forward
 * condition that holds and can visit its location, or else it throws
 * InsufficientPermissionException. The condition array is filled in onPostCreate, so that must run
 * before any forward.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.util.Assert;

import java.util.List;

public class Forward extends Location {

  /**
   * Holds the ForwardConditionElement children in child order; performForward scans it in this
   * order, so an earlier condition wins when several hold.
   */
  protected ForwardConditionElement[] _forwardConditions;
  // Saving the original location that caused the forward for later calculating the breadcrumb location
  private Location _fromOriginalLocation;
  /**
   * Holds the push flag of the latest doGoOrPush and is reported by shouldForcePush; it stays
   * false until the Forward is first navigated to.
   */
  private boolean _shouldForcePush = false;

  public Forward( ForwardConfig config ) {
    super( config );
  }

  protected void onPostCreate( PCFVerificationContext context ) {
    super.onPostCreate( context );
    List<ForwardConditionElement> forwardConditionChildren = getChildren( ForwardConditionElement.class );
    _forwardConditions = forwardConditionChildren.toArray( new ForwardConditionElement[forwardConditionChildren.size()] );
  }

  @SuppressWarnings({"deprecation"})
  protected void performForward() {
    if ( getForwardConfig().getOnBeforeForward() != null ) {
      getForwardConfig().getOnBeforeForward().invoke( this );
      // This runs only when a callback is configured; it sets this Forward's window as the
      // controller's current window before the precondition and action steps.
      PLDependencies.getWebController().setCurrentWindow( getWindow() );
    }
    // This is called with a null render context because nothing is rendered here.
    preRender( null );          // Performing precond logic
    if ( getForwardConfig().getAction() != null ) {
      // Checking if the targeted locations can be visited first
      Destination destination = getForwardConfig().getAction().getDestination( this );
      // A null destination runs the action with no check. An unvisitable destination skips the
      // action and falls through to the conditions, so with no conditions the method ends in the
      // exception below.
      if ( destination == null || destination.canVisit() ) {
        getForwardConfig().getAction().action( this, null );
        return;
      }
    }
    for ( ForwardConditionElement condition : _forwardConditions ) {
      if ( condition.isConditionTrue() && condition.canVisitForwardedLocation() ) {
        condition.performForward();
        return;
      }
    }
    // This is reached when neither the action nor any condition was used, for example when there
    // is no action and no conditions.
    throw new InsufficientPermissionException( this.toString() );
  }

  public ActionListener getAction() {
    return getForwardConfig().getAction();
  }

  public String getTitle() {
    // A Forward has no title of its own
    return null;
  }

  public ScreenWidget getScreen() {
    return null;
  }

  public Location getFromOriginalLocation() {
    return _fromOriginalLocation;
  }

  public void setFromOriginalLocation( Location fromOriginalLocation ) {
    // Assert.check passes on a null message, so any non-Forward, including null, is accepted and
    // only a Forward argument fails.
    Assert.check( !(fromOriginalLocation instanceof Forward) ? null
                  : "Cannot pass a Forward to Forward.setFromOriginalLocation" );
    _fromOriginalLocation = fromOriginalLocation;
  }

  protected boolean shouldPopBeforeGoingToNextLocation( Destination destination, boolean push ) {
    return true;
  }

  protected void doGoOrPush( Destination destination, boolean push, NavigationStackManager navigatorStack ) {
    // This is recorded before the superclass call, so shouldForcePush reports this push flag from
    // then on.
    _shouldForcePush = push;

    super.doGoOrPush( destination, push, navigatorStack );

    Navigator navigator = PLDependencies.getNavigator();
    DrilldownContext newDrilldownContext = getDrilldownContext();
    DrilldownContext oldDrilldownContext = null;
    // The finally block restores the previous drilldown context even when performForward throws,
    // and it does so only when this Forward supplied its own context.
    try {
      if ( newDrilldownContext != null ) {
        oldDrilldownContext = navigator.getDrilldownContext();
        navigator.setDrilldownContext( newDrilldownContext );
      }
      performForward();
    } finally {
      if ( newDrilldownContext != null ) {
        navigator.setDrilldownContext( oldDrilldownContext );
      }
    }

    // The forward may not have left its own frame (for example when its onBeforeForward
    // callback changed the navigation state), so pop this Forward off the top of its
    // frame if it is still there
    LocationStack stack = navigator.getFrame( getWindow() );
    if ( stack != null && stack.getTopLocation() == this ) {
      stack.pop();
      // Popping may leave a workspace worksheet empty, so this removes that worksheet as well.
      if ( getWindow().isInWorkspace() ) {
        navigator.getWorkspace().removeEmptyWorksheet( getWindow() );
      }
    }
  }

  public boolean shouldForcePush() {
    return _shouldForcePush;
  }

  public boolean forceTargetInSameFrame() {
    return true;
  }

  private ForwardConfig getForwardConfig() {
    return (ForwardConfig) getCompiledElement();
  }
}
