/*
 * Keeps log messages in memory in the order they were added. info, warn and error turn alternating
 * key and value strings into an ordered detail map, then pass it to add. Readers turn each stored
 * message into text through the subclass's serialize, optionally filtered by level, and can ask
 * for the highest level seen.
 */
package com.elnovio.pl.system.exim;

import com.google.common.base.Preconditions;

import gw.logging.LogLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;

public abstract class MessageLogBase implements MessageLog {

  protected class Message {
    public LogLevel getLevel() {
      return _level;
    }
    public String getDisplayKey() {
      return _displayKey;
    }
    public LinkedHashMap<String,String> getDetails() {
      return _details;
    }

    private LogLevel _level;
    private String _displayKey;
    private LinkedHashMap<String,String> _details;

    public Message(LogLevel level, String displayKey, LinkedHashMap<String,String> details) {
      _level = level;
      _displayKey = displayKey;
      _details = details;
    }
  }

  /**
   * Every getMessages result follows this list's order, which is the order of add calls.
   */
  protected List<Message> messages = new ArrayList<Message>();

  public void add(LogLevel level, String displayKey, LinkedHashMap<String,String> details) {
    messages.add(new Message(level, displayKey, details));
  }

  public void warn(String displayKey, String... details) {
    add(LogLevel.WARN, displayKey, listToMap(details));
  }

  public void error(String displayKey, String... details) {
    add(LogLevel.ERROR, displayKey, listToMap(details));
  }

  public void info(String displayKey, String... details) {
    add(LogLevel.INFO, displayKey, listToMap(details));
  }

  public List<String> getMessages() {
    return messages.stream()
        .map(this::serialize)
        .collect(Collectors.toList());
  }

  @Override
  public List<String> getMessages(LogLevel level) {
    return messages.stream()
        .filter(m -> ObjectUtils.equals(m.getLevel(), level))
        .map(this::serialize)
        .collect(Collectors.toList());
  }

  public Optional<LogLevel> getMaxSeveritySeen() {
    return messages.stream()
        .map(Message::getLevel)
        .max((a, b) -> a.getSlf4jLevel().toInt() - b.getSlf4jLevel().toInt());
  }

  /**
   * Subclasses decide the text form of each message for both getMessages methods.
   */
  protected abstract String serialize(Message message);

  private static LinkedHashMap<String, String> listToMap(String... keysAndValues) {
    LinkedHashMap<String, String> result = new LinkedHashMap<>();
    // An odd count such as ("a", "1", "b") throws IllegalArgumentException. A repeated key such as
    // ("id", "1", "id", "2") also throws, from the check below.
    Preconditions.checkArgument(keysAndValues.length % 2 == 0, "number of parameters must be even");
    for (int i = 0; i < keysAndValues.length; i += 2) {
      if(result.containsKey(keysAndValues[i])){
        throw new IllegalArgumentException(String.format("Duplicate key %s", keysAndValues[i]));
      }else {
        result.put(keysAndValues[i], keysAndValues[i + 1]);
      }
    }
    return result;
  }

}
