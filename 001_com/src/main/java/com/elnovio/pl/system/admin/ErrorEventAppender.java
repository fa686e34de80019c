/*
 * Log4j file appender that keeps recent events below ERROR in a per-thread buffer and writes them
 * to the file only when that thread logs at ERROR or above. doAppend finds or creates the thread's
 * status by thread name. Under that status's lock, it then either buffers the event or dumps the
 * buffer around the error between two INFO marker lines. The map of thread statuses is shared with
 * a reaper thread that each constructor starts through init.
 */
package com.elnovio.pl.system.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class ErrorEventAppender extends FileAppender
{
  /**
   * Keyed by thread name and guarded by synchronizing on the map itself, which the reaper also
   * receives.
   */
  private Map _threadToThreadLogStatus = new HashMap();

  /**
   * Per-thread buffer cap: once a thread has 100 buffered events, each new one evicts the oldest.
   */
  private static final int MAX_EVENT_LIST_SIZE = 100;

  private Logger _logger = LogManager.getLogger(this.getClass());
  private ThreadLogStatusReaper _reaper;

  public ErrorEventAppender()
  {
    super();
    init();
  }

  public ErrorEventAppender(Layout layout, String fileName, boolean append, boolean bufferedIO, int bufferSize)
  throws IOException
  {
    super(layout, fileName, append, bufferedIO, bufferSize);
    init();
  }

  public ErrorEventAppender(Layout layout, String fileName, boolean append) throws IOException
  {
    super(layout, fileName, append);
    init();
  }

  public ErrorEventAppender(Layout layout, String fileName) throws IOException
  {
    super(layout, fileName);
    init();
  }

  private void init()
  {
    _reaper = new ThreadLogStatusReaper(_threadToThreadLogStatus);
    _reaper.start();
  }

  @Override
  public synchronized void doAppend(LoggingEvent event)
  {
    // closed and name come from the log4j appender base class; a closed appender reports through
    // LogLog and drops the event.
    if(closed)
    {
      LogLog.error("Attempted to append to closed appender named ["+ name+"].");
      return;
    }

    ThreadLogStatus threadStatus = getThreadStatus(event);

    synchronized(threadStatus)
    {
      processEvent(event, threadStatus);
    }
  }

  private ThreadLogStatus getThreadStatus(LoggingEvent event)
  {
    ThreadLogStatus threadStatus;
    synchronized(_threadToThreadLogStatus)
    {
      threadStatus = (ThreadLogStatus) _threadToThreadLogStatus.get(event.getThreadName());
      if (threadStatus == null)
      {
        threadStatus = new ThreadLogStatus();
        _threadToThreadLogStatus.put(event.getThreadName(), threadStatus);
      }
    }
    return threadStatus;
  }

  private void processEvent(LoggingEvent event, ThreadLogStatus threadStatus)
  {
    // Events below ERROR only go into the buffer; nothing is written for them until an error on
    // the same thread.
    if(event.getLevel().isGreaterOrEqual(Priority.ERROR))
    {
      processErrorEvent(event, threadStatus);
    }
    else
    {
      appendEvent(event, threadStatus);
    }
  }

  private synchronized void processErrorEvent(LoggingEvent event, ThreadLogStatus threadStatus)
  {
    if(isDelimitingEvent(event))
    {
      LoggingEvent delimitBegin = new LoggingEvent(this.getClass().getName(), _logger, Priority.INFO,
        ">>>>> Error Log Event detected. Beginning dump of thread events <<<<<", null);
      append(delimitBegin);
      dumpEventsForThread(threadStatus._eventList);
      // The buffer is emptied after the dump so the same events are not written again on the next
      // error.
      threadStatus._eventList.clear();
      append(event);
      LoggingEvent delimitEnd = new LoggingEvent(this.getClass().getName(), _logger, Priority.INFO,
        ">>>>> End of Error Log Event dump <<<<<", null);
      append(delimitEnd);
    }
    else
    {
      appendEvent(event, threadStatus);
    }
  }

  private boolean isDelimitingEvent(LoggingEvent event)
  {
    return true;
  }

  private void dumpEventsForThread(List eventList)
  {
    Iterator iterator = eventList.iterator();
    while(iterator.hasNext())
    {
      LoggingEvent eventToAppend = (LoggingEvent) iterator.next();
      append(eventToAppend);
    }
  }

  private void appendEvent(LoggingEvent event, ThreadLogStatus threadStatus)
  {
    // size > 99 means the list is full: with 100 entries, index 0 is removed, leaving 99, and the
    // new event makes 100 again.
    if(threadStatus._eventList.size() > (MAX_EVENT_LIST_SIZE - 1))
    {
      threadStatus._eventList.remove(0);
    }
    threadStatus._eventList.add(event);
    threadStatus._lastLogEvent = event.timeStamp;
  }

  static class ThreadLogStatus
  {
    long _lastLogEvent;
    List _eventList = new ArrayList();
  }

}
