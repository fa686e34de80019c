/*
 * Runtime exception that carries one or more localized messages meant for the user. It can also
 * carry the DisplayKey and arguments they came from. The constructors resolve display keys into
 * text once, so the exception message and the first localized message match. Further messages are
 * exposed as error details through HasErrorInfo. Static helpers collect or locate instances of
 * this exception in a cause chain.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.exception.ErrorDetail;
import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception class used for displaying errors to the user.
 */
public class UserDisplayableException extends RuntimeException implements HasErrorInfo {

  private final DisplayKey _messageDisplayKey;
  private final String[] _localizedMessages;
  private final Object[] _args;

  public UserDisplayableException(String message) {
    super(message);
    _messageDisplayKey = null;
    _args = null;
    _localizedMessages = new String[] { message };
  }

  /**
   * The exception message joins every message, each followed by "\n". For example, ("a", "b")
   * gives "a\nb\n", while getLocalizedMessages keeps the original array. A call with a single
   * String binds to the one-argument constructor instead.
   */
  public UserDisplayableException(String... messages) {
    super(concat(messages));
    _messageDisplayKey = null;
    _args = null;
    _localizedMessages = messages;
  }

  public UserDisplayableException(final String message, final Throwable cause) {
    super(message, cause);
    _messageDisplayKey = null;
    _args = null;
    _localizedMessages = new String[] { message };
  }

  /**
   * The tag is resolved to text twice: once for the exception message and once for the localized
   * array. The key itself is kept for getErrorInfo.
   */
  public UserDisplayableException(final DisplayKey message) {
    super(gw.api.locale.DisplayKey.get(message.getTag()));
    _messageDisplayKey = message;
    _args = null;
    _localizedMessages = new String[] { gw.api.locale.DisplayKey.get(message.getTag()) };
  }

  public UserDisplayableException(final DisplayKey message, Object... msgArgs) {
    super(gw.api.locale.DisplayKey.get(message.getTag(), msgArgs));
    _messageDisplayKey = message;
    _args = msgArgs;
    _localizedMessages = new String[] { gw.api.locale.DisplayKey.get(message.getTag(), msgArgs ) };
  }
  
  public UserDisplayableException(final DisplayKey message, final Throwable cause) {
    super(gw.api.locale.DisplayKey.get(message.getTag()), cause);
    _messageDisplayKey = message;
    _args = null;
    _localizedMessages = new String[] { gw.api.locale.DisplayKey.get(message.getTag()) };
  }

  public UserDisplayableException(final DisplayKey message, Object[] msgArgs, final Throwable cause) {
    super(gw.api.locale.DisplayKey.get(message.getTag(), msgArgs), cause);
    _messageDisplayKey = message;
    _args = msgArgs;
    _localizedMessages = new String[] { gw.api.locale.DisplayKey.get(message.getTag(), msgArgs) };
  }

  /**
   * Collects every UserDisplayableException in the cause chain of the given throwable,
   * looking at no more than the first 10 links of the chain.
   */
  public static UserDisplayableException[] getAllDisplayableExceptions(Throwable throwable) {
    List<UserDisplayableException> ret = new ArrayList<UserDisplayableException>();
    int counter=0;
    // At most ten throwables are examined, starting with the one given, so the walk also stops on
    // a cyclic cause chain. Matches are returned outermost first.
    for( Throwable t = throwable;t!=null && counter<10; t=t.getCause(),counter++) {
      if(t instanceof UserDisplayableException) {
        ret.add((UserDisplayableException) t);
      }
    }
    return ret.toArray(new UserDisplayableException[ret.size()]);
  }

  public DisplayKey getMessageDisplayKey() {
    return _messageDisplayKey;
  }

  public String[] getLocalizedMessages() {
    return _localizedMessages;
  }

  public ErrorInfo getErrorInfo() {
    // A subclass that also implements ConvertToSOAPException supplies its own error info, and
    // everything below is skipped.
    if( this instanceof ConvertToSOAPException) {
      ConvertToSOAPException conv = (ConvertToSOAPException) this;
      return conv.convertToSOAPException().getErrorInfo();
    }
    // When a display key is present, its key seeds the error info; otherwise the info starts
    // empty. The error code is always this exception's runtime class name.
    ErrorInfo errorInfo = _messageDisplayKey != null ? new ErrorInfo(_messageDisplayKey.getKey()) : new ErrorInfo();

    errorInfo.withErrorCode(this.getClass().getName());

    if( getCause() != null ) {
      errorInfo.withCause( getCause() );
    }
    errorInfo.withMessage( getClass() + ": " + getMessage() );
    boolean skipFirst = true;
    // The first localized message already appears in the error's message, so only the later ones
    // become details. For example, messages ("a", "b", "c") add details "b" and "c".
    for(String msg : getLocalizedMessages()) {
      if(skipFirst) {
        skipFirst = false;
        // skip first because that's the one in the message
      } else {
        errorInfo.withDetail(new ErrorDetail().withMessage(msg));
      }
    }
    return errorInfo;
  }

  /**
   * Follows the cause chain from ex and returns the first UserDisplayableException found, which
   * may be ex itself. If none exists, ex is returned unchanged.
   */
  public static RuntimeException unwrapToNearest(RuntimeException ex) {
    Throwable curr = ex;
    while(curr != null && ! (curr instanceof UserDisplayableException)) {
      curr = curr.getCause();
    }
    if(curr == null) {
      return ex;
    } else {
      return  (UserDisplayableException) curr;
    }
  }

  /**
   * Equality and hash depend only on getMessage(). Two instances with the same text are equal even
   * if their causes, keys or detail messages differ.
   */
  public int hashCode() {
    return getMessage().hashCode();
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UserDisplayableException)) return false;
    final UserDisplayableException other = (UserDisplayableException) o;
    return getMessage().equals(other.getMessage());
  }

  /**
   * An empty array gives an empty string.
   */
  private static String concat(String[] messages) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < messages.length; i++) {
      String message = messages[i];
      sb.append(message);
      sb.append("\n");
    }
    return sb.toString();
  }
}
