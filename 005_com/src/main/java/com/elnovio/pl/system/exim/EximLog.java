/*
 * A message log capped at a fixed number of entries, which renders each stored message as
 * localized display text.
 */
package com.elnovio.pl.system.exim;

import gw.api.locale.DisplayKey;
import gw.logging.LogLevel;

import java.util.LinkedHashMap;

public class EximLog extends MessageLogBase {
  public static final int DEFAULT_MAX_ERRORS = 100;
  private int _maxMsgs;

  public EximLog(int maxMsgs) {
    _maxMsgs = maxMsgs;
  }

  /**
   * @return true if the maximum number of allowed errors has been reached
   */
  public boolean isFull() {
    // With maxMsgs of 100, adds are dropped once 100 messages are stored, and a maxMsgs of zero or
    // less stops every add through this overload.
    if (messages.size() >= _maxMsgs) {
      return true;
    } else {
      return false;
    }
  }

  public void add(LogLevel level, String displayKey, LinkedHashMap<String, String> details) {
    // Messages past the cap are dropped without any error.
    if (! isFull()) {
      super.add(level, displayKey, details);
    }
  }

  protected String serialize(Message message) {
    // Detail values fill the display key's arguments in insertion order, which is why details is a
    // LinkedHashMap.
    return DisplayKey.get(message.getDisplayKey(), message.getDetails().values().toArray(new String[message.getDetails().size()]));
  }
}
