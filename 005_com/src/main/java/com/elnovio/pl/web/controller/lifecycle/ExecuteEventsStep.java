/*
 * Runs the request's queued widget events in order, handing each to its source widget's
 * widgetEvent method. Events whose widget has had leave called are skipped. Before each dispatch
 * the current window switches to the widget's window, each dispatch is timed in its own profiler
 * frame, and user preferences are flushed once after the loop.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

/**
 * Executes all <code>WidgetEvent</code>s from {@link WebRequestInfo#getQueuedEvents()}.
 *
 */
public class ExecuteEventsStep extends WebLifecycleStep
{
  @Override
  public void execute( WebRequestInfo requestInfo ) throws Throwable
  {
    for ( WidgetEvent event : requestInfo.getQueuedEvents() )
    {
      Widget widget = event.getWidgetSource();
      if ( PLLoggerCategory.USER.isDebugEnabled() )
      {
        PLLoggerCategory.USER.debug( "Event " + event + " for source " + widget );
      }
      if ( widget.isLeaveCalled() )
      {
        if ( PLLoggerCategory.USER.isDebugEnabled() )
        {
          PLLoggerCategory.USER.debug( "Event " + event + " for source " + widget + " has " +
                              "been skipped because the widget has been removed" );
        }
        continue;
      }

      ProfilerFrame executeEventsFrame = Profiler.push( ProfilerTag.EXECUTE_EVENTS_STEP_TAG );
      try
      {
        FrameId frame = widget.getLocation().getWindow();
        // Switches only when the window differs, so consecutive events in one window leave it
        // unchanged.
        if ( !frame.equals( requestInfo.getCurrentWindow() ) )
        {
          requestInfo.setCurrentWindow( frame );
        }

        widget.widgetEvent( event );

        TraceEventsInfo.processWidget( widget.getClass().getSimpleName(), widget.toString() );
      }
      finally
      {
        // Popped in finally so a throwing handler still balances the profiler; the exception then
        // ends the loop and skips the preference flush.
        Profiler.pop( executeEventsFrame );
      }
    }

    // flush user preference updates once all events have run
    requestInfo.getUserPreferences().flush();
  }
}
