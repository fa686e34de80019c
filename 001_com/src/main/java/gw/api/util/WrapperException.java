/*
 * Exception carrying a message and a cause, built from plain text or from a DisplayKey localized
 * with msgArgs. Both constructors pass the message to the superclass first, then check through
 * ArgCheck that message and cause are non-null.
 */
package gw.api.util;

import com.elnovio.GWWrapperException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * A public wrapper exception.
 */
@PublishInGosu
public class WrapperException extends GWWrapperException {

  @Scriptable
  public WrapperException(String message, Throwable cause) {
    super(message, cause);
    
    ArgCheck.nonNull(message, "message");
    ArgCheck.nonNull(cause, "cause");
  }

  @Scriptable
  public WrapperException(DisplayKey message, Object[] msgArgs, Throwable cause) {
    super(message.localize(msgArgs), cause);
    
    ArgCheck.nonNull(message, "message");
    ArgCheck.nonNull(cause, "cause");
  }
}
