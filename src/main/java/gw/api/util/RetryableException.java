/*
 * An exception that wraps a cause through WrapperException and can carry a suggested time to
 * retry. The two constructors without a date leave it null, so getSuggestedRetryTime returns null
 * for them; the Date is stored as passed, not copied.
 */
package gw.api.util;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Date;

@PublishInGosu
public class RetryableException extends WrapperException 
{
  private Date _suggestedRetryTime;
  
  @Scriptable
  public RetryableException( DisplayKey message, Object[] msgArgs, Throwable cause )
  {
    super( message, msgArgs, cause );
  }

  @Scriptable
  public RetryableException( String message, Throwable cause )
  {
    super( message, cause );
  }

  @Scriptable
  public RetryableException( String message, Throwable cause, Date suggestedRetryTime )
  {
    super( message, cause );
    _suggestedRetryTime = suggestedRetryTime;
  }

  @Scriptable
  public RetryableException( DisplayKey message, Object[] msgArgs, Throwable cause, Date suggestedRetryTime )
  {
    super( message, msgArgs, cause );
    _suggestedRetryTime = suggestedRetryTime;
  }

  @Scriptable
  public Date getSuggestedRetryTime()
  {
    return _suggestedRetryTime;
  }
}
