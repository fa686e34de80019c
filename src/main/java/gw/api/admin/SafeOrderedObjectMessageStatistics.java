/*
 * Carries the message counts and identity of one safe-ordered object at a destination. Callers
 * fill it through setters, and the UI and the SOOMessageFilters filters read it. The counters
 * error, retryableError and inflight drive the derived predicates canRetry and canSkip, and getId
 * derives a string identity from the key value.
 */
package gw.api.admin;

import com.elnovio.pl.system.service.data.Idable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.Date;

@PublishInGosu
public class SafeOrderedObjectMessageStatistics implements Idable, Serializable
{
  private int destinationId;
  private String destinationName;
  private long safeOrderedObjectKeyValue;
  private String safeOrderedObjectName;
  /**
   * Counters are plain ints that start at 0, so an unset counter reads as "none".
   */
  private int error;
  private int retryableError;
  private int inflight;
  private int unsent;
  private String retryableErrorMessage;
  private Date sendTime;

  @Scriptable(ScriptabilityModifier.UI)
  public SafeOrderedObjectMessageStatistics()
  {
  }

  @Scriptable(ScriptabilityModifier.UI)
  public int getDestinationId()
  {
    return destinationId;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setDestinationId(int destinationId)
  {
    this.destinationId = destinationId;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String getDestinationName()
  {
    return destinationName;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setDestinationName(String destinationName)
  {
    this.destinationName = destinationName;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public long getSafeOrderedObjectKeyValue()
  {
    return safeOrderedObjectKeyValue;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setSafeOrderedObjectKeyValue(long safeOrderedObjectKeyValue)
  {
    this.safeOrderedObjectKeyValue = safeOrderedObjectKeyValue;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String getSafeOrderedObjectName()
  {
    return safeOrderedObjectName;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setSafeOrderedObjectName(String safeOrderedObjectName)
  {
    this.safeOrderedObjectName = safeOrderedObjectName;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public int getError()
  {
    return error;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setError(int error)
  {
    this.error = error;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public int getRetryableError()
  {
    return retryableError;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setRetryableError(int retryableError)
  {
    this.retryableError = retryableError;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public int getInflight()
  {
    return inflight;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setInflight(int inflight)
  {
    this.inflight = inflight;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public int getUnsent()
  {
    return unsent;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setUnsent(int unsent)
  {
    this.unsent = unsent;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String getRetryableErrorMessage()
  {
    return retryableErrorMessage;
  }

  /**
   * Despite its name, this setter stores into retryableErrorMessage, the field that
   * getRetryableErrorMessage returns.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setErrorMessage(String retryableErrorMessage)
  {
    this.retryableErrorMessage = retryableErrorMessage;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String getId()
  {
    // The id is the key value as a decimal string, for example 42 gives "42". destinationId is not
    // part of it.
    return Long.toString(getSafeOrderedObjectKeyValue());
  }

  @Scriptable(ScriptabilityModifier.UI)
  public Date getSendTime()
  {
    return sendTime;
  }

  /**
   * Marked HIDDEN, while the matching getter is UI-scriptable.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setSendTime(Date sendTime)
  {
    this.sendTime = sendTime;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canRetry()
  {
    // Any non-retryable error blocks a retry. retryable=1 and error=0 gives true, retryable=1 and
    // error=1 gives false, and inflight=2 alone gives true.
    return (getRetryableError() > 0 || getInflight() > 0) && getError() == 0;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canSkip()
  {
    // True when any of the three counters is positive; unsent alone never makes a row skippable.
    return getRetryableError() > 0 || getError() > 0 || getInflight() > 0;
  }
}
