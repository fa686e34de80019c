/*
 * Typed view of one work-queue element. The static declarations name its attributes, their
 * defaults and the nested worker elements, and the getters read the attribute text and convert it
 * to numbers or booleans on each call. The queue class and progress interval are required, the
 * retry limit has no default, and the other attributes fall back to declared defaults. Worker
 * children are read with getWorkers and appended with addWorker.
 */
package com.elnovio.pl.system.workqueue.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class WorkQueueConfigXmlNode
  extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName(WorkQueueConfigFile.WORK_QUEUE_NAMESPACE, "work-queue");
  public static final XMLAttributeDeclaration<String> WORK_QUEUE_CLASS = XMLNodeMetadataBuilder.attribute("workQueueClass", String.class)
    .required().build();
  public static final XMLAttributeDeclaration<String> OVERRIDE_CLASS = XMLNodeMetadataBuilder.attribute("overrideClass", String.class)
    .withDefault("").build();
  /**
   * Spelled progressinterval in all lowercase, unlike retryInterval, and the file must use that
   * exact spelling.
   */
  public static final XMLAttributeDeclaration<Long> PROGRESS_INTERVAL = XMLNodeMetadataBuilder.attribute("progressinterval", Long.class)
    .required().build();
  public static final XMLAttributeDeclaration<Boolean> LOG_RETRYABLE_CDCES_AT_DEBUG_LEVEL = XMLNodeMetadataBuilder.attribute("logRetryableCDCEsAtDebugLevel", Boolean.class)
    .withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> BLOCK_WORKERS_WHEN_WRITER_ACTIVE = XMLNodeMetadataBuilder.attribute("blockWorkersWhenWriterActive", Boolean.class)
    .withDefault("false").build();
  public static final XMLAttributeDeclaration<Long> RETRY_INTERVAL = XMLNodeMetadataBuilder.attribute("retryInterval", Long.class)
    .withDefault("0").build();
  /**
   * Neither required nor defaulted, so the attribute may be absent; getRetryLimit checks for null
   * before parsing.
   */
  public static final XMLAttributeDeclaration<Integer> RETRY_LIMIT = XMLNodeMetadataBuilder.attribute("retryLimit", Integer.class)
    .build();
  public static final XMLChildListDeclaration<WorkerConfigXmlNode> WORKERS = XMLNodeMetadataBuilder.childList("worker", WorkerConfigXmlNode.class).build();

  public String getWorkQueueClass()
  {
    return getAttributeValue(WORK_QUEUE_CLASS);
  }

  public String getOverrideClass()
  {
    return getAttributeValue(OVERRIDE_CLASS);
  }

  /**
   * Long.parseLong throws NumberFormatException if the text is not a whole number, for example
   * 10s.
   */
  public long getProgressInterval()
  {
    return Long.parseLong(getAttributeValue(PROGRESS_INTERVAL));
  }

  /**
   * Boolean.parseBoolean yields true only for the text true in any letter case; any other text,
   * such as yes or 1, gives false.
   */
  public Boolean getLogRetryableCDCEsAtDebugLevel()
  {
    return Boolean.parseBoolean(getAttributeValue(LOG_RETRYABLE_CDCES_AT_DEBUG_LEVEL));
  }

  public Long getRetryInterval()
  {
    return Long.parseLong(getAttributeValue(RETRY_INTERVAL));
  }

  public boolean getBlockWorkersWhenWriterActive()
  {
    return Boolean.parseBoolean(getAttributeValue(BLOCK_WORKERS_WHEN_WRITER_ACTIVE));
  }

  /**
   * Returns a boxed Integer so that an absent attribute stays distinct from 0; callers must check
   * for null before unboxing.
   */
  public Integer getRetryLimit()
  {
    String retryLimitAttr = getAttributeValue(RETRY_LIMIT);
    return retryLimitAttr == null ? null : Integer.parseInt(retryLimitAttr);
  }

  public List<WorkerConfigXmlNode> getWorkers()
  {
    return getChildList(WORKERS);
  }

  /**
   * Appends the worker as a child node, so it shows up in later getWorkers results.
   */
  public void addWorker(WorkerConfigXmlNode worker)
  {
    addChild(worker);
  }

  /**
   * Answers true for every attribute name.
   */
  @Override
  protected boolean includeAttribute(String name)
  {
    return true;
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }
}
