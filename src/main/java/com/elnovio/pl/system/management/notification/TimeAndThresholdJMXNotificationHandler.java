/*
 * Lets a notification through once the last threshold-many calls all fall within the time range,
 * then starts counting afresh.
 */
package com.elnovio.pl.system.management.notification;

import com.google.common.base.Supplier;

import gw.pl.util.ArgCheck;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends notification only if occurence time span is equal or less than given one.
 */
public class TimeAndThresholdJMXNotificationHandler extends AbstractJMXNotificationHandler{

  private final SlidingWindow _window;
  private final long _timeRange;

  public TimeAndThresholdJMXNotificationHandler(int occurrenceThreshold, long timeRange, Supplier<JMXNotificationHandler> handlerSupplier) {
    super(handlerSupplier);
    ArgCheck.positive(BigDecimal.valueOf(occurrenceThreshold), "eventKey occurence threshold");
    ArgCheck.positive(BigDecimal.valueOf(timeRange),  "eventKey time period");
    _timeRange = timeRange;
    _window = new SlidingWindow(occurrenceThreshold);
  }

  @Override
  protected boolean shouldSendNotification() {
    // Each call is recorded before the test, so the current call counts toward the threshold.
    _window.addEvent();

    // Example: with threshold 3 and range 1000 ms, calls at 0, 400 and 900 give range 901, so the
    // notification is sent; clearing means three new calls are needed before the next one.
    if (_window.isFull() && _window.getRange() <= _timeRange) {
      _window.clear();
      return true;
    }

    return false;
  }


  private class SlidingWindow {

    private final List<Long> _window;
    private final int _threshold;

    public SlidingWindow(int occurenceThreshold) {
      _window = new ArrayList<Long>(occurenceThreshold);
      _threshold = occurenceThreshold;
    }

    public void clear() {
      _window.clear();
    }

    public void addEvent() {
      // Dropping the oldest time keeps at most threshold entries, so the window slides.
      if (_window.size() == _threshold){
        _window.remove(0);
      }
      _window.add(getCurrentTime());
    }

    public long getRange() {
      if (_window.size() < 2){
        return 0;
      }

      final long first = _window.get(0);
      final long last = _window.get(_window.size() -1);

      // Inclusive span: times 400 and 900 give 501.
      return last - first + 1;
    }

    public boolean isFull() {
      return _window.size() == _threshold;
    }
  }
}
