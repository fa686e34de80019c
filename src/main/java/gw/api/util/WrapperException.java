package gw.api.util;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.PublishInGosu;
import gw.pl.exception.GWWrapperException;
import gw.pl.util.ArgCheck;

/**
 * Exception to wrap another exception that has more detailed
 * information than this exception.
 */
@PublishInGosu
public class WrapperException extends GWWrapperException
{
  /**
   * Create an instance with specified message and cause.
   * @param message the message.  Required.
   * @param cause the throwable that caused the exception to be
   *  thrown
   */
  public WrapperException( String message, Throwable cause ) {
    super( message, cause );
    // The null checks can only come after super(...), because it must be the first statement.
    ArgCheck.nonNull( message, "message" );
    ArgCheck.nonNull( cause, "cause" );
  }

  /**
   * Constructs an exception from a bundle and the bundle's arguments,
   * plus a cause.
   * @param message the message key. Required.
   * @param msgArgs the arguments to the message.
   * @param cause   the underlying exception.
   */
  public WrapperException( DisplayKey message, Object[] msgArgs, Throwable cause ) {
    // The key is turned into display text with msgArgs here, before the checks below run. This is
    // because super must come first.
    super( gw.api.locale.DisplayKey.get( message.getTag(), msgArgs ), cause );
    ArgCheck.nonNull( message, "message" );
    ArgCheck.nonNull( cause, "cause" );
  }
}
