/*
 * Holds the message counts for one destination, along with its name, its status, an async flag and
 * a suspended direction, as a Gosu-visible bean. Callers fill it through setters or copy an
 * existing instance. getTotalUnsent and getTotalFailed derive their values from the counts on each
 * call. equals and hashCode use the same set of fields, which leaves out isAsync and
 * suspendedStatus.
 */
package gw.api.admin;

import com.elnovio.pl.system.service.data.Idable;

import gw.api.messaging.MessageProcessingDirection;
import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Per-destination message counts, exposed to Gosu. The Idable id is the destination id as a
 * string.
 */
@PublishInGosu
public class DestinationMessageStatistics implements Idable, Serializable {
  /**
   * Every int field starts at 0, destinationName and status start as null, isAsync starts as false
   * and suspendedStatus starts as null.
   */
  public DestinationMessageStatistics() {
  }

  /**
   * Copies the id, name, status and all count fields from copyFrom.
   */
  public DestinationMessageStatistics(DestinationMessageStatistics copyFrom) {
    // isAsync and suspendedStatus are not copied, so the new object has false and null for them
    // whatever the source holds. It still equals the source, because equals ignores those two
    // fields.
    this.destinationId = copyFrom.destinationId;
    this.destinationName = copyFrom.destinationName;
    this.status = copyFrom.status;
    this.error = copyFrom.error;
    this.retryableError = copyFrom.retryableError;
    this.inflight = copyFrom.inflight;
    this.unsent = copyFrom.unsent;
    this.batchSize = copyFrom.batchSize;
    this.awaitingRetry = copyFrom.awaitingRetry;
  }

  public int getDestinationId() {
    return destinationId;
  }

  public void setDestinationId(int destinationId) {
    this.destinationId = destinationId;
  }

  public String getDestinationName() {
    return destinationName;
  }

  public void setDestinationName(String destinationName) {
    this.destinationName = destinationName;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public int getError() {
    return error;
  }

  public void setError(int error) {
    this.error = error;
  }

  public int getRetryableError() {
    return retryableError;
  }

  public void setRetryableError(int retryableError) {
    this.retryableError = retryableError;
  }

  public int getInflight() {
    return inflight;
  }

  public void setInflight(int inflight) {
    this.inflight = inflight;
  }

  public int getUnsent() {
    return unsent;
  }

  public void setUnsent(int unsent) {
    this.unsent = unsent;
  }

  /**
   * Every message not yet fully sent: in flight, unsent, and both kinds of error. For example, 2
   * in flight, 5 unsent, 1 retryable and 3 errors give 11. awaitingRetry and batchSize are not
   * included.
   */
  public int getTotalUnsent() {
    return inflight + unsent + retryableError + error;
  }

  /**
   * Both error kinds added together. For example, 1 retryable and 3 errors give 4.
   */
  public int getTotalFailed() {
    return retryableError + error;
  }

  /**
   * The destination id in decimal, so 42 becomes "42".
   */
  public String getId() {
    return Integer.toString(getDestinationId());
  }

  /**
   * The comparison covers destinationId, error, inflight, retryableError, unsent, batchSize,
   * awaitingRetry, destinationName and status. For the two strings, two nulls count as equal. Two
   * objects that differ only in isAsync or suspendedStatus compare as equal.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DestinationMessageStatistics)) return false;

    final DestinationMessageStatistics destinationMessageStatistics = (DestinationMessageStatistics) o;

    if (destinationId != destinationMessageStatistics.destinationId) return false;
    if (error != destinationMessageStatistics.error) return false;
    if (inflight != destinationMessageStatistics.inflight) return false;
    if (retryableError != destinationMessageStatistics.retryableError) return false;
    if (unsent != destinationMessageStatistics.unsent) return false;
    if (batchSize != destinationMessageStatistics.batchSize) return false;
    if (awaitingRetry != destinationMessageStatistics.awaitingRetry) return false;
    if (destinationName != null ? !destinationName.equals(destinationMessageStatistics.destinationName) : destinationMessageStatistics.destinationName != null)
      return false;
    if (status != null ? !status.equals(destinationMessageStatistics.status) : destinationMessageStatistics.status != null)
      return false;

    return true;
  }

  public int hashCode() {
    int result;
    // The hash covers exactly the fields that equals compares, so equal objects always get the
    // same hash. Int overflow during the multiply-and-add steps wraps silently, so large ids or
    // counts can give a negative hash.
    result = destinationId;
    // Uses 29 as the multiplier. A null name or status adds 0.
    result = 29 * result + (destinationName != null ? destinationName.hashCode() : 0);
    result = 29 * result + (status != null ? status.hashCode() : 0);
    result = 29 * result + error;
    result = 29 * result + retryableError;
    result = 29 * result + inflight;
    result = 29 * result + unsent;
    result = 29 * result + batchSize;
    result = 29 * result + awaitingRetry;
    return result;
  }


  /**
   * getId renders this value, and equals checks it first, so objects for different destinations
   * are never equal.
   */
  private int destinationId;
  private String destinationName;
  private String status;
  private int error;
  private int retryableError;
  private int inflight;
  private int unsent;

  public boolean isAsync() {
    return isAsync;
  }

  public void setAsync(boolean async) {
    isAsync = async;
  }

  /**
   * This flag is only stored and returned, and nothing else in the class reads it. Copies,
   * equality and hashing all skip it.
   */
  private boolean isAsync = false;

  public int getBatchSize() {
    return batchSize;
  }

  public void setBatchSize(int bSize) {
    batchSize = bSize;
  }

  /**
   * batchSize takes part in copying, equality and hashing, but neither getTotalUnsent nor
   * getTotalFailed adds it.
   */
  private int batchSize;

  public int getAwaitingRetry() {
    return awaitingRetry;
  }

  public void setAwaitingRetry(int aeCnt) {
    awaitingRetry = aeCnt;
  }

  /**
   * awaitingRetry takes part in copying, equality and hashing, but neither total counts it. With 2
   * awaiting retry and 3 unsent, getTotalUnsent still gives 3 if every other count is 0.
   */
  private int awaitingRetry;

  public void setSuspendedStatus(MessageProcessingDirection suspendedStatus) {
    this.suspendedStatus = suspendedStatus;
  }

  public MessageProcessingDirection getSuspendedStatus() {
    return suspendedStatus;
  }

  /**
   * This field stays null until setSuspendedStatus is called. The copy constructor, equals and
   * hashCode all ignore it.
   */
  private MessageProcessingDirection suspendedStatus;
}
