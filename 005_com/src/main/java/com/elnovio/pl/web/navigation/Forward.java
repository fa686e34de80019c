/*
 * Acts as a screenless location that immediately sends the user elsewhere. When it is reached,
 * doGoOrPush records whether it was pushed, runs the inherited navigation, then calls
 * performForward with this Forward's drilldown context installed temporarily. After that it pops
 * itself off its window's stack if it is still on top. performForward runs the optional
 * onBeforeForward hook and preRender, then picks the configured action if its destination is
 * visitable, otherwise the first ForwardConditionElement that holds and whose target is visitable.
 * onPostCreate must run before navigation so the conditions are loaded.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;

import gw.pl.util.Assert;

import java.util.List;

public class Forward extends Location
{
  /**
   * Filled in child order by onPostCreate; that order decides which condition wins.
   */
  protected ForwardConditionElement[] _forwardConditions;

  private Location _fromOriginalLocation;

  private boolean _shouldForcePush;

  public Forward( ForwardConfig config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    List<ForwardConditionElement> forwardConditionChildren = getChildren( ForwardConditionElement.class );
    _forwardConditions = forwardConditionChildren.toArray( new ForwardConditionElement[forwardConditionChildren.size()] );
  }

  protected void performForward()
  {
    if( getForwardConfig().getOnBeforeForward() != null )
    {
      getForwardConfig().getOnBeforeForward().invoke( this );
      // Just in case the forward changed the current window we will change it back
      PLDependencies.getWebController().setCurrentWindow( getWindow() );
    }
    // Preload data before evaluating the conditions
    preRender();
    // An action whose destination cannot be visited does not fail; control falls through to the
    // conditions.
    if( getForwardConfig().getAction() != null )
    {
      Destination destination =
        getForwardConfig().getAction().getDestination( this );
      // A null destination needs no permission check
      if( destination == null || destination.canVisit() )
      {
        getForwardConfig().getAction().action( this, null );
        return;
      }
    }
    // Conditions are tried in order, and a true condition whose target cannot be visited is
    // skipped.
    for( ForwardConditionElement condition : _forwardConditions )
    {
      if( condition.isConditionTrue() && //first check to see if the condition is true and if so then
        condition.canVisitForwardedLocation() //can the user visit this new place
        )
      {
        condition.performForward();
        return;
      }
    }
    // Also thrown when there is no action and no condition matches, including when there are no
    // conditions at all.
    throw new InsufficientPermissionException( toString() );
  }

  /**
   * @return The action that will be executed.
   */
  public ActionListener getAction()
  {
    return getForwardConfig().getAction();
  }

  @Override
  public String getTitle()
  {
    return null;
  }

  @Override
  public ScreenWidget getScreen()
  {
    return null;
  }

  public Location getFromOriginalLocation()
  {
    return _fromOriginalLocation;
  }

  public void setFromOriginalLocation( Location fromOriginalLocation )
  {
    Assert.check( !(fromOriginalLocation instanceof Forward) ? null : "Cannot pass a Forward to Forward.setFromOriginalLocation" );

    _fromOriginalLocation = fromOriginalLocation;
  }

  @Override
  public boolean shouldPopBeforeGoingToNextLocation( Destination destination, boolean push )
  {
    return true;
  }  
  
  @Override
  protected void doGoOrPush( Destination destination, boolean push, NavigationStackManager navigatorStack )
  {
    // Remembered so that shouldForcePush reflects how this Forward was reached
    _shouldForcePush = push;
    
    super.doGoOrPush( destination, push, navigatorStack );

    Navigator navigator = PLDependencies.getNavigator();
    DrilldownContext newDrilldownContext = getDrilldownContext();
    DrilldownContext oldDrilldownContext = null;
    // The finally block restores the previous drilldown context even when performForward throws,
    // for example InsufficientPermissionException.
    try
    {
      if( newDrilldownContext != null )
      {
        oldDrilldownContext = navigator.getDrilldownContext();
        navigator.setDrilldownContext( newDrilldownContext );
      }
      performForward();
    }
    finally
    {
      if( newDrilldownContext != null )
      {
        navigator.setDrilldownContext( oldDrilldownContext );
      }
    }

    // Remove a Forward from the stack, and the empty worksheet
    LocationStack stack = navigator.getFrame( getWindow() );
    // Pops only when this Forward is still the top location; if the forward's action put another
    // location on top, nothing is popped. In a workspace window the worksheet is then removed if
    // it is left empty.
    if( stack != null && stack.getTopLocation() == this )
    {
      stack.pop();
      if( getWindow().isInWorkspace() )
      {
        navigator.getWorkspace().removeEmptyWorksheet( getWindow() );
      }
    }
  }

  @Override
  public boolean shouldForcePush()
  {
    return _shouldForcePush;
  }

  @Override
  public boolean forceTargetInSameFrame()
  {
    return true;
  }

  private ForwardConfig getForwardConfig()
  {
    return ( ForwardConfig )getConfig();
  }
}
