package com.elnovio.pl.system.exim;

import gw.api.locale.DisplayKey;
import gw.logging.LogLevel;

import java.util.LinkedHashMap;

/**
 * A simple log for messages that occur during an import. The serialize method turns
 * a message into its display text.
 */
public class EximLog extends MessageLogBase {

  public static final int DEFAULT_MAX_ERRORS = 100;

  private final int _maxMsgs;

  /**
   * Create a new log with the given maximum number of messages.
   *
   * @param maxMsgs Maximum number of messages to collect.
   */
  public EximLog(int maxMsgs) {
    _maxMsgs = maxMsgs;
  }

  public boolean isFull() {
    // Once the cap is reached, later messages are dropped without notice. A cap of zero or less
    // keeps nothing at all.
    return messages.size() >= _maxMsgs;
  }

  @Override
  public void add(LogLevel level, String displayKey, LinkedHashMap<String, String> details) {
    if (!isFull()) {
      super.add(level, displayKey, details);
    }
  }

  @Override
  protected String serialize(MessageLogBase.Message message) {
    // Detail values become positional display key arguments in insertion order, which the
    // LinkedHashMap keeps, so callers must add details in argument order.
    return DisplayKey.get(message.getDisplayKey(), message.getDetails().values().toArray(new String[message.getDetails().size()]));
  }
}
