package com.elnovio.pl.system.management.notification;

import com.elnovio.util.ArgCheck;

import java.util.ArrayList;

/**
 * Sends once threshold events fall within the time period, then starts counting afresh.
 */
public class TimeAndThresholdJMXNotificationHandler extends AbstractJMXNotificationHandler {

  private NotificationClock _clock;

  private SlidingWindow _window;

  private int _timeRange;

  /** Creates a new time and threshold notification controller */
  public TimeAndThresholdJMXNotificationHandler(
      JMXNotificationEventMetadata.Data eventData,
                                           NotificationClock clock) {
    super(eventData);
    ArgCheck.nonNull(eventData.getTimePeriod(), "eventKey time period");
    ArgCheck.nonNull(eventData.getOccurenceThreshold(), "eventKey occurence threshold");
    // Zero is accepted for both values; negatives are rejected.
    ArgCheck.greaterThan(eventData.getTimePeriod().intValue(), -1, "eventKey time period");
    ArgCheck.greaterThan(eventData.getOccurenceThreshold().intValue(), -1, "eventKey occurence threshold");
    _clock = clock;
    _timeRange = eventData.getTimePeriod();
    _window = new SlidingWindow(eventData.getOccurenceThreshold());
  }


  /**
   * Example with threshold 3 and period 1000: events at 0, 400 and 999 span 1000, so a
   * notification is sent. Events at 0, 400 and 1000 span 1001 and send nothing. A further event at
   * 1100 drops 0, spans 701 and sends.
   */
  protected boolean shouldSendNotification() {

    _window.addEvent();
    if (_window.isFull() && _window.getRange() <= _timeRange) {
      //empty the window after sending a notification
      _window.clear();
      return true;
    } else {
      return false;
    }

  }

  /**
   * Fixed size rolling window of last occurences
   */
  private class SlidingWindow {

    /**
     * Event times in call order, oldest at index 0.
     */
    ArrayList _window;
    int _threshold;

    public SlidingWindow(int occurenceThreshold) {
      _window = new ArrayList(occurenceThreshold);
      _threshold = occurenceThreshold;
    }

    /**
     * Empties the window
     */
    public void clear() {
      _window.clear();
    }

    /**
     * Adds an event to the window, forgetting the oldest event
     * if necessary.
     */
    public void addEvent() {
      if (!_window.isEmpty() && _window.size() >= _threshold) {
        _window.remove(0);
      }
      // getRange assumes clock times do not decrease between calls.
      _window.add(new Long(_clock.getTimeMillis()));
    }

    /**
     * Returns the length of time between the first and last event
     * in the window
     */
    public long getRange() {

      if ((_window.size() < 2)) {
        return 0;
      }
      Long firstTime = (Long) _window.get(0);
      Long lastTime = (Long) _window.get(_window.size()-1);
      // Inclusive span: two events in the same millisecond give 1. Fewer than two events give 0,
      // so a threshold of 1 always sends.
      return (lastTime - firstTime) + 1;
    }

    /** Returns true if the window is full */
    public boolean isFull() {
      return _window.size() == _threshold;
    }

  }

}
