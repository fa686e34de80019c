/*
 * Wraps a display key and its optional format arguments so that a message can be kept, compared
 * and turned into text later; localize resolves the key's tag with the arguments through
 * gw.api.locale.DisplayKey.get, and the static localize does that for each message in an array,
 * keeping positions.
 */
package com.elnovio.pl.system.locale;

import gw.pl.util.ArgCheck;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class UserMessage {
  private DisplayKey _messageKey;
  private Object[] _messageArgs;

  public UserMessage(DisplayKey messageKey) {
    this(messageKey, null);
  }

  public UserMessage(DisplayKey messageKey, Object[] messageArgs) {
    ArgCheck.nonNull(messageKey, "messageKey");
    this._messageKey = messageKey;
    this._messageArgs = messageArgs;
    // An empty argument array is stored as null, so a message built with no arguments and one
    // built with an empty array compare equal and localize the same way.
    if (_messageArgs != null && _messageArgs.length == 0) {
      _messageArgs = null;
    }
  }

  public String localize() {
    return gw.api.locale.DisplayKey.get(_messageKey.getTag(), _messageArgs);
  }

  public DisplayKey getMessageKey() {
    return _messageKey;
  }

  public Object[] getMessageArgs() {
    return _messageArgs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UserMessage that = (UserMessage) o;

    if (!Arrays.equals(_messageArgs, that._messageArgs)) return false;
    if (!_messageKey.equals(that._messageKey)) return false;
    
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes only the key, so messages that differ only in their arguments share a hash; this
    // still agrees with equals, which requires equal keys.
    return _messageKey.hashCode();
  }

  @Override
  public String toString() {
    return _messageKey + ": " + ArrayUtils.toString(_messageArgs);
  }
  
  public static String[] localize(UserMessage[] messages) {
    String[] result = new String[messages.length];
    for (int i = 0; i < messages.length; i++) {
      UserMessage message = messages[i];
      result[i] = message.localize();
    }
    return result;
  }
}
