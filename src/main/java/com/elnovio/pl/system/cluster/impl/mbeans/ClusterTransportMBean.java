/*
 * Exposes a cluster transport's statistics as read-only management attributes. The bean name is
 * built once from the transport's name and the given type. constructMBeanInfo lists the standard
 * attributes, eight fixed statistics and any extra statistics the transport reports at that
 * moment. getAttribute reads the transport's current statistics on each call and maps an attribute
 * name to a value, giving null when no statistics are available.
 */
package com.elnovio.pl.system.cluster.impl.mbeans;

import com.google.common.base.Joiner;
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
import java.util.Optional;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * A MBean capturing the statistical information about a ClusterTransport
 */
public class ClusterTransportMBean extends AbstractMBean {

  private static final String CONFIGURATION = "Configuration";
  private static final String MESSAGES_SENT = "MessagesSent";
  private static final String CLIENT_MESSAGES_RECEIVED = "ClientMessagesReceived";
  private static final String MESSAGES_RECEIVED = "MessagesReceived";
  private static final String ERRORS = "Errors";
  private static final String BYTES_SENT = "BytesSent";
  private static final String BYTES_RECEIVED = "BytesReceived";
  private static final String LAST_ERRORS = "LastErrors";

  private final ClusterTransport _clusterTransport;
  private final String _name;
  private final String _description;

  public ClusterTransportMBean( ClusterTransport clusterTransport, String type, String description ) {
    _clusterTransport = clusterTransport;
    // genName reads _clusterTransport, so the transport must be assigned before this line.
    _name = genName( type );
    _description = description;
    init();
  }

  private String genName( String type ) {
    try {
      // For a transport named "SingleNodeUnicast" and type "Cluster", the result is
      // "gw.plugin.cluster.SingleNodeUnicast:type=Cluster". An illegal character in the name
      // becomes an IllegalArgumentException.
      return ObjectName.getInstance( ClusterTransport.class.getPackage().getName() + "." + _clusterTransport.getName(), "type", type ).getCanonicalName();
    } catch( MalformedObjectNameException e ) {
      throw new IllegalArgumentException( "Could not create object name for " + _clusterTransport.getName(), e );
    }
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    ImmutableList.Builder<AttributeInfo> attributes =  ImmutableList.<AttributeInfo>builder()
        .addAll( STD_ATTRIBS.get() )
        .add( new AttributeInfo( CONFIGURATION, "The transport configuration", String.class, true, false ) )
        .add( new AttributeInfo( MESSAGES_SENT, "Number of sent messages", Long.class, true, false ) )
        .add( new AttributeInfo( CLIENT_MESSAGES_RECEIVED, "Number of received client messages", Long.class, true, false ) )
        .add( new AttributeInfo( MESSAGES_RECEIVED, "Number of received messages", Long.class, true, false ) )
        .add( new AttributeInfo( ERRORS, "Number of transport errors", Long.class, true, false ) )
        .add( new AttributeInfo( BYTES_SENT, "Total size of all messages sent since start", Long.class, true, false ) )
        .add( new AttributeInfo( BYTES_RECEIVED, "Total size of all messages received since start", Long.class, true, false ) )
        .add( new AttributeInfo( LAST_ERRORS, "List of last transport errors", String[].class, true, false ) );

    // Extra attributes are added only if the transport has statistics when the info is built, so
    // statistics that appear later are not listed here.
    TransportStatistics statistics = _clusterTransport.getStatistics();
    if( statistics != null ) {
      for( StatisticsAttributeInfo metadata : statistics.getOtherStatsMetadata() ) {
        attributes.add( new AttributeInfo( metadata.getName(), metadata.getDescription(), metadata.getType(), true, false ) );
      }
    }

    return new GWMBeanInfo( getBeanName(), _description, attributes.build() );
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  @Override
  public Object getAttribute( String attributeName ) throws AttributeNotFoundException {
    // The result is empty if either the transport or its statistics is null, and then every named
    // case below returns null.
    Optional<TransportStatistics> stats = Optional.ofNullable( _clusterTransport )
        .map( ClusterTransport::getStatistics );
    switch( attributeName ) {
      case CONFIGURATION:
        return stats
            .map( s -> formatConfiguration( s.getConfiguration() ) )
            .orElse( null );
      case MESSAGES_SENT:
        return stats
            .map( TransportStatistics::getMessagesSent )
            .orElse( null );
      case CLIENT_MESSAGES_RECEIVED:
        return stats
            .map( TransportStatistics::getClientMessagesReceived )
            .orElse( null );
      case MESSAGES_RECEIVED:
        return stats
            .map( TransportStatistics::getMessagesReceived )
            .orElse( null );
      case ERRORS:
        return stats
            .map( TransportStatistics::getErrors )
            .orElse( null );
      case BYTES_SENT:
        return stats
            .map( TransportStatistics::getBytesSent )
            .orElse( null );
      case BYTES_RECEIVED:
        return stats
            .map( TransportStatistics::getBytesReceived )
            .orElse( null );
      case LAST_ERRORS:
        return stats
            .map( s -> formatLastErrors( s.getLastErrors() ) )
            .orElse( null );
      default:
        // If there are no statistics, the default is true, so an unknown name returns null instead
        // of going to the superclass.
        boolean additionalData = stats
            .map( s -> s.getOtherStatsMetadata().stream()
                .anyMatch( e -> e.getName().equals( attributeName ) ) )
            .orElse( true );
        // A name listed in the extra metadata is looked up in getOtherStats and gives null if the
        // map has no entry. Any other name is handed to the superclass.
        return additionalData ? stats.map( s -> s.getOtherStats().get( attributeName ) )
            .orElse( null ) : super.getAttribute( attributeName );

    }
  }

  private String formatConfiguration( Map<String,Object> configuration ) {
    // Writes one entry per line as "key = value", showing null values as "null". For example,
    // {port=7800} becomes "port = 7800".
    return Joiner.on( System.lineSeparator() ).withKeyValueSeparator( " = " ).useForNull( "null" )
        .join( configuration );
  }

  private String[] formatLastErrors( List<TransportError> lastErrors ) {
    // Each error becomes one JSON string with its time, message and throwable, kept in list order.
    return lastErrors.stream()
        .map( error -> ManagementUtils.eventAsJson( error.getTime(), error.getMessage(), error.getThrowable() ) )
        .toArray( String[]::new );
  }

  @Override
  public void setAttribute( Attribute attribute ) throws AttributeNotFoundException, InvalidAttributeValueException {
    // Every attribute is read-only. Any write is rejected with an unchecked exception rather than
    // one of the declared ones.
    throw new IllegalArgumentException( "Attribute " + attribute + " is readonly");
  }
}
