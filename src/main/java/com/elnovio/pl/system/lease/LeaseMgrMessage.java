/*
 * Carries a fixed type label set by each subclass plus an Action, and is sent through the cluster
 * channel, so both fields must stay serializable. Equality and hashing use just these two fields.
 */
package com.elnovio.pl.system.lease;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Message to be sent via the cluster to interact with the lease manager of a remote server.
 *
 */
public class LeaseMgrMessage implements Serializable {
  private final String _msgType;
  private final Action _action;

  public enum Action {
    LeasesAvailable,
    RequestExpire,
    RequestTransfer
  }

  protected LeaseMgrMessage(String msgType, Action action) {
    _msgType = msgType;
    _action = action;
  }

  public Action getAction() {
    return _action;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LeaseMgrMessage msg = (LeaseMgrMessage) o;
    return Objects.equal(_msgType, msg._msgType) && Objects.equal(_action, msg._action);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_msgType, _action);
  }

  @Override
  public String toString() {
    // For example, a plugin message with RequestExpire prints as <pluginLeaseMgrMsg
    // action="RequestExpire"/>.
    return String.format("<%s action=\"%s\"/>", _msgType, _action);
  }
}
