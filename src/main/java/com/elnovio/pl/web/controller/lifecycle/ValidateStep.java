/*
 * Validation pass over the request: the navigator's tab bar is validated first, when there is one,
 * then every widget that each active location exposes. Each validate call gets null.
 * validateLocation works out whether a location is the top of its window's frame stack, and the
 * shared iterator in WebLifecycleStep uses that to pick which widgets to visit. It is static and
 * package-visible, so a single location can be validated without running the whole step.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

public class ValidateStep extends WebLifecycleStep
{

  public void execute( WebRequestInfo info )
  {
    Navigator navigator = info.getSession().getNavigator( info );

    // Validate the TabBar.  See note in UpdateModelStep.
    if( navigator.getTabBar() != null )
    {
      navigator.getTabBar().validate( null );
    }

    // For all active locations...
    Iterator activeLocations = iterateActiveLocations( info );
    while( activeLocations.hasNext() )
    {
      Location location = (Location)activeLocations.next();
      validateLocation( navigator, location );
    }
  }

  static void validateLocation( Navigator navigator, Location location )
  {
    // Validate the widgets in this Location...
    LocationStack currentStack = navigator.getFrame( location.getWindow() );
    // True only when the location is the last entry in its window's stack. For example, in a stack
    // of size 3 only index 2 counts as top; a location below it gets the narrower widget set that
    // leaves out screens.
    boolean top = currentStack.indexOf( location ) == currentStack.size() - 1;
    for( Iterator it = iterateTopWidgetsInLocation( location, top ); it.hasNext(); )
    {
      Widget widget = (Widget)it.next();
      widget.validate( null );
    }
  }

}
