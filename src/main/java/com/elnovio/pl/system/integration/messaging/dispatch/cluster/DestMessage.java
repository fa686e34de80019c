/*
 * Carries a cluster notification about destination changes: an action, an optional target and
 * text, and the id of the server that built it. Callers start with createDestMessage, set fields
 * on the returned builder, then call build, which requires an action and records the local server
 * id as the source. Instances are Serializable and compare by text and action only.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.cluster;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.io.Serializable;

/**
 * A message type used to notify other servers in the cluster (or *this* server)
 * that there was a change to the destinations.
 */
public class DestMessage implements Serializable {

  public static enum Action {
    Restart,
    Notify
  }

  public static DestMessageBuilder createDestMessage() {
    return new DestMessageBuilder();
  }

  public static class DestMessageBuilder {
    private Action _action;
    private String _target;
    private String _msg;

    DestMessageBuilder() {
    }

    public DestMessageBuilder withAction(Action action) {
      _action = action;
      return this;
    };

    public DestMessageBuilder withTarget(String target) {
      _target = target;
      return this;
    }

    public DestMessageBuilder withMsg(String msg) {
      _msg = msg;
      return this;
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException when withAction was never called;
     * target and msg may stay null.
     */
    public DestMessage build() {
      return new DestMessage(Preconditions.checkNotNull(_action), _target, _msg);
    }
  }

  private final String _source;
  private final String _target;
  private final String _msg;
  private final Action _action;

  /**
   * The source is read from the environment when the message is constructed, so it names the
   * server that built it.
   */
  protected DestMessage(Action action, String target, String msg) {
    _action = action;
    _source = PLDependencies.getEnvironment().getServerId();
    _target = target;
    _msg = msg;
  }

  public Action getAction() {
    return _action;
  }

  public String getTarget() {
    return _target;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DestMessage msg = (DestMessage) o;
    return Objects.equal(_msg, msg._msg) && Objects.equal(_action, msg._action);
  }

  @Override public int hashCode() {
    return Objects.hashCode(_msg, _action);
  }

  @Override public String toString() {
    return String.format("<%s action=\"%s\" source=\"%s\" target=\"%s\"//>", _msg, _action, _source, _target);
  }
}
