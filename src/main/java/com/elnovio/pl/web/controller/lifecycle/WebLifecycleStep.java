/*
 * Base for request lifecycle steps. Each instance takes an ordinal from a static counter when it
 * is constructed, and equality, hashing and ordering all rest on that ordinal alone, so steps
 * compare by the order in which they were created. Static helpers return the active locations of
 * the request's navigator and the widgets of a location to visit, with that set narrowed when the
 * location is not on top.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.screen.ScreenRefWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.wizard.IWizardStepSet;
import com.elnovio.pl.web.widget.Widget;

import org.apache.commons.collections.IteratorUtils;

import java.util.Iterator;

public abstract class WebLifecycleStep implements Comparable<WebLifecycleStep>
{
  private final int _ordinal;

  /**
   * A single counter shared by all subclasses. The first step built gets 0, the next 1, and so on.
   * Two instances of the same subclass therefore get different ordinals and are not equal.
   */
  private static int NEXT_ORDINAL = 0;

  public WebLifecycleStep()
  {
    _ordinal = NEXT_ORDINAL++;
  }

  public abstract void execute( WebRequestInfo context ) throws Throwable;

  public static Iterator iterateActiveLocations( WebRequestInfo info )
  {
    Navigator navigator = info.getSession().getNavigator( info );
    return navigator.iterateActiveLocations();
  }

  public static Iterator iterateTopWidgetsInLocation( Location location, boolean top )
  {
    // A location without a screen yields no widgets at all, whatever the value of top.
    if( location.getScreen() != null )
    {
      if( top )
      {
        return location.iterateChildren( PCFElementByClassCriteria.WIDGET );
      }

      return location.iterateChildren( _notScreenCriterion );
    }

    return IteratorUtils.EMPTY_ITERATOR;
  }

  // Matches widgets, excluding screen widgets, screen ref widgets and
  // wizard step sets.  Used for locations that are not on top of their stack.
  private static final PCFElementFindCriteria _notScreenCriterion =
          pcfElement ->
                  (pcfElement instanceof Widget) &&
                  !(pcfElement instanceof ScreenWidget) &&
                  !(pcfElement instanceof IWizardStepSet) &&
                  !(pcfElement instanceof ScreenRefWidget);

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( !(o instanceof WebLifecycleStep) )
    {
      return false;
    }

    WebLifecycleStep that = (WebLifecycleStep)o;

    // Only the ordinal is compared. The concrete class plays no part beyond both objects being
    // lifecycle steps.
    return _ordinal == that._ordinal ;
  }

  @Override
  public int hashCode()
  {
    return _ordinal;
  }

  @Override
  public int compareTo( WebLifecycleStep o )
  {
    // Integer.compare avoids the overflow that subtracting ordinals could cause. Ordinals 2 and 5
    // give a negative result, so step 2 is earlier.
    return Integer.compare(_ordinal, o._ordinal);
  }

  public boolean earlier( WebLifecycleStep step )
  {
    return this.compareTo(step) < 0;
  }
  /**
   * The inclusive variants also hold when both steps have the same ordinal, which under equals
   * means they are the same step.
   */
  public boolean earlierInclusive( WebLifecycleStep step )
  {
    return this.compareTo(step) <= 0;
  }
  public boolean later( WebLifecycleStep step )
  {
    return this.compareTo(step) > 0;
  }
  public boolean laterInclusive( WebLifecycleStep step )
  {
    return this.compareTo(step) >= 0;
  }
}
