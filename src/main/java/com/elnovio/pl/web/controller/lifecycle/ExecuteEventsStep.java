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
 * Web lifecycle step that processes all enqueued widget events (onClick, onChange etc).
 */
public class ExecuteEventsStep extends WebLifecycleStep {

  public void execute(WebRequestInfo requestInfo) throws Throwable {
    WidgetEvent[] queuedEvents = requestInfo.getQueuedEvents();

    // An exception from a handler leaves this loop, so later queued events in the same request are
    // not run.
    for (WidgetEvent event : queuedEvents) {
      Widget widget = event.getWidgetSource();
      if (PLLoggerCategory.USER.isDebugEnabled()) PLLoggerCategory.USER.debug("Event " + event + " for source " + widget);
      // Events can outlive their widget within one request, so a removed widget's event is dropped
      // rather than dispatched.
      if (widget.isLeaveCalled()) {  // widget has been removed.
        // skip processing of the widget event
        if (PLLoggerCategory.USER.isDebugEnabled()) {
          PLLoggerCategory.USER.debug("Event " + event + " for source " + widget + " has been skipped because the widget has been removed");
        }
      } else {
        ProfilerFrame executeEventsFrame = Profiler.push(ProfilerTag.EXECUTE_EVENTS_STEP_TAG);
        try {
          FrameId frame = widget.getLocation().getWindow(); // get fresh value just in case
          // The current window is switched before dispatch so the handler runs in the window that
          // owns the widget.
          if (!frame.equals(requestInfo.getCurrentWindow())) { // context has changed
            requestInfo.setCurrentWindow(frame);
          }
          widget.widgetEvent(event);
          TraceEventsInfo.processWidget(widget.getClass().getSimpleName(), widget.toString());
        } finally {
          // Popping in finally keeps the profiler stack balanced when a handler throws.
          Profiler.pop(executeEventsFrame);
        }
      }
    }
  }

}
