package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

/**
 * Pushes submitted values into the model of the tab bar and of every active location's widgets,
 * then skips ahead to rendering if any submitted value was rejected.
 */
public class UpdateModelStep extends WebLifecycleStep
{
  public static final String POST_ON_CHANGE_TRIGGER = "pocTrigger";

  @Override
  public void execute( WebRequestInfo info )
  {
    Navigator navigator = info.getSession().getNavigator( info );

    // Update the model of the TabBar.  This is not the same as a Location.  However,
    // we handle it here for convenience with the responsibility that the TabBar not
    // do anything here that would require Location machinery (modal stack etc.)
    if( navigator.getTabBar() != null )
    {
      navigator.getTabBar().updateModel( null );
    }

    // Handle postOnChange being triggered on a widget via the post on change
    // hidden field...
    ValueWidget.PostOnChangeHelper postOnChangeHelper = ValueWidget.PostOnChangeHelper.forTriggerId( info.getRequestWrapper().getParameterValue( POST_ON_CHANGE_TRIGGER ) );

    // For all active locations...
    Iterator activeLocations = iterateActiveLocations( info );
    while( activeLocations.hasNext() )
    {
      Location location = (Location)activeLocations.next();
      updateModelForLocation( navigator, location, postOnChangeHelper );
    }

    // Runs only after every active location has been visited, so checkForPocWidget has already
    // seen every widget of this request.
    postOnChangeHelper.updatePocTriggerModel();

    // If there are messages indicating that the client submitted an invalid
    // value, drop straight to the RenderStep...
    if( info.getSession().getNavigator( info ).getTopLocation().getWebMessageContext().hasMessages( WebMessage.Severity.REQUEST_VALIDATION_ERROR ) )
    {
      // Only the top location's messages are checked; when one is a request validation error, the
      // steps before RenderStep are skipped.
      LifecycleRequestHandler.skipBefore( RenderStep.class );
    }
  }

  private static void updateModelForLocation( Navigator navigator,
                                              Location location,
                                              final ValueWidget.PostOnChangeHelper postOnChangeHelper )
  {
    // Update the model of the widgets for this Location...
    location.setModelUpdated( true );
    LocationStack currentStack = navigator.getFrame( location.getWindow() );
    // A location counts as top only when it is last in its window's stack; lower locations skip
    // screen widgets, screen refs and wizard step sets.
    boolean top = currentStack.indexOf( location ) == currentStack.size() - 1;
    for( Iterator it = iterateTopWidgetsInLocation( location, top ); it.hasNext(); )
    {
      Widget widget = (Widget)it.next();
      // The helper is null when reached through the two-argument overload, so no trigger widget is
      // looked for then.
      if( postOnChangeHelper != null )
      {
        postOnChangeHelper.checkForPocWidget( widget );
      }
      widget.updateModel( null );
    }
  }

  /**
   * Updates one location's widgets without any post-on-change trigger handling.
   */
  static void updateModelForLocation( Navigator navigator, Location location )
  {
    updateModelForLocation( navigator, location, null );
  }

}
