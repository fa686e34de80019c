/*
 * Typed view of one worker element inside a work-queue. Its four numeric attributes each fall back
 * to a declared default: 1 instance, throttle 0, max poll 60000 and batch size 10, the same values
 * the builder starts with. The getters parse the attribute text on every call, so a non-numeric
 * value throws NumberFormatException when it is read, not when the file is loaded.
 */
package com.elnovio.pl.system.workqueue.config;

import com.elnovio.pl.plugin.schema.EnvSpecificNodeBase;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class WorkerConfigXmlNode
  extends EnvSpecificNodeBase
{
  public static final QName ELEMENT_NAME = new QName( WorkQueueConfigFile.WORK_QUEUE_NAMESPACE, "worker" );
  /**
   * These attribute names are lowercase, such as throttleinterval and maxpollinterval, and must be
   * written that way in the file.
   */
  public static final XMLAttributeDeclaration<Integer> INSTANCES = XMLNodeMetadataBuilder.attribute( "instances", Integer.class )
    .withDefault( "1" )
    .build();
  public static final XMLAttributeDeclaration<Long> THROTTLE_INTERVAL = XMLNodeMetadataBuilder.attribute( "throttleinterval", Long.class )
    .withDefault( "0" )
    .build();
  public static final XMLAttributeDeclaration<Long> MAX_POLL_INTERVAL = XMLNodeMetadataBuilder.attribute( "maxpollinterval", Long.class )
    .withDefault( "60000" )
    .build();
  public static final XMLAttributeDeclaration<Integer> BATCH_SIZE = XMLNodeMetadataBuilder.attribute( "batchsize", Integer.class )
    .withDefault( "10" )
    .build();

  public int getInstances()
  {
    return Integer.parseInt( getAttributeValue( INSTANCES ) );
  }

  public long getThrottleInterval()
  {
    return Long.parseLong( getAttributeValue( THROTTLE_INTERVAL ) );
  }

  public long getMaxPollInterval()
  {
    return Long.parseLong( getAttributeValue( MAX_POLL_INTERVAL ) );
  }

  public int getBatchSize()
  {
    return Integer.parseInt( getAttributeValue( BATCH_SIZE ) );
  }

  /**
   * Answers true for every attribute name, the same as the work-queue node does.
   */
  @Override
  protected boolean includeAttribute( String name )
  {
    return true;
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }
}
