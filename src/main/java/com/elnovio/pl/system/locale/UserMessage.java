package com.elnovio.pl.system.locale;

import gw.pl.util.ArgCheck;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * Represents a message key and optional message arguments that are localized on demand.
 */
public class UserMessage
{
  private DisplayKey _messageKey;
  private Object[] _messageArgs;

  public UserMessage( DisplayKey messageKey ) {
    this( messageKey, null );
  }

  public UserMessage( DisplayKey messageKey, Object... messageArgs)
  {
    ArgCheck.nonNull(messageKey, "messageKey");
    
    _messageKey = messageKey;
    _messageArgs = messageArgs;
    // An empty argument array is stored as null. Messages with no arguments and with empty
    // arguments are then equal, and localize passes null for both.
    if(_messageArgs != null && _messageArgs.length == 0) _messageArgs = null;
  }

  public String localize()
  {
    return gw.api.locale.DisplayKey.get(_messageKey.getTag(), _messageArgs);
  }

  public DisplayKey getMessageKey()
  {
    return _messageKey;
  }

  public Object[] getMessageArgs()
  {
    // Returns the stored array itself, not a copy.
    return _messageArgs;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    final UserMessage that = (UserMessage) o;

    if( !Arrays.equals( _messageArgs, that._messageArgs ) ) return false;
    if( !_messageKey.equals( that._messageKey ) ) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // Only the key is hashed. This stays consistent with equals, because equal messages always
    // have equal keys.
    return _messageKey.hashCode();
  }

  @Override
  public String toString()
  {
    return _messageKey + ": " + ArrayUtils.toString( _messageArgs );
  }


  /**
   * For every {@link UserMessage} in the specified array, localizes the message key
   * and creates a new array of localized messages.
   *
   * @param messages Array of UserMessage objects to be localized
   * @return an array of localization for the message keys in {@code messages}
   */
  public static String[] localize(UserMessage[] messages)
  {
    // The result has the same length and order as the input. A null element causes a
    // NullPointerException.
    String[] result = new String[messages.length];
    for( int i = 0; i < messages.length; i++ )
    {
      UserMessage message = messages[i];
      result[i] = message.localize();
    }
    return result;
  }

}
