/*
 * Limits notifications by elapsed time: the base class calls shouldSendNotification before
 * building each one, and this handler passes the first call, then at most one per configured
 * period on the injected clock.
 */
package com.elnovio.pl.system.management.notification;

import com.elnovio.util.ArgCheck;

public class TimePeriodJMXNotificationHandler extends AbstractJMXNotificationHandler {

  private NotificationClock _clock;

  private long _lastTime = -1;

  /**
   * Creates a new time-based notification handler.
   */
  public TimePeriodJMXNotificationHandler(JMXNotificationEventMetadata.Data eventKey,
                                          NotificationClock clock) {
    super(eventKey);
    ArgCheck.nonNull(eventKey.getTimePeriod(), "eventKey time period");
    ArgCheck.greaterThan(eventKey.getTimePeriod().intValue(), -1, "eventKey time period");
    if (eventKey.getOccurenceThreshold() != null) {
      throw new IllegalArgumentException("A TimePeriodJMXNotificationHandler cannot have an occurence threshold");
    }
    _clock = clock;
  }

  protected boolean shouldSendNotification() {
    if (_lastTime == -1) {

      //first time that we can send anything
      _lastTime = _clock.getTimeMillis();
      return true;
    } else {
      long currentTime = _clock.getTimeMillis();
      // With a period of 1000 and a last send at 5000, a call at 5999 is refused, while one at
      // 6000 passes and becomes the new mark.
      if (currentTime - _lastTime >= _eventData.getTimePeriod().intValue()) {
        _lastTime = currentTime;
        return true;
      } else {
        return false;
      }
    }
  }

}
