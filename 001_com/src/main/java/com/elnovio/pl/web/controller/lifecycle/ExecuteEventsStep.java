/*
 * Runs the request's queued widget events in queue order. For each event it switches the current
 * window to the window of the source widget's location, fires the event on that widget and records
 * a trace entry, all inside its own profiler frame.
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

public class ExecuteEventsStep extends WebLifecycleStep
{
  public void execute(WebRequestInfo requestInfo)
          throws Throwable
  {
    WidgetEvent[] eventList = requestInfo.getQueuedEvents();
    for (int i = 0; i < eventList.length; i++)
    {
      WidgetEvent wEvent = eventList[i];
      if (PLLoggerCategory.USER.isDebugEnabled())
        PLLoggerCategory.USER.debug("Event " + wEvent.getWidgetSource()); //NON-NLS

      Widget targetWidget = wEvent.getWidgetSource();
      ProfilerFrame profEventsFrame = Profiler.push(ProfilerTag.EXECUTE_EVENTS_STEP_TAG); //NON-NLS
      try
      {
        FrameId frame = targetWidget.getLocation().getWindow();
        // Because the window is switched per event, one request can run events from different
        // windows, each with its own window current.
        if (!frame.equals(requestInfo.getCurrentWindow()))
        {
          requestInfo.setCurrentWindow(frame);
        }
        targetWidget.widgetEvent(wEvent);
        TraceEventsInfo.processWidget(requestInfo.getFrame().toString(), targetWidget.getClass().getSimpleName(), targetWidget.toString());
      }
      finally
      {
        // Popped in finally so a failing event still closes its frame; the exception still leaves
        // the loop, and later events do not run.
        Profiler.pop(profEventsFrame);
      }
    }
  }
}
