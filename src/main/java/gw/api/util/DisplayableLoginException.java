/*
 * Login exception whose message is either given as text or looked up at construction as the
 * localized text for a display key's tag, with optional format arguments; a cause can also be
 * attached.
 */
package gw.api.util;

import com.elnovio.pl.system.locale.DisplayKey;

import javax.security.auth.login.LoginException;

public class DisplayableLoginException extends LoginException {
  public DisplayableLoginException(String message) {
    super(message);
  }

  public DisplayableLoginException(String message, Throwable cause) {
    super(message);
    // LoginException has no constructor that takes a cause, so the cause is attached with
    // initCause after super.
    initCause(cause);
  }

  public DisplayableLoginException(DisplayKey message) {
    super(gw.api.locale.DisplayKey.get(message.getTag()));
  }

  public DisplayableLoginException(DisplayKey message, Throwable cause) {
    super(gw.api.locale.DisplayKey.get(message.getTag()));
    initCause(cause);
  }

  public DisplayableLoginException(DisplayKey message, Throwable cause, Object... msgArgs) {
    super(gw.api.locale.DisplayKey.get(message.getTag(), msgArgs));
    initCause(cause);
  }
}
