/*
 * Exposes a ClusterTransport's statistics as a management bean whose attributes cannot be set. The
 * constructor derives the bean name from the transport's name and a type key, then calls init.
 * constructMBeanInfo declares a fixed set of counters plus any extra statistics the transport
 * describes in its metadata. getAttribute answers each name from the transport's current
 * statistics and hands names it does not own to the base class.
 */
package com.elnovio.pl.system.cluster.impl.mbeans;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.management.AbstractMBean;
import com.elnovio.pl.system.management.ManagementUtils;

import gw.plugin.cluster.ClusterTransport;
import gw.plugin.cluster.StatisticsAttributeInfo;
import gw.plugin.cluster.TransportError;
import gw.plugin.cluster.TransportStatistics;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Managed bean representing a {@link ClusterTransport}.
 */
public class ClusterTransportMBean extends AbstractMBean {

  /**
   * These names are shared by constructMBeanInfo and the switch in getAttribute, so a name changed
   * in one place must be changed in the other.
   */
  private static final String CONFIGURATION = "Configuration";
  private static final String MESSAGES_SENT = "MessagesSent";
  private static final String MESSAGES_RECEIVED = "MessagesReceived";
  private static final String ERRORS = "Errors";
  private static final String BYTES_SENT = "BytesSent";
  private static final String BYTES_RECEIVED = "BytesReceived";
  private static final String LAST_ERRORS = "LastErrors";

  private final ClusterTransport _clusterTransport;
  private final String _name;
  private final String _description;

  public ClusterTransportMBean(ClusterTransport clusterTransport, String type, String description) {
    _clusterTransport = clusterTransport;
    // genName reads _clusterTransport, so that field has to be assigned first; init runs last,
    // once every field is set.
    _name = genName(type);
    _description = description;
    init();
  }


  private String genName(String type) {
    try {
      // The domain is the ClusterTransport package name plus a dot and the transport name, with a
      // single type key. For example, a transport named tcp with type main gives that package name
      // followed by .tcp:type=main, in canonical form.
      return ObjectName.getInstance(ClusterTransport.class.getPackage().getName() + "." + _clusterTransport.getName(), "type", type).getCanonicalName();
    } catch (MalformedObjectNameException e) {
      throw new IllegalArgumentException("Could not create object name for " + _clusterTransport.getName(), e);
    }
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    final ImmutableList.Builder<AttributeInfo> attributes = ImmutableList.<AttributeInfo>builder()
        .addAll(STD_ATTRIBS.get())
        .add(new AttributeInfo(CONFIGURATION, "The transport configuration", String.class, true, false))
        .add(new AttributeInfo(MESSAGES_SENT, "Number of sent messages", Long.class, true, false))
        .add(new AttributeInfo(MESSAGES_RECEIVED, "Number of received messages", Long.class, true, false))
        .add(new AttributeInfo(ERRORS, "Number of transport errors", Long.class, true, false))
        .add(new AttributeInfo(BYTES_SENT, "Total size of all messages sent since start", Long.class, true, false))
        .add(new AttributeInfo(BYTES_RECEIVED, "Total size of all messages received since start", Long.class, true, false))
        .add(new AttributeInfo(LAST_ERRORS, "List of last transport errors", String[].class, true, false));
    // Extra attributes come from the statistics metadata present when the info is built. With no
    // statistics object, only the standard and fixed attributes are declared.
    final TransportStatistics statistics = _clusterTransport.getStatistics();
    if (statistics != null) {
      for (StatisticsAttributeInfo metadata : statistics.getOtherStatsMetadata()) {
        attributes.add(new AttributeInfo(metadata.getName(), metadata.getDescription(), metadata.getType(), true, false));
      }
    }
    return new GWMBeanInfo(getBeanName(), _description, attributes.build());
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  @Override
  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    // A null transport or null statistics gives an absent Optional, so each fixed attribute then
    // reads as null.
    Optional<TransportStatistics> stats = Optional
        .fromNullable(_clusterTransport == null ? null : _clusterTransport.getStatistics());
    switch (attributeName) {
      case CONFIGURATION:
        return stats.transform(s -> formatConfiguration(s.getConfiguration())).orNull();
      case MESSAGES_SENT:
        return stats.transform(TransportStatistics::getMessagesSent).orNull();
      case MESSAGES_RECEIVED:
        return stats.transform(TransportStatistics::getMessagesReceived).orNull();
      case ERRORS:
        return stats.transform(TransportStatistics::getErrors).orNull();
      case BYTES_SENT:
        return stats.transform(TransportStatistics::getBytesSent).orNull();
      case BYTES_RECEIVED:
        return stats.transform(TransportStatistics::getBytesReceived).orNull();
      case LAST_ERRORS:
        return stats.transform(s -> formatLastErrors(s.getLastErrors())).orNull();
      default:
        // Decides whether the name is one of the transport's extra statistics. With statistics
        // present, a listed name is read from getOtherStats and any other name goes to
        // super.getAttribute. With no statistics, or(true) sends every unknown name to the
        // extra-statistics branch, which yields null.
        boolean additionalData = stats.transform(s -> s.getOtherStatsMetadata().stream().anyMatch(e -> e.getName().equals(attributeName))).or(true);
        return (Object) (additionalData
            ? stats.transform(s -> s.getOtherStats().get(attributeName)).orNull()
            : super.getAttribute(attributeName));
    }
  }

  private String formatConfiguration(final Map<String, Object> configuration) {
    // Renders one line per entry as key = value, joined by the platform line separator, with null
    // keys or values printed as null. For example, {host=a, port=null} becomes the two lines host
    // = a and port = null.
    return Joiner.on(System.lineSeparator()).withKeyValueSeparator(" = ").useForNull("null").join(configuration);
  }

  private String[] formatLastErrors(List<TransportError> lastErrors) {
    // Each error becomes one JSON string built from its time, message and throwable, keeping the
    // list order.
    return FluentIterable.from(lastErrors)
        .transform(error -> ManagementUtils.eventAsJson(error.getTime(), error.getMessage(), error.getThrowable()))
        .toArray(String.class);
  }

  /**
   * All attributes of this MBean are read-only.
   */
  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    // An IllegalArgumentException reaches the caller here, not either of the declared exceptions.
    throw new IllegalArgumentException("Attribute " + attribute + " is readonly");
  }

}
