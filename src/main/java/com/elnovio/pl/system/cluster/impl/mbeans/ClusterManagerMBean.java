/*
 * A management bean with no attributes that offers two operations: one returns the cluster state
 * as indented JSON, and one tells the cluster state provider that a given server has failed.
 * executeOperation dispatches by operation name, checks the parameter count, casts the arguments
 * and calls the ClusterStateProvider instance. Any other operation name goes to the base class.
 */
package com.elnovio.pl.system.cluster.impl.mbeans;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.management.AbstractMBean;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.system.cluster.ClusterStateProvider;
import gw.i18n.DateTimeFormat;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.plugin.management.OperationInfo;

import java.util.Collections;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Cluster manager operations managed bean.
 */
public class ClusterManagerMBean extends AbstractMBean {

  /**
   * These names must match both the OperationInfo entries in constructMBeanInfo and the cases in
   * executeOperation.
   */
  @VisibleForTesting
  static final String OPERATION_GET_CLUSTER_STATE_AS_JSON = "getClusterStateAsJson";
  @VisibleForTesting
  static final String OPERATION_NODE_FAILED = "nodeFailed";

  private final String _name;

  public ClusterManagerMBean() {
    try {
      // The bean name uses the ClusterStateProvider package as its domain with type=manager; init
      // follows so that the name is already set.
      _name = ObjectName.getInstance(ClusterStateProvider.class.getPackage().getName(), "type", "manager").getCanonicalName();
    } catch (MalformedObjectNameException e) {
      throw new IllegalArgumentException("Could not create object name", e);
    }
    init();
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    final List<OperationInfo> operations = ImmutableList.<OperationInfo>builder()
        .add(OperationInfo.builder(OPERATION_GET_CLUSTER_STATE_AS_JSON, "Returns json list of all nodes in the cluster")
                 .withSideEffects(false)
                 .withReturnType(String.class)
                 .build())
        .add(OperationInfo.builder(OPERATION_NODE_FAILED, "Cleans and releases resources holding by a specified node")
            .withSideEffects(true)
            .addInputParameter("serverId", String.class, "ServerId of a failed node")
            .addInputParameter("evenIfInCluster", Boolean.class, "Consider the node as failed even if it is still in the cluster")
            .withReturnType(void.class)
            .build())
        .build();
    // Only the operations list is non-empty, which matches getAttribute and setAttribute rejecting
    // every name.
    return new GWMBeanInfo(getBeanName(), "Cluster Manager", Collections.emptyList(), Collections.emptyList(), operations);
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  @Override
  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    throw new AttributeNotFoundException();
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    throw new AttributeNotFoundException();
  }

  @Override
  public Object executeOperation(String name, Object[] parameters) {
    switch (name) {
      case OPERATION_GET_CLUSTER_STATE_AS_JSON: return getClusterStateAsJson(parameters);
      case OPERATION_NODE_FAILED: nodeFailed(parameters); return null;
      default:
        return super.executeOperation(name, parameters);
    }
  }

  private void nodeFailed(Object[] parameters) {
    checkNumberOfParameters(parameters, 2);
    // Expects exactly a String server id and a Boolean. A null id fails checkNotNull with a
    // NullPointerException, a null flag fails on unboxing, and other types fail the casts with a
    // ClassCastException.
    String serverId = Preconditions.checkNotNull((String)parameters[0]);
    boolean evenIfInCluster = (Boolean)parameters[1];
    getClusterStateProvider().nodeFailed(serverId, evenIfInCluster);
  }

  private String getClusterStateAsJson(Object[] parameters) {
    checkNumberOfParameters(parameters, 0);
    // A new serializer is built on each call, using the short date and short time output format.
    ClusterStateJsonSerializer serializer = createStateSerializer();
    return serializer.toJson(getClusterStateProvider().getClusterState());
  }

  /**
   * A null array fails with a NullPointerException on length. A wrong count, for example one
   * argument for nodeFailed, throws an IllegalArgumentException that names the count received.
   */
  private void checkNumberOfParameters(Object[] parameters, int expected) {
    if (parameters.length != expected) {
      throw new IllegalArgumentException("Unexpected number of parameters: " + parameters.length);
    }
  }

  /**
   * Package-private and non-final, so a subclass in this package can replace the serializer, and
   * likewise the provider below.
   */
  @VisibleForTesting
  ClusterStateJsonSerializer createStateSerializer() {
    return new ClusterStateJsonSerializer(DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT));
  }

  @VisibleForTesting
  ClusterStateProvider getClusterStateProvider() {
    // The provider instance is looked up on every call rather than held in a field.
    return ClusterStateProvider.instance();
  }
}
