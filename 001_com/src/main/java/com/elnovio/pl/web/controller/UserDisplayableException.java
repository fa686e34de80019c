package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.parser.exceptions.UnwrappableEvaluationException;

import java.util.ArrayList;
import java.util.List;

/**
 * A runtime exception that is used to indicate that the exception is presentable to the user.
 * These exceptions contain localized strings that can be presented to the end user when they encounter an exception.
 */
public class UserDisplayableException extends UnwrappableEvaluationException
{
  private final DisplayKey _messageDisplayKey;
  private final String[] _localizedMessages;

  public UserDisplayableException(String message)
  {
    super(message);
    _messageDisplayKey = null;
    _localizedMessages = new String[]{message};
  }

  /**
   * The message is every entry followed by a newline, e.g. ("a", "b") gives "a\nb\n". The array is
   * stored as passed. A call with a single String resolves to the one-string constructor, not this
   * one.
   */
  public UserDisplayableException(String... messages)
  {
    super(concat(messages));
    _messageDisplayKey = null;
    _localizedMessages = messages;
  }

  public UserDisplayableException(String message, Throwable cause)
  {
    super(message, cause);
    _messageDisplayKey = null;
    _localizedMessages = new String[]{message};
  }

  public UserDisplayableException(DisplayKey message)
  {
    super(message.localize());
    _messageDisplayKey = message;
    _localizedMessages = new String[]{message.localize()};
  }

  public UserDisplayableException(DisplayKey message, Object... msgArgs)
  {
    super(message.localize(msgArgs));
    _messageDisplayKey = message;
    _localizedMessages = new String[]{message.localize(msgArgs)};
  }

  public UserDisplayableException(DisplayKey message, Throwable cause)
  {
    super(message.localize(), cause);
    _messageDisplayKey = message;
    _localizedMessages = new String[]{message.localize()};
  }

  public UserDisplayableException(DisplayKey message, Object[] msgArgs, Throwable cause)
  {
    super(message.localize(msgArgs), cause);
    _messageDisplayKey = message;
    _localizedMessages = new String[]{message.localize(msgArgs)};
  }

  /**
   * traverse the throwable exception hierarchy looking for user displayable exceptions.
   * @param throwable the root exception.
   * @return all displayable exceptions that were found.
   */
  public static UserDisplayableException[] getAllDisplayableExceptions(Throwable throwable)
  {
    final List<UserDisplayableException> ret = new ArrayList<UserDisplayableException>();

    int counter = 0;
    // Walks at most 10 links of the cause chain, outermost first, which also stops cyclic chains.
    // Displayable exceptions deeper than that are not found. Returns an empty array when none are
    // found.
    for (Throwable t = throwable; t != null && counter < 10; t = t.getCause(), counter++)
    {
      if (t instanceof UserDisplayableException)
      {
        ret.add((UserDisplayableException)t);
      }
    }
    return ret.toArray(new UserDisplayableException[ret.size()]);
  }

  /**
   * Null when the exception was built from plain strings.
   */
  public DisplayKey getMessageDisplayKey()
  {
    return _messageDisplayKey;
  }

  /**
   * @return the list of messages associated with the exception.
   */
  public String[] getLocalizedMessages()
  {
    return _localizedMessages;
  }

  /**
   * Find UserDisplayableException in the cause chain of a root exception. Returns root exception
   * if no UserDisplayableException is found.
   */
  public static RuntimeException unwrapToNearest(RuntimeException ex)
  {
    Throwable curr = ex;
    // Returns the nearest displayable exception, possibly ex itself, or ex when the chain has
    // none. There is no depth limit.
    while( curr != null && ! ( curr instanceof UserDisplayableException ) )
    {
      curr = curr.getCause();
    }
    return (curr == null) ? ex : (UserDisplayableException)curr;
  }

  /**
   * Equality and hash depend only on the message text, so exceptions with the same text are equal
   * whatever their cause, subclass or display key.
   */
  @Override
  public int hashCode()
  {
    return getMessage().hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof UserDisplayableException)) return false;

    UserDisplayableException other = (UserDisplayableException) o;
    return getMessage().equals(other.getMessage());
  }

  private static String concat(String[] messages)
  {
    final StringBuffer sb = new StringBuffer();
    for (int i = 0; i < messages.length; i++)
    {
      final String message = messages[i];
      sb.append(message);
      sb.append("\n");
    }
    
    return sb.toString();
  }
}
