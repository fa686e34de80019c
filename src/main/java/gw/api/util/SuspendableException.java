/*
 * A RetryableException subtype that adds no state or behaviour of its own. Each constructor
 * forwards to the parent constructor with the same parameters, so the suggested retry time is null
 * for the two constructors without a Date.
 */
package gw.api.util;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Date;

@PublishInGosu
public class SuspendableException extends RetryableException 
{
  @Scriptable
  public SuspendableException( DisplayKey message, Object[] msgArgs, Throwable cause )
  {
    super( message, msgArgs, cause );
  }

  @Scriptable
  public SuspendableException( String message, Throwable cause )
  {
    super( message, cause );
  }

  @Scriptable
  public SuspendableException( DisplayKey message, Object[] msgArgs, Throwable cause, Date suggestedRetryTime )
  {
    super( message, msgArgs, cause, suggestedRetryTime );
  }

  @Scriptable
  public SuspendableException( String message, Throwable cause, Date suggestedRetryTime )
  {
    super( message, cause, suggestedRetryTime );
  }
}
