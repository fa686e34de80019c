/*
 * Measures how long a request's lifecycle took and writes one log line with the elapsed time, the
 * main frame's locations and the sources of the queued widget events. start() records the start
 * time and log() must be called on the same instance at the end. All formatting work is skipped
 * when the category is not enabled at info level.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.google.common.base.Joiner;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Logs info about a web request.
 */
public class RequestLogger {
  private final Logger LOG_CATEGORY = PLLoggerCategory.UI_REQUEST;

  private final long _startTimeInNanos;

  private RequestLogger() {
    // Captured once at creation; log() subtracts it from the current nanoTime, so log() can be
    // called more than once and each call reports time since start().
    _startTimeInNanos = System.nanoTime();
  }

  public static RequestLogger start() {
    return new RequestLogger();
  }

  public void log(WebRequestInfo requestInfo) {
    if (LOG_CATEGORY.isInfoEnabled()) {
      StringBuilder eventSources = new StringBuilder();
      boolean first = true;
      // Sources are joined with single spaces and no trailing space; two events with sources A and
      // B give "A B".
      for (WidgetEvent event : requestInfo.getQueuedEvents()) {
        if (!first) {
          eventSources.append(' ');
        }
        eventSources.append(event.getWidgetSource().toString());
        first = false;
      }
      LocationStack frame = null;
      // Without a navigator the location is logged as "no frame"; otherwise the main frame's
      // locations are joined with '/'.
      if (PLDependencies.getNavigator() != null) {
        frame = PLDependencies.getNavigator().getFrame(FrameId.MAIN);
      }
      LOG_CATEGORY.debug(PLLoggingMarker.WEB_REQUEST,
                         "runLifecycleSteps {}",
                         LogMessageParams.create()
                             .put(ElapsedTime.of((System.nanoTime() - _startTimeInNanos), TimeUnit.NANOSECONDS))
                             .put("location", frame == null ? "no frame" : Joiner.on('/').join(frame))
                             .put("source", eventSources.toString()));
    }
  }
}
