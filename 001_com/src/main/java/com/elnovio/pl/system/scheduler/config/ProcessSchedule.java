/*
 * Binds one scheduled entry of the scheduler configuration XML. The entry has a required process
 * attribute that names a batch process, and a CronSchedule child element that gives its timing.
 * The attribute text becomes a BatchProcessType through ProcessType, which also supplies the
 * allowed process values for the generated schema.
 */
package com.elnovio.pl.system.scheduler.config;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ProcessSchedule extends PLXMLNode {
  public static final XMLAttributeDeclaration<ProcessType> PROCESS_ATTRIB = XMLNodeMetadataBuilder.attribute("process", ProcessType.class)
      .required().withDescription("This is the batch process that is being scheduled.").build();

  public static final XMLChildElementDeclaration<CronSchedule> CRON_SCHEDULE = XMLNodeMetadataBuilder.childElement("CronSchedule", CronSchedule.class)
      .withDescription("This is when this process is to be run.  This is the individual cron strings.  " +
          "Each component can be either list of comma seperated numbers, or start/every entries.")
      .build();

  /**
   * @return the cron spec parsed from the text string
   */
  public CronSchedule getCronSchedule() {
    return getChildElement(CRON_SCHEDULE);
  }

    /**
     * @return the batch process
     */
    public BatchProcessType getBatchProcess (){

        // The raw code is read here. ProcessType.getTypeByName returns null for an unknown,
        // retired or non-schedulable code, so callers must handle a null process.
        String code = getAttributeValue(PROCESS_ATTRIB);

        return ProcessType.getTypeByName(code);

    }


}
