/*
 * Maps the work-queue element of a configuration file onto a node whose three required attributes
 * and repeated worker children are read through typed getters. Each getter converts the attribute
 * text to long or boolean when it is called, and addWorker appends a worker child to the same
 * node.
 */
package com.elnovio.pl.system.workqueue.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Represents the &lt;work-queue&gt; element in Elnovio configuration files.
 */
public class WorkQueueConfigXmlNode extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/work-queue", "work-queue");
  public static final XMLAttributeDeclaration<String> WORK_QUEUE_CLASS = XMLNodeMetadataBuilder.<String>attribute("workQueueClass", String.class).required().build();
  public static final XMLAttributeDeclaration<Long> PROGRESS_INTERVAL = XMLNodeMetadataBuilder.<Long>attribute("progressinterval", Long.class).required().build();
  public static final XMLAttributeDeclaration<Boolean> LOG_RETRYABLE_CDCES_AT_DEBUG_LEVEL = XMLNodeMetadataBuilder.<Boolean>attribute("logRetryableCDCEsAtDebugLevel", Boolean.class).required().build();
  public static final XMLChildListDeclaration<WorkerConfigXmlNode> WORKERS = XMLNodeMetadataBuilder.childList("worker", WorkerConfigXmlNode.class).build();

  public String getWorkQueueClass()
  {
    return getAttributeValue(WORK_QUEUE_CLASS);
  }

  public long getProgressInterval()
  {
    // The text is parsed on every call, so a value such as "5s" that is not a plain long throws
    // NumberFormatException here rather than when the node is built.
    return Long.parseLong(getAttributeValue(PROGRESS_INTERVAL));
  }

  public Boolean getLogRetryableCDCEsAtDebugLevel()
  {
    // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such as
    // "yes" or "1", yields false.
    return Boolean.parseBoolean(getAttributeValue(LOG_RETRYABLE_CDCES_AT_DEBUG_LEVEL));
  }

  public List<WorkerConfigXmlNode> getWorkers()
  {
    return getChildList(WORKERS);
  }

  public void addWorker( WorkerConfigXmlNode worker )
  {
    addChild(worker);
  }

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

}
