/*
 * Turns each log record into a profiler frame tagged LogUpgradeInfo that holds the message as its
 * LOG property. The frame is pushed and popped at once, so the message shows up at that point in
 * the profiler timeline.
 */
package com.elnovio.pl.system.database.schema;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.logging.LogAppender;
import gw.logging.LogRecord;

public class UpgradeProfilerLogAppender implements LogAppender
{
  public static final ProfilerTag LOG_PROFILER_TAG = new ProfilerTag("LogUpgradeInfo");
  public static final String LOG_PROPERTY = "LOG";

  @Override
  public void append(LogRecord record)
  {
    ProfilerFrame profilerFrame = Profiler.push(LOG_PROFILER_TAG);
    try
    {
      profilerFrame.setPropertyValue(LOG_PROPERTY, record.getMessage());
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }
  }
}
