/*
 * Represents one branch of a Forward. Forward calls isConditionTrue first, then
 * canVisitForwardedLocation, and only when both hold, performForward, which runs the configured
 * action.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

public class ForwardConditionElement extends SymbolProviderElement<ForwardConditionElementConfig>
{
  public ForwardConditionElement( ForwardConditionElementConfig config )
  {
    super( config );
  }

  public void performForward()
  {
    ActionListener action = getConfig().getAction();
    // With no action the forward does nothing, yet Forward still treats the branch as taken and
    // returns without error.
    if( action != null )
    {
      action.action( this, null );
    }
  }

  public boolean isConditionTrue()
  {
    IMethodHandle condition = getConfig().getCondition();
    if( condition != null )
    {
      // A missing condition or a null result counts as false; a non-Boolean result fails with
      // ClassCastException.
      Boolean result = ( Boolean )condition.invoke( this );
      if( result != null )
      {
        return result;
      }
    }
    return false;
  }

  public boolean canVisitForwardedLocation()
  {
    ActionListener action = getConfig().getAction();
    if( action == null )
    {
      // Without an action there is nothing to check
      return true;
    }
    Destination destination =
      action.getDestination( this );
    // A null destination counts as visitable.
    return destination == null || destination.canVisit();
  }

  public ActionListener getAction()
  {
    return getConfig().getAction();
  }
}
