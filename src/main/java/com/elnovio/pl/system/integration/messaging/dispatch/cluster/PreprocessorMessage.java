/*
 * Carries a cluster instruction to start or stop a preprocessor: an action, a destination id, a
 * node id, optional target and text, and the building server's id as the source. Callers get a
 * builder from createMessage, set fields, then call build, which requires an action. Equality,
 * hashing and the string form all leave out the destination and node ids.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.cluster;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.io.Serializable;

/**
 * A message type used to tell servers in the cluster (or *this* server)
 * to start or stop the preprocessor for a destination.
 */
public class PreprocessorMessage implements Serializable {

  public static enum Action {
    Start,
    Stop
  }

  /**
   * The source is taken from the local environment at construction, not passed in by the builder.
   */
  protected PreprocessorMessage(Action action, int destId, int nodeId, String target, String msg) {
    _action = action;
    _source = PLDependencies.getEnvironment().getServerId();
    _target = target;
    _destId = destId;
    _nodeId = nodeId;
    _msg = msg;
  }

  public Action getAction() {
    return _action;
  }

  public String getTarget() {
    return _target;
  }

  public int getDestId() { return _destId;}

  public int getNodeId() { return _nodeId;}

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PreprocessorMessage msg = (PreprocessorMessage) o;
    // Only text and action are compared, so a Start for destination 1 and a Start for destination
    // 2 with the same text are equal.
    return Objects.equal(_msg, msg._msg) && Objects.equal(_action, msg._action);
  }

  @Override public int hashCode() {
    return Objects.hashCode(_msg, _action);
  }

  @Override public String toString() {
    return String.format("<%s action=\"%s\" source=\"%s\" target=\"%s\"//>", _msg, _action, _source, _target);
  }

  private final String _source;
  private final String _target;
  private final int _destId;
  private final int _nodeId;
  private final String _msg;
  private final PreprocessorMessage.Action _action;

  public static PreprocessorMessage.Builder createMessage() {
    return new PreprocessorMessage.Builder();
  }

  public static class Builder {
    private PreprocessorMessage.Action _action;
    private String _target;
    private String _msg;
    /**
     * Ids that are never set stay at the int default of 0.
     */
    private int _destId;
    private int _nodeId;

    Builder() {
    }

    public PreprocessorMessage.Builder withAction(PreprocessorMessage.Action action) {
      _action = action;
      return this;
    };

    public PreprocessorMessage.Builder withTarget(String target) {
      _target = target;
      return this;
    }

    public PreprocessorMessage.Builder withDestId(int destId) {
      _destId = destId;
      return this;
    }

    public PreprocessorMessage.Builder withNodeId(int nodeId) {
      _nodeId = nodeId;
      return this;
    }

    public PreprocessorMessage.Builder withMsg(String msg) {
      _msg = msg;
      return this;
    }

    public PreprocessorMessage build() {
      // Throws NullPointerException if no action was set.
      return new PreprocessorMessage(Preconditions.checkNotNull(_action), _destId, _nodeId, _target, _msg);
    }
  }
}
