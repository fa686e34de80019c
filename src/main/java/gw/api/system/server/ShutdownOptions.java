/*
 * Carries a planned shutdown request: the message as a display key or free text, the time, and
 * whether the whole cluster stops and batch processes are terminated. It is a mutable bean whose
 * no-arg constructor and setters serve deserialization and web-service use. copy builds a separate
 * instance with its own Date.
 */
package gw.api.system.server;

import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;
import java.util.Date;

/**
 * Options identifying details of shutdown request event.
 *
 */
public class ShutdownOptions implements GWRemotable, Serializable {
  public static final String NON_DISPLAY_KEY_MESSAGE = "__OTHER__";
  /**
   * Display key of the shutdown message.
   */
  private String _shutdownMessageDisplayKey;
  private String _shutdownMessage;
  private Date _shutdownTime;
  private boolean _wholeClusterStop;
  private boolean _terminateBatchProcesses;

  /**
   * Default constructor.
   * This constructor is needed for deserialization and web service use.
   */
  public ShutdownOptions() {
    }

  /**
   * Keyed constructor.
   */
  public ShutdownOptions(String shutdownMessageDisplayKey, String shutdownMessage, Date shutdownTime,
                         boolean wholeClusterStop, boolean terminateBatchProcesses) {
    _shutdownMessageDisplayKey = shutdownMessageDisplayKey;
    _shutdownMessage = shutdownMessage;
    // Unlike copy, this stores the caller's Date as given, so later changes to that Date show
    // through here.
    _shutdownTime = shutdownTime;
    _wholeClusterStop = wholeClusterStop;
    _terminateBatchProcesses = terminateBatchProcesses;
  }

  @SuppressWarnings("unused")
  public String getShutdownMessageDisplayKey() {
    return _shutdownMessageDisplayKey;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setShutdownMessageDisplayKey(String shutdownMessageDisplayKey) {
    _shutdownMessageDisplayKey = shutdownMessageDisplayKey;
  }

  @SuppressWarnings("UnusedDeclaration")
  public String getShutdownMessage() {
    return _shutdownMessage;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setShutdownMessage(String shutdownMessage) {
    _shutdownMessage = shutdownMessage;
  }

  @SuppressWarnings("UnusedDeclaration")
  public Date getShutdownTime() {
    // Returns the stored Date itself, not a copy, so changing it changes this object.
    return _shutdownTime;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setShutdownTime(Date shutdownTime) {
    // The setter also keeps the reference without copying.
    _shutdownTime = shutdownTime;
  }

  public boolean isWholeClusterStop() {
    return _wholeClusterStop;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setWholeClusterStop(boolean wholeClusterStop) {
    _wholeClusterStop = wholeClusterStop;
  }

  public boolean isTerminateBatchProcesses() {
    return _terminateBatchProcesses;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setTerminateBatchProcesses(boolean terminateBatchProcesses) {
    _terminateBatchProcesses = terminateBatchProcesses;
  }

  /**
   * Duplicates the ShutdownOptions instance.
   */
  public ShutdownOptions copy() {
    // Only the Date needs duplicating, because the Strings cannot change and the flags are
    // primitives. A null time stays null, so the copy shares nothing mutable with this instance.
    return new ShutdownOptions(_shutdownMessageDisplayKey, _shutdownMessage,
      _shutdownTime == null ? null: new Date(_shutdownTime.getTime()),
      _wholeClusterStop, _terminateBatchProcesses);
  }
}
