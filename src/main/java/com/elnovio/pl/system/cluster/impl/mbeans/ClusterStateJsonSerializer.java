/*
 * Turns a ClusterState into indented JSON: a top object with the unassigned components and the
 * members, where each member carries its own components. Two Guava functions map members and
 * components to JSON objects, and serializeCollection applies them to whole collections. The inner
 * builder decides how each value type is written: dates as both formatted text and milliseconds,
 * enums as lower-case names, and a repeated key is rejected.
 */
package com.elnovio.pl.system.cluster.impl.mbeans;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import gw.api.system.cluster.ClusterMemberState;
import gw.api.system.cluster.ClusterState;
import gw.api.system.cluster.ComponentInfo;

import java.text.Format;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a {@link ClusterState} as JSON.
 */
class ClusterStateJsonSerializer {

  private static final int JSON_INDENT = 2;
  /**
   * Appended to a date field's key to name its millisecond twin, as in started and startedAsLong.
   */
  @VisibleForTesting
  static final String AS_LONG_SUFFIX = "AsLong";

  static final String SERVER_ID = "serverId";
  static final String IN_CLUSTER = "inCluster";
  static final String RUNLEVEL = "runlevel";
  static final String ROLES = "roles";
  static final String SERVER_STARTED = "serverStarted";
  static final String LAST_UPDATE_TIME = "lastUpdateTime";
  static final String PLANNED_SHUTDOWN_INITIATED = "plannedShutdownInitiated";
  static final String PLANNED_SHUTDOWN_TIME = "plannedShutdownTime";
  static final String BG_TASKS_STOPPED = "bgTasksStopped";
  static final String USER_SESSIONS = "userSessions";
  static final String COMPONENTS = "components";
  static final String TYPE = "type";
  static final String UNIQUE_ID = "uniqueId";
  static final String CODE = "code";
  static final String NAME = "name";
  static final String STATE = "state";
  static final String START_REQUESTED = "startRequested";
  static final String STARTED = "started";
  static final String LEASE_EXPIRATION = "leaseExpiration";
  static final String TRANSFER_REQUESTED = "transferRequested";
  static final String TRANSFER_TARGET = "transferTarget";
  static final String TERMINATE_REQUESTED = "terminateRequested";
  static final String STOPPED = "stopped";
  static final String RETRY_FAILOVER = "retryFailover";
  static final String REPLACEMENT_ID = "replacementId";
  static final String UNASSIGNED_COMPONENTS = "unassignedComponents";
  static final String MEMBERS = "members";

  /**
   * Used for every Date written through JSONObjectBuilder; the builder is an inner class so that
   * it can reach this format.
   */
  private final Format _timestampFormat;

  /**
   * apply reads _componentToJson, which is declared below. This works because apply only runs when
   * a state is serialized, after construction has set both fields.
   */
  @VisibleForTesting
  final Function<ClusterMemberState, JSONObject> _memberToJson = new Function<ClusterMemberState, JSONObject>() {
    @Override
    public JSONObject apply(ClusterMemberState member)
    {
      // Keys appear in this order and must be distinct, since putObject throws on a repeated key.
      return new JSONObjectBuilder()
          .put(SERVER_ID, member.getServerId())
          .put(IN_CLUSTER, member.isInCluster())
          .put(RUNLEVEL, member.getRunlevel())
          .put(ROLES, new JSONArray(member.getRoles()))
          .put(SERVER_STARTED, member.getServerStarted())
          .put(LAST_UPDATE_TIME, member.getLastUpdateTime())
          .put(PLANNED_SHUTDOWN_INITIATED, member.getPlannedShutdownInitiated())
          .put(PLANNED_SHUTDOWN_TIME, member.getPlannedShutdownTime())
          .put(BG_TASKS_STOPPED, member.getBgTasksStopped())
          .put(USER_SESSIONS, member.getUserSessions())
          .put(COMPONENTS, serializeCollection(member.getComponents(), _componentToJson))
          .build();
    }
  };

  @VisibleForTesting
  final Function<ComponentInfo, JSONObject> _componentToJson = new Function<ComponentInfo, JSONObject>() {
    @Override
    public JSONObject apply(ComponentInfo component) {
      // Each getter result picks the put overload by its static type, so Date fields also add an
      // AsLong key and enum fields become lower-case names.
      return new JSONObjectBuilder()
          .put(TYPE, component.getType())
          .put(UNIQUE_ID, component.getUniqueId())
          .put(CODE, component.getCode())
          .put(NAME, component.getName())
          .put(STATE, component.getState())
          .put(SERVER_ID, component.getServerId())
          .put(START_REQUESTED, component.getStartRequested())
          .put(STARTED, component.getStarted())
          .put(LEASE_EXPIRATION, component.getLeaseExpiration())
          .put(TRANSFER_REQUESTED, component.getTransferRequested())
          .put(TRANSFER_TARGET, component.getTransferTarget())
          .put(TERMINATE_REQUESTED, component.getTerminateRequested())
          .put(STOPPED, component.getStopped())
          .put(RETRY_FAILOVER, component.getRetryFailover())
          .put(REPLACEMENT_ID, component.getReplacementId())
          .build();
    }
  };

  public ClusterStateJsonSerializer(Format timestampFormat) {
    super();
    _timestampFormat = timestampFormat;
  }

  @VisibleForTesting
  JSONObject serializeClusterState(ClusterState state) {
    // unassignedComponents comes before members in the output because the builder keeps insertion
    // order.
    return new JSONObjectBuilder()
        .put(UNASSIGNED_COMPONENTS, serializeCollection(state.getUnassignedComponents(), _componentToJson))
        .put(MEMBERS, serializeCollection(state.getMembers(), _memberToJson))
        .build();
  }

  public String toJson(ClusterState state) {
    JSONObject json = serializeClusterState(state);
    // toString with an indent of 2 nests each level two more spaces.
    return json.toString(JSON_INDENT);
  }

  private <T> JSONArray serializeCollection(Collection<T> collection, Function<T,JSONObject> elementSerializer) {
    // Collections2.transform returns a lazy view; the JSONArray constructor walks it once, calling
    // the serializer for each element at that point. A null collection fails with a
    // NullPointerException.
    return new JSONArray(Collections2.transform(collection, elementSerializer));
  }

  /**
   * Helper allowing to easily build JSONObjects from fields.
   */
  private class JSONObjectBuilder {

    private final JSONObject _delegate;

    public JSONObjectBuilder() {
      super();
      // keeps keys in insertion order
      _delegate = new JSONObject(new LinkedHashMap<String, Object>()) {
        public Iterator sortedKeys() {
          return keys();
        }
      };
    }

    public JSONObjectBuilder put(String key, String value) throws JSONException {
      return putObject(key, value);
    }

    public JSONObjectBuilder put(String key, JSONArray value) throws JSONException {
      return putObject(key, value);
    }

    public JSONObjectBuilder put(String key, Boolean value) throws JSONException {
      return putObject(key, value);
    }

    public JSONObjectBuilder put(String key, Integer value) throws JSONException {
      return putObject(key, value);
    }

    public JSONObjectBuilder put(String key, Long value) throws JSONException {
      return putObject(key, value);
    }

    public JSONObjectBuilder put(String key, Date value) throws JSONException {
      // For a null date both puts still happen, but org.json's put with a null value removes the
      // key, so null fields, dates included, are left out of the output. A date whose getTime is
      // 1500 gives the formatted text under key and 1500 under key plus AsLong.
      put(key, value != null ? _timestampFormat.format(value) : null);
      put(key + AS_LONG_SUFFIX, value != null ? value.getTime() : null);
      return this;
    }

    public JSONObjectBuilder put(String key, Enum<?> value) throws JSONException {
      // Lower-cases the constant name, so a constant STARTED becomes started, and passes it to the
      // String overload.
      return put(key, value != null ? value.name().toLowerCase() : null);
    }

    private JSONObjectBuilder putObject(String key, Object value) throws JSONException {
      // has only sees keys that currently hold a value, so a key first put with null can be put
      // again without this error.
      if (_delegate.has(key)) {
        throw new IllegalArgumentException("Duplicated key: " + key);
      }
      _delegate.put(key, value);
      return this;
    }

    public JSONObject build() {
      return _delegate;
    }
  }
}
