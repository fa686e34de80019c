/*
 * Pairs notification keys with optional handling limits, an occurrence threshold and a time
 * period, and registers each pairing in a static list through data(). Every entry defined here
 * leaves both limits null.
 */
package com.elnovio.pl.system.management.notification;

import java.util.ArrayList;
import java.util.List;

public class JMXNotificationEventMetadata {


  public static class Data {
    private JMXNotificationEventKeys.Key _key;
    /**
     * Null means no threshold: TimePeriodJMXNotificationHandler rejects a non-null value, while
     * TimeAndThresholdJMXNotificationHandler requires one.
     */
    private Integer _occurenceThreshold;
    private Integer _timePeriod;

    Data(JMXNotificationEventKeys.Key key, Integer occurenceThreshold, Integer timePeriod) {
      _key = key;
      _occurenceThreshold = occurenceThreshold;
      _timePeriod = timePeriod;
    }

    public JMXNotificationEventKeys.Key getKey() {
      return _key;
    }

    public Integer getOccurenceThreshold() {
      return _occurenceThreshold;
    }

    public Integer getTimePeriod() {
      return _timePeriod;
    }
  }

  /**
   * Declared above the constants so it is initialised before data() adds to it.
   */
  private static List _dataList = new ArrayList();

  private static Data data(JMXNotificationEventKeys.Key key, Integer occurenceThreshold, Integer timePeriod) {
    Data data = new Data(key, occurenceThreshold, timePeriod);
    _dataList.add(data);
    return data;
  }

  /**
   * Returns the live list in declaration order, not a copy.
   */
  public static List getAllMetadata() {
    return _dataList;
  }

  public static Data GENERIC_EVENT = data(JMXNotificationEventKeys.GENERIC_EVENT, null, null);

  public static Data LOCKOUT_EVENT = data(JMXNotificationEventKeys.LOCKOUT_EVENT, null, null);

  public static Data SU_LOCKOUT_EVENT = data(JMXNotificationEventKeys.SU_LOCKOUT_EVENT, null, null);

  public static Data CLUSTER_VIEW_CHANGED_EVENT = data(JMXNotificationEventKeys.CLUSTER_VIEW_CHANGED_EVENT, null, null);

  public static Data CLUSTER_MEMBER_SUSPECTED = data(JMXNotificationEventKeys.CLUSTER_MEMBER_SUSPECTED, null, null);
}
