/*
 * Publishes the state of a cluster channel as read-only management attributes and offers a
 * reconnect operation. The bean info declares fixed string attributes for the local address, the
 * member list, the coordinator and the batch server. It also adds one "<name>Stats" attribute for
 * each protocol in the channel's stack that currently reports stats. getAttribute resolves these
 * names against the channel, its current member list and the lock manager. The coordinator is the
 * first entry of the member list, and the batch server is whichever node holds the singleton
 * distributed lock.
 */
package com.elnovio.pl.system.management;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.plugin.management.OperationInfo;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.DistributedLock;
import com.elnovio.pl.system.cluster.DistributedLockManager;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.stack.Protocol;

public class ClusterManagementMBean extends AbstractMBean {

  private ClusterChannel _channel;
  private DistributedLockManager _lockManager;

  private static final String CHANNEL_ADDRESS = "ChannelAddress";
  private static final String CLUSTER_MEMBERS = "ClusterMembers";
  private static final String CLUSTER_COORDINATOR_ADDRESS = "ClusterCoordinatorAddress";
  private static final String BATCH_SERVER_ADDRESS = "BatchServerAddress";

  public ClusterManagementMBean(ClusterChannel channel, DistributedLockManager lockManager) {
    _channel = channel;
    _lockManager = lockManager;
    init();
  }

  protected GWMBeanInfo constructMBeanInfo() {
    List<AttributeInfo> attributeInfoList = new ArrayList<AttributeInfo>(4);
    attributeInfoList.add(new AttributeInfo(CHANNEL_ADDRESS, "The address of the cluster channel on this server", String.class, true, false));
    attributeInfoList.add(new AttributeInfo(CLUSTER_MEMBERS, "The cluster channel addresses of all machines currently in the cluster (including this one)", String.class, true, false));
    attributeInfoList.add(new AttributeInfo(CLUSTER_COORDINATOR_ADDRESS, "The cluster channel address of the cluster coordinator", String.class, true, false));
    attributeInfoList.add(new AttributeInfo(BATCH_SERVER_ADDRESS, "The cluster channel address of the batch server", String.class, true, false));
    attributeInfoList.add(new AttributeInfo(BATCH_SERVER_ADDRESS, "The cluster channel address of the batch server", String.class, true, false));

    // Stats attributes are found when the info is built, so a protocol whose printStats() is null
    // at that moment gets no attribute. For example, a protocol named "UNICAST" that reports stats
    // yields an attribute named "UNICASTStats".
    for (Object o : _channel.getProtocols()) {
      Protocol protocol = (Protocol) o;
      if (protocol.printStats() != null) {
        attributeInfoList.add(new AttributeInfo(protocol.getName() + "Stats", "The stats for a particular protocol", String.class, true, false));
      }
    }

    // reconnect is registered as the bean's single operation, with a void result.
    return new GWMBeanInfo(
        ClusterManagementMBean.class.getName(), "Elnovio Cluster Management", attributeInfoList, null,
        Collections.singletonList(new OperationInfo("reconnect","Will force the node to reconnect", void.class, false, true))
    );
  }

  /**
   * A ChannelException from the disconnect and reconnect is logged to the server cluster category
   * and not rethrown, so the operation returns normally either way.
   */
  public void reconnect() {
    try {
      _channel.disconnectAndReconnect();
    } catch (ChannelException e) {
      PLLoggerCategory.SERVER_CLUSTER.error("on reconnect via jmx caught", e);
    }
  }

  public String getBeanName() {
    return "com.elnovio.pl.system.cluster:type=cluster";
  }

  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    try {
      // Any name ending in "Stats" is taken as a protocol stats request before the fixed names are
      // checked. The last 5 characters are cut off, so "UNICASTStats" looks up the protocol
      // "UNICAST".
      if (attributeName.endsWith("Stats")) {
        String name = attributeName.substring(0, attributeName.length() - 5);
        for (Object o : _channel.getProtocols()) {
          Protocol protocol = (Protocol) o;
          if (protocol.getName().equals(name)) {
            return protocol.printStats();
          }
        }
        // A stats name that matches no protocol in the stack returns an empty string rather than
        // raising AttributeNotFoundException.
        return "";
      } else if (attributeName.equals(CHANNEL_ADDRESS)) {
        return _channel.getLocalAddress().toString();
      } else if (attributeName.equals(CLUSTER_MEMBERS)) {
        return _channel.getCurrentMemberList().toString();
      } else if (attributeName.equals(CLUSTER_COORDINATOR_ADDRESS)) {
        // The coordinator is read as the first member of the current list. An empty list returns a
        // localized "no members" message instead of an address.
        List members = _channel.getCurrentMemberList();
        if (members.size() == 0) {
          return PLDisplayKeys.Java_JMX_MBeans_Cluster_NoMembers.localize();
        } else {
          return members.get(0).toString();
        }
      } else if (attributeName.equals(BATCH_SERVER_ADDRESS)) {
        // The batch server is identified as the holder of the singleton lock. When no node holds
        // that lock, a localized message is returned instead of an address.
        Address address = _lockManager.getLockHolderAddress(DistributedLock.SINGLETON_LOCK);
        if (address == null) {
          return PLDisplayKeys.Java_JMX_MBeans_Cluster_NoBatchServer.localize();
        } else {
          return address.toString();
        }
      } else {
        throw new AttributeNotFoundException();
      }
    }
    catch (ChannelClosedException ignore) {
      // If the channel is closed during any of the lookups above, the attribute value becomes a
      // localized "channel closed" message instead of an exception.
      return PLDisplayKeys.Java_JMX_MBeans_Cluster_ClusterChannelClosed.localize();
    }
  }

  /**
   * Every attribute is declared read-only, and this method accepts a write and leaves all state
   * unchanged.
   */
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
  }
}
