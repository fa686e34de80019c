/*
 * Holds the message counts for one integration destination (failed, retryable-failed, in-flight
 * and unsent), along with its name, status, async flag and suspended direction, and exposes them
 * to Gosu through scriptable getters and setters. Two derived totals add up the counters, and
 * getId turns the numeric destination id into a string key. getResumeSuspendOptions works out from
 * the async flag and the suspended direction which suspend or resume actions apply. It returns the
 * shared DestinationAction constants, which
 * DestinationMessageStatisticsUtil.performDestinationAction turns into helper calls.
 */
package gw.api.admin;

import com.elnovio.pl.system.service.data.Idable;

import gw.api.messaging.MessageProcessingDirection;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Message statistics for a single integration destination.
 */
@PublishInGosu
public class DestinationMessageStatistics implements Idable, Serializable
{
  private int destinationId;
  private String destinationName;
  private String status;
  private int error;
  private int retryableError;
  private int inflight;
  private int unsent;
  /**
   * Starts false, so a destination offers no resume or suspend options until setAsync(true) is
   * called.
   */
  private boolean isAsync = false;
  /**
   * Null means neither direction is suspended; getResumeSuspendOptions treats null differently
   * from every enum value.
   */
  private MessageProcessingDirection suspendedStatus;

  @Scriptable ( ScriptabilityModifier.ALL )
  public DestinationMessageStatistics() {}

  /**
   * Copies the id, name, status and the four counters only, so the copy keeps isAsync at false and
   * suspendedStatus at null whatever the source holds.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public DestinationMessageStatistics(DestinationMessageStatistics copyFrom) {
    destinationId = copyFrom.destinationId;
    destinationName = copyFrom.destinationName;
    status = copyFrom.status;
    error = copyFrom.error;
    retryableError = copyFrom.retryableError;
    inflight = copyFrom.inflight;
    unsent = copyFrom.unsent;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getDestinationId() {
    return destinationId;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setDestinationId(int destinationId) {
    this.destinationId = destinationId;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getDestinationName() {
    return destinationName;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setDestinationName(String destinationName) {
    this.destinationName = destinationName;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getStatus() {
    return status;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setStatus(String status) {
    this.status = status;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getError() {
    return error;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setError(int error) {
    this.error = error;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getRetryableError() {
    return retryableError;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setRetryableError(int retryableError) {
    this.retryableError = retryableError;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getInflight() {
    return inflight;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setInflight(int inflight) {
    this.inflight = inflight;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getUnsent() {
    return unsent;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setUnsent(int unsent) {
    this.unsent = unsent;
  }

  /**
   * Adds every counter, so failed messages count here as well as in getTotalFailed; for example
   * inflight 2, unsent 5, retryableError 1 and error 3 give 11.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public int getTotalUnsent() {
    return inflight + unsent + retryableError + error;
  }

  /**
   * With retryableError 1 and error 3 this returns 4, the failed part of the 11 from
   * getTotalUnsent.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public int getTotalFailed() {
    return retryableError + error;
  }

  /**
   * Serves as the Idable key, so two instances for the same destination share an id even when
   * their counts differ; destination 7 yields "7".
   */
  @Override
  @Scriptable ( ScriptabilityModifier.ALL )
  public String getId() {
    return Integer.toString(getDestinationId());
  }

  /**
   * Compares the id, the four counters, the name and the status, treating two null strings as
   * equal; isAsync and suspendedStatus are ignored, so two objects that differ only in those
   * fields are equal.
   */
  @Override
  @Scriptable ( ScriptabilityModifier.HIDDEN )
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof DestinationMessageStatistics))
      return false;

    final DestinationMessageStatistics destinationMessageStatistics = (DestinationMessageStatistics) o;

    if (destinationId != destinationMessageStatistics.destinationId)
      return false;
    if (error != destinationMessageStatistics.error)
      return false;
    if (inflight != destinationMessageStatistics.inflight)
      return false;
    if (retryableError != destinationMessageStatistics.retryableError)
      return false;
    if (unsent != destinationMessageStatistics.unsent)
      return false;
    if (destinationName != null ? !destinationName.equals(destinationMessageStatistics.destinationName) : destinationMessageStatistics.destinationName != null)
      return false;
    if (status != null ? !status.equals(destinationMessageStatistics.status) : destinationMessageStatistics.status
        != null)
      return false;

    return true;
  }

  /**
   * Mixes the same seven fields that equals compares, multiplying by 29 at each step, so objects
   * that are equal always produce equal hashes.
   */
  @Override
  @Scriptable ( ScriptabilityModifier.HIDDEN )
  public int hashCode() {
    int result;
    result = destinationId;
    result = 29 * result + (destinationName != null ? destinationName.hashCode() : 0);
    result = 29 * result + (status != null ? status.hashCode() : 0);
    result = 29 * result + error;
    result = 29 * result + retryableError;
    result = 29 * result + inflight;
    result = 29 * result + unsent;
    return result;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public boolean isAsync() {
    return isAsync;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setAsync(boolean async) {
    isAsync = async;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setSuspendedStatus(MessageProcessingDirection suspendedStatus) {
    this.suspendedStatus = suspendedStatus;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public MessageProcessingDirection getSuspendedStatus() {
    return this.suspendedStatus;
  }

  /**
   * A non-async destination gets an empty array. Otherwise null gives suspendOutbound and
   * suspendInbound, inbound gives suspendOutbound and resumeInbound, outbound gives suspendInbound
   * and resumeOutbound, and both gives resumeOutbound and resumeInbound, in that order.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public DestinationMessageStatistics.DestinationAction[] getResumeSuspendOptions() {
    final ArrayList<DestinationMessageStatistics.DestinationAction> options = new ArrayList<DestinationMessageStatistics.DestinationAction>();
    if (this.isAsync) {
      if (this.suspendedStatus == null || this.suspendedStatus == MessageProcessingDirection.inbound) {
        options.add(DestinationMessageStatistics.DestinationAction.suspendOutbound);
      }
      if (this.suspendedStatus == null || this.suspendedStatus == MessageProcessingDirection.outbound) {
        options.add(DestinationMessageStatistics.DestinationAction.suspendInbound);
      }
      if (this.suspendedStatus == MessageProcessingDirection.both || this.suspendedStatus == MessageProcessingDirection.outbound) {
        options.add(DestinationMessageStatistics.DestinationAction.resumeOutbound);
      }
      if (this.suspendedStatus == MessageProcessingDirection.both || this.suspendedStatus == MessageProcessingDirection.inbound) {
        options.add(DestinationMessageStatistics.DestinationAction.resumeInbound);
      }
    }
    // Sizes the array to the list, so the result holds from zero to two actions and never null
    // entries.
    return options.toArray(new DestinationMessageStatistics.DestinationAction[options.size()]);
  }

  /**
   * Pairs a suspend-or-resume flag with a direction; the constructor is private, so the four
   * static fields are the only instances.
   */
  @PublishInGosu
  public static class DestinationAction
  {
    /**
     * Package-private so that DestinationMessageStatisticsUtil can pass the direction straight to
     * the messaging helper.
     */
    MessageProcessingDirection direction;
    private boolean suspend = false;
    public static DestinationAction suspendOutbound = new DestinationAction(true, MessageProcessingDirection.outbound);
    public static DestinationAction suspendInbound = new DestinationAction(true, MessageProcessingDirection.inbound);
    public static DestinationAction resumeInbound = new DestinationAction(false, MessageProcessingDirection.inbound);
    public static DestinationAction resumeOutbound = new DestinationAction(false, MessageProcessingDirection.outbound);

    private DestinationAction(boolean suspendIt, MessageProcessingDirection dir) {
      suspend = suspendIt;
      direction = dir;
    }

    @Scriptable ( ScriptabilityModifier.ALL )
    public String getAction() {
      return suspend ? "Suspend" : "Resume";
    }

    @Scriptable ( ScriptabilityModifier.ALL )
    public String getDirection() {
      return direction.getName();
    }

    @Scriptable ( ScriptabilityModifier.ALL )
    public String getDisplayName() {
      // Joins the action and the direction name with no separator, for example "Suspend" followed
      // by the outbound direction's name.
      return getAction() + getDirection();
    }

    /**
     * Not public, so only code in this package can use it; performDestinationAction reads it to
     * choose between suspendDestination and resumeDestination.
     */
    @Scriptable ( ScriptabilityModifier.ALL )
    boolean isSuspend() {
      return this.suspend;
    }
  }
}
