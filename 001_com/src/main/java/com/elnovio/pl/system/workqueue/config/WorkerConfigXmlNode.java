/*
 * Maps a worker element onto a node whose attributes describe how a worker runs: instance count,
 * throttle and poll intervals, batch size, and optional env and server values. The numeric
 * attributes are declared with text defaults, so an element that omits them still yields values,
 * and each getter converts the stored text when it is called.
 */
package com.elnovio.pl.system.workqueue.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Represents the &lt;worker&gt; element in Elnovio configuration files.
 */
public class WorkerConfigXmlNode extends PLXMLNode
{

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/work-queue", "worker");
  /**
   * The defaults are stored as text: instances "1", throttleinterval and minpollinterval "0",
   * maxpollinterval "60000" and batchsize "10". A worker written as an empty element gets these
   * values.
   */
  public static final XMLAttributeDeclaration<Integer> INSTANCES =
    XMLNodeMetadataBuilder.<Integer>attribute("instances", Integer.class).withDefault("1").build();
  public static final XMLAttributeDeclaration<Long> THROTTLE_INTERVAL =
    XMLNodeMetadataBuilder.<Long>attribute("throttleinterval", Long.class).withDefault("0").build();
  public static final XMLAttributeDeclaration<Long> MIN_POLL_INTERVAL =
    XMLNodeMetadataBuilder.<Long>attribute("minpollinterval", Long.class).withDefault("0").build();
  public static final XMLAttributeDeclaration<Long> MAX_POLL_INTERVAL =
      XMLNodeMetadataBuilder.<Long>attribute("maxpollinterval", Long.class).withDefault("60000").build();
  public static final XMLAttributeDeclaration<Integer> BATCH_SIZE =
      XMLNodeMetadataBuilder.<Integer>attribute("batchsize", Integer.class).withDefault("10").build();
  /**
   * Unlike every other attribute here, env and server are declared with neither a default nor
   * required(), and their getters return the text unconverted.
   */
  public static final XMLAttributeDeclaration<String> ENV = XMLNodeMetadataBuilder.<String>attribute("env", String.class).build();
  public static final XMLAttributeDeclaration<String> SERVER = XMLNodeMetadataBuilder.<String>attribute("server", String.class).build();

  public int getInstances()
  {
    return Integer.parseInt(getAttributeValue(INSTANCES));
  }

  public long getThrottleInterval()
  {
    return Long.parseLong(getAttributeValue(THROTTLE_INTERVAL));
  }

  public long getMinPollInterval()
  {
    return Long.parseLong(getAttributeValue(MIN_POLL_INTERVAL));
  }

  public long getMaxPollInterval()
  {
    return Long.parseLong(getAttributeValue(MAX_POLL_INTERVAL));
  }

  public int getBatchSize()
  {
    return Integer.parseInt(getAttributeValue(BATCH_SIZE));
  }

  public String getEnv()
  {
    return getAttributeValue(ENV);
  }

  public String getServer()
  {
    return getAttributeValue(SERVER);
  }

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

}
