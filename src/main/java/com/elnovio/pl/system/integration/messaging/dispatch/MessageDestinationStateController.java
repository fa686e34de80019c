/*
 * Persists and reads the suspend state of each message destination as a JSON string in a Parameter
 * row named with a fixed prefix plus the destination ID. The singleton offers single reads, a bulk
 * read through a prefix query, and writes that each open and commit their own bundle.
 * DestinationState holds an actual and an expected suspend direction, serializes them as "actual"
 * and "expected" JSON fields, and maps the actual direction to a destination status. StateWriter
 * queues changes for one destination from any thread and persists them in order when flushed,
 * retrying a failed write with a growing delay until a timeout.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.FibonacciDelayTimer;

import entity.Parameter;

import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.messaging.MessageProcessingDirection;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;

import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

import typekey.MessageDestinationStatus;
import typekey.ParameterType;

/**
 * A controller for updating/retrieving the current status of a message destination.
 */
public class MessageDestinationStateController {
  /**
   * The parameter for destination 7 is named this prefix followed by "7"; getAllStates and
   * extractDestIdFromParameterName both rely on this exact format.
   */
  private static final String PARAMETER_NAME_PREFIX = "MessageDestination.State.";

  /**
   * Created eagerly and returned by getInstance; each StateWriter is an inner instance bound to
   * this object.
   */
  private static final MessageDestinationStateController _instance = new MessageDestinationStateController();

  private MessageDestinationStateController() {
    // prevent publicly creating new instances
  }

  /**
   * Opens and commits a new bundle, so the caller needs no bundle of its own; any exception while
   * writing or committing is logged and reported as false instead of being thrown.
   */
  public boolean persistState(int destId, DestinationState state) {
    String json = state.toJson();

    try {
      Bundle bundle = new EntityBundleImpl();
      // Writing to the same name overwrites the earlier value, so the last successful write for a
      // destination wins.
      PLDependencies.getParameterAccess().setParameterString(bundle, PARAMETER_NAME_PREFIX + destId, json);
      bundle.commit();
      return true;
    } catch (Exception e) {
      LoggerCategory.MESSAGING.error("Failed to persist {} state for destination {}. The destination may not be " +
          "started in the correct state when the messaging engine or the server is restarted.", destId, state.toStatus().getCode(), e);
      return false;
    }
  }

  /**
   * Returns null when no parameter exists for the destination (the null default passed here) or
   * when its JSON cannot be parsed, so callers must handle null.
   */
  public DestinationState getState(int destId) {
    String json = PLDependencies.getParameterAccess().getParameterString(PARAMETER_NAME_PREFIX + destId, null);

    return DestinationState.fromJson(json);
  }

  /**
   * Only string parameters whose name starts with the prefix are read; rows whose suffix is not an
   * integer or whose JSON does not parse are skipped, so the returned map can hold fewer entries
   * than matching rows.
   */
  public Map<Integer, DestinationState> getAllStates() {
    // Get all Parameter entities starting with the PARAMETER_NAME_PREFIX value
    Iterable<Parameter> result = Queries
        .<Parameter>createQuery(Parameter.TYPE.get())
        .compare(entity.Parameter.PARAMETERTYPE_PROP.get(), Relop.Equals, ParameterType.TC_STRING.get())
        .startsWith(Parameter.PARAMETERNAME_PROP.get(), PARAMETER_NAME_PREFIX, false)
        .select();

    // Transform Parameter entities into an Integer > DestinationState Map
    ImmutableMap.Builder<Integer, DestinationState> map = ImmutableMap.builder();
    for (Parameter p : result) {
      Integer destId = extractDestIdFromParameterName(p.getParameterName());
      DestinationState state = DestinationState.fromJson(p.getStringValue());
      // Both checks are needed because each helper logs a warning and returns null instead of
      // throwing.
      if (destId != null && state != null) {
        map.put(destId, state);
      }
    }

    return map.build();
  }

  /**
   * Each call makes a new writer with its own queue and lock, so two writers for the same
   * destination do not coordinate their flushes.
   */
  public StateWriter createWriter(int destId) {
    return new StateWriter(destId);
  }

  /**
   * For example, "MessageDestination.State.12" yields 12, while "MessageDestination.State.abc" or
   * a name without the prefix logs a warning and yields null.
   */
  private Integer extractDestIdFromParameterName(String parameterName) {
    String errorMsgTemplate = "Illegal parameter name: '{}'. Ignore it.";
    if (!parameterName.startsWith(PARAMETER_NAME_PREFIX)) {
      LoggerCategory.MESSAGING.warn(errorMsgTemplate, parameterName);
      return null;
    }

    try {
      return Integer.parseInt(parameterName.substring(PARAMETER_NAME_PREFIX.length()));
    } catch (NumberFormatException e) {
      LoggerCategory.MESSAGING.warn(errorMsgTemplate, parameterName, e);
      return null;
    }
  }

  public static MessageDestinationStateController getInstance() {
    return _instance;
  }

  /**
   * Maps both to SUSPENDED, inbound to SUSPENDEDINBOUND and outbound to SUSPENDEDOUTBOUND; null is
   * rejected with IllegalArgumentException.
   */
  public static MessageDestinationStatus suspendDirectionToStatus(MessageProcessingDirection direction) {
    if (direction == null) {
      throw new IllegalArgumentException();
    }
    switch (direction) {
      case both:
        return MessageDestinationStatus.TC_SUSPENDED.get();
      case inbound:
        return MessageDestinationStatus.TC_SUSPENDEDINBOUND.get();
      case outbound:
        return MessageDestinationStatus.TC_SUSPENDEDOUTBOUND.get();
      // Reached for any direction value other than the three handled above.
      default:
        throw new UnsupportedOperationException("Unexpected: " + direction);
    }
  }

  /**
   * A POJO class that captures the following information:
   * <ul>
   *   <li>Actual suspend direction: null, both, outbound or inbound</li>
   *   <li>Expected suspend direction: null, both, outbound or inbound</li>
   * </ul>
   */
  public static class DestinationState {
    /**
     * A constant used for JSON serialization
     */
    private static final String EXPECTED_FIELD_NAME = "expected";
    /**
     * A constant used for JSON serialization
     */
    private static final String ACTUAL_FIELD_NAME = "actual";

    /**
     * Read by toStatus; null means no suspension, which toStatus reports as STARTED.
     */
    private final MessageProcessingDirection _actualSuspendDirection;

    /**
     * Not used by toStatus; callers read it through getExpectedSuspendDirection.
     */
    private final MessageProcessingDirection _expectedSuspendDirection;

    public DestinationState(MessageProcessingDirection actualSuspendDirection, MessageProcessingDirection expectedSuspendDirections) {
      _actualSuspendDirection = actualSuspendDirection;
      _expectedSuspendDirection = expectedSuspendDirections;
    }

    /**
     * Sets the actual and the expected direction to the same value.
     */
    public DestinationState(MessageProcessingDirection suspendDirection) {
      this(suspendDirection, suspendDirection);
    }

    /**
     * @param json the JSON representation
     * @return an instance of DestinationState with fields deserialized from the JSON
     */
    private static DestinationState fromJson(String json) {
      // A missing parameter gives null without a warning; malformed JSON, a missing field
      // (getString throws) or an unknown direction name (valueOf throws) are logged and also give
      // null.
      if (json == null) {
        return null;
      }
      try {
        JSONObject jsonObject = new JSONObject(json);
        MessageProcessingDirection actual = jsonToDirection(jsonObject.getString(ACTUAL_FIELD_NAME));
        MessageProcessingDirection expected = jsonToDirection(jsonObject.getString(EXPECTED_FIELD_NAME));
        return new DestinationState(actual, expected);
      } catch (Exception e) {
        LoggerCategory.MESSAGING.warn("Cannot parse: '{}'. Ignore the state.", json, e);
        return null;
      }
    }

    /**
     * @return a string containing the JSON representation of this object
     */
    private String toJson() {
      // For actual inbound and expected null the object holds actual "inbound" and expected "".
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(ACTUAL_FIELD_NAME, directionToJson(_actualSuspendDirection));
      jsonObject.put(EXPECTED_FIELD_NAME, directionToJson(_expectedSuspendDirection));
      return jsonObject.toString();
    }

    /**
     * @param direction the direction that needs to be serialized
     * @return the string representative of the direction parameter
     */
    private static String directionToJson(MessageProcessingDirection direction) {
      // Null is written as an empty string, which jsonToDirection maps back to null, so null
      // directions round-trip.
      return direction != null ? direction.name() : "";
    }

    /**
     * @param json a string containing the JSON representation of the message processing direction
     * @return a message processing direction object represented by the json string, otherwise null
     */
    private static MessageProcessingDirection jsonToDirection(String json) {
      // A non-empty value must match an enum constant name exactly, such as "outbound"; otherwise
      // valueOf throws and fromJson discards the whole state.
      return Strings.isNullOrEmpty(json) ? null : MessageProcessingDirection.valueOf(json);
    }

    /**
     * @return the {@link #_expectedSuspendDirection}
     */
    public MessageProcessingDirection getExpectedSuspendDirection() {
      return _expectedSuspendDirection;
    }

    /**
     * @return the current message destination status based on the suspend direction
     */
    public MessageDestinationStatus toStatus() {
      // Only the actual direction decides the status.
      if (_actualSuspendDirection != null) {
        return suspendDirectionToStatus(_actualSuspendDirection);
      }
      return MessageDestinationStatus.TC_STARTED.get();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      DestinationState that = (DestinationState) o;
      // Enum values are compared by identity, which also treats two nulls as equal.
      return _actualSuspendDirection == that._actualSuspendDirection &&
          _expectedSuspendDirection == that._expectedSuspendDirection;
    }

    @Override
    public int hashCode() {
      return Objects.hash(_actualSuspendDirection, _expectedSuspendDirection);
    }
  }

  /**
   * A non-static inner class so it can call the outer persistState; it is created only through
   * createWriter because its constructor is private.
   */
  class StateWriter {
    /**
     * A concurrent queue lets queueStateChange run from any thread without taking _flushLock.
     */
    private final Queue<DestinationState> _queue = new ConcurrentLinkedQueue<>();
    private final int _destId;
    private final Object _flushLock = new Object();

    private StateWriter(int destId) {
      _destId = destId;
    }

    public void queueStateChange(DestinationState state) {
      _queue.add(state);
    }

    public void flushQueue(long timeout) {
      // The lock makes flushes of this writer run one at a time, persisting states in queue order;
      // states queued during a flush are picked up by the same loop.
      synchronized (_flushLock) {
        while (!_queue.isEmpty()) {
          DestinationState state = _queue.poll();

          boolean success = persistState(_destId, state);
          if (!success) {
            // A new timer for each failed state gives every state the full timeout.
            FibonacciDelayTimer timer = new FibonacciDelayTimer(timeout);

            try {
              // Retries at least once after a delay and stops on success or when timer.advance
              // returns false; the state is then dropped and the loop moves on to the next one.
              do {
                timer.delay();
                LoggerCategory.MESSAGING.info("Failed to persist {} state for destination {}. ", _destId, state.toStatus().getCode());
                success = persistState(_destId, state);
              }
              while (!success && timer.advance());
            } catch (InterruptedException ex) {
              // Restores the interrupt flag; the current state stays unpersisted and the loop
              // continues with any remaining queued states.
              Thread.currentThread().interrupt();
            }
          }
        }
      }
    }
  }
}
