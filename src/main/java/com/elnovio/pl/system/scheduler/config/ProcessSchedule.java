/*
 * Describes one scheduled batch process as an XML node: a required process attribute holds a batch
 * process code, an optional env attribute holds the environment, and a CronSchedule child gives
 * the timing. Each getter reads its value through one of the static declarations, and
 * getBatchProcess turns the raw code into a type through ProcessType, which may reject it.
 */
package com.elnovio.pl.system.scheduler.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import typekey.BatchProcessType;

public class ProcessSchedule extends PLXMLNode {

  public static final XMLAttributeDeclaration<ProcessType> PROCESS_ATTRIB = XMLNodeMetadataBuilder.attribute("process", ProcessType.class)
          .required()
          .withDescription("This is the batch process that is being scheduled.")
          .build();

  public static final XMLChildElementDeclaration<CronSchedule> CRON_SCHEDULE = XMLNodeMetadataBuilder.childElement("CronSchedule", CronSchedule.class)
          .withDescription("This is when this process is to be run.  This is the individual cron strings.  " +
                  "Each component can be either list of comma seperated numbers, or start/every entries.")
          .build();



  public static final XMLAttributeDeclaration<String> PROCESS_ENV = XMLNodeMetadataBuilder.attribute("env", String.class)
          .withDescription("This is the environment where the batch process will run.")
          .build();

  /**
   * The CronSchedule declaration is not marked required, unlike PROCESS_ATTRIB.
   */
  public CronSchedule getCronSchedule() {
    return getChildElement(CRON_SCHEDULE);
  }

  public BatchProcessType getBatchProcess() {
    // The attribute is declared with ProcessType.class, but its value is read here as a plain
    // String code.
    String code = getAttributeValue(PROCESS_ATTRIB);
    // Yields null when the code names no type key, a retired one, or one without the schedulable
    // category, so callers must handle null.
    return ProcessType.getTypeByName(code);
  }

  public String getProcessEnv() {
    return getAttributeValue(PROCESS_ENV);
  }
}
