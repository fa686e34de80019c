package com.elnovio.pl.web.action;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.RenderStepDestinationCache;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.io.Serializable;

public abstract class AbstractActionListener implements Serializable, ActionListener
{

  /**
   * Runs the action, recording the event and its source for the duration of the call.
   */
  public final void action( SymbolProviderElement eventSource, WidgetEvent event ) {
    // Only the outermost call sets and clears the event source, so a nested action() keeps the
    // original source visible until the outer call ends.
    boolean eventSourceIsNull = _eventSource.get() == null;
    try {
      _event.set( event );
      // don't overwrite if someone called action when the action was already set
      if( eventSourceIsNull ) {
        _eventSource.set( eventSource );
      }
      onAction( eventSource, event );
    } finally {
      // reset the event and the event source
      _event.set( null );
      if( eventSourceIsNull ) {
        _eventSource.set( null );
      }
    }
  }

  public boolean isImmediate()
  {
    return false;
  }


  protected abstract void onAction( SymbolProviderElement eventSource, WidgetEvent event );

  /**
   * Destinations are cached in the render step destination cache.
   */
  public final Destination getDestination( SymbolProviderElement eventSource )
  {
    return getDestinationCache().getCachedDestination( eventSource, this, GET_DESTINATION_BLOCK );
  }

  protected Destination innerGetDestination( SymbolProviderElement eventSource  )
  {
    return null;
  }

  /**
   * One shared lambda: the cache calls it back with the listener it was given, so each listener's
   * own innerGetDestination runs.
   */
  private static final RenderStepDestinationCache.GetDestinationBlock GET_DESTINATION_BLOCK = ( element, listener ) -> listener.innerGetDestination( element );

  public boolean isPermitted( SymbolProviderElement eventSource )
  {
    Destination dest = getDestination( eventSource );
    // No destination counts as permitted.
    return dest == null || dest.canVisit();
  }

  /**
   * Returns the source of the action currently being executed, or null if there is none.
   */
  public static SymbolProviderElement getCurrentEventSource()
  {
    return _eventSource.get();
  }

  public static WidgetEvent getCurrentEvent()
  {
    return _event.get();
  }

  protected RenderStepDestinationCache getDestinationCache() {
    // The cache is taken from the web controller's current request info.
    return PLDependencies.getWebController().getRequestInfo().getRenderStepDestinationCache();
  }
}
