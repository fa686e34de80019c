/*
 * Passes a notification through on the first call, and afterwards only when at least the time
 * period has passed since the last one let through.
 */
package com.elnovio.pl.system.management.notification;

import com.google.common.base.Supplier;

import gw.pl.util.ArgCheck;

import java.math.BigDecimal;

/**
 * Sends notification only if given time period has elapsed from latest one.
 *
 */
public class TimePeriodJMXNotificationHandler extends AbstractJMXNotificationHandler {

  private final long _timePeriod;
  /**
   * -1 marks that nothing has been sent yet.
   */
  private long _lastTime = -1;

  public TimePeriodJMXNotificationHandler(long timePeriod, Supplier<JMXNotificationHandler> handlerSupplier) {
    super(handlerSupplier);
    ArgCheck.positive(BigDecimal.valueOf(timePeriod),  "eventKey time period");
    _timePeriod = timePeriod;
  }

  @Override
  protected boolean shouldSendNotification() {
    if (_lastTime == -1){
      _lastTime = getCurrentTime();
      return true;
    }

    final long currentTime = getCurrentTime();
    // Example: with period 1000 and last 5000, a call at 5999 is dropped without moving the mark,
    // and one at 6000 is sent.
    if (currentTime - _lastTime >= _timePeriod){
      _lastTime = currentTime;
      return true;
    }

    return false;
  }
}
