package com.elnovio.pl.system.locale;

import com.elnovio.util.ArgCheck;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * Similar to {@link DisplayKey} with regard to localization, though is used specifically for
 * messages that will be displayed to the user. A message consists of a <code>DisplayKey</code>,
 * which is the unique identifier for the message, and the message arguments - should the message
 * have parameterized arguments for substitution into the message.
 */
public class UserMessage {

  private DisplayKey _messageKey;
  private Object [] _messageArgs;

  public UserMessage ( DisplayKey messageKey ) {
    this(messageKey, null);
  }

  public UserMessage ( DisplayKey messageKey, Object [] messageArgs ) {
    ArgCheck.nonNull(messageKey, "messageKey");
    _messageKey = messageKey;
    _messageArgs = messageArgs;
    // An empty argument array is stored as null, so a message built with no arguments equals one
    // built with new Object[0]. Arrays.equals would treat null and an empty array as different.
    if (_messageArgs != null && _messageArgs.length == 0) {
      _messageArgs = null;
    }
  }

  public String localize () {
    // _messageKey is guaranteed to be non-null by the constructor
    return _messageKey.localize(_messageArgs);
  }

  public DisplayKey getMessageKey () {
    return _messageKey;
  }

  /**
   * Returns the stored array itself, or null when there were no arguments.
   */
  public Object [] getMessageArgs () {
    return _messageArgs;
  }

  public boolean equals ( Object o ) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final UserMessage that = (UserMessage)o;
    if (!Arrays.equals(_messageArgs, that._messageArgs)) {
      return false;
    }
    if (!_messageKey.equals(that._messageKey)) {
      return false;
    }
    return true;
  }

  /**
   * Hashes only the key, which stays consistent with equals. Messages differing only in arguments
   * share a hash.
   */
  public int hashCode () {
    return _messageKey.hashCode();
  }

  public String toString () {
    return _messageKey + ": " + ArrayUtils.toString(_messageArgs);
  }

  /**
   * Output keeps input order and length; a null element throws.
   */
  public static String [] localize ( UserMessage [] messages ) {
    String [] result = new String [messages.length];
    for (int i = 0; i < messages.length; i++) {
      UserMessage message = messages[i];
      result[i] = message.localize();
    }
    return result;
  }

}
