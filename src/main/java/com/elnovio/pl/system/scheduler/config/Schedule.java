/*
 * Root node of a schedule XML document. It has a required server attribute, a required
 * initialDelay in seconds, and a list of ProcessSchedule children, each carrying one process's
 * code, environment and cron timing. createParser builds a parser from a reflective node factory
 * given this class's package name. The getters then read parsed values through the static
 * declarations.
 */
package com.elnovio.pl.system.scheduler.config;

import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Top level descriptor for a schedule.  This top level descriptor contains the XSD information about the class
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class Schedule extends PLXMLNode {
  /**
   * Element name returned by getDefaultQName; it has no namespace part, so the root element is a
   * plain Schedule.
   */
  private static final QName QNAME = new QName("Schedule");

  /**
   * Create this parser using reflection to construct the @XMLNode elements
   *
   * @return PLXMLParser to parse the schedule
   */
  public static PLXMLParser<?> createParser() {
    ReflectiveXMLNodeFactory factory = new ReflectiveXMLNodeFactory(Schedule.class.getPackage().getName());
    return new PLXMLParser<Schedule>(factory);
  }

  public static final XMLAttributeDeclaration<String> SERVER = XMLNodeMetadataBuilder.attribute("server", String.class)
          .required()
          .build();

  public static final XMLAttributeDeclaration<Integer> INITIAL_DELAY = XMLNodeMetadataBuilder.attribute("initialDelay", Integer.class)
          .withDescription("Time in seconds to delay schedule processing after a server startup")
          .required()
          .build();

  public static final XMLChildListDeclaration<ProcessSchedule> PROCESS_SCHEDULES = XMLNodeMetadataBuilder.childList("ProcessSchedule", ProcessSchedule.class)
          .withDescription("This is a schedule for a specific batch process")
          .build();


  public String getServer() {
    return getAttributeValue(SERVER);
  }

  /**
   * The attribute value comes back as a String and is parsed here. For example, initialDelay="30"
   * gives 30 seconds, while a missing or non-numeric value makes Integer.parseInt throw
   * NumberFormatException.
   */
  public int getInitialDelaySec() {
    return Integer.parseInt(getAttributeValue(INITIAL_DELAY));
  }
  public List<ProcessSchedule> getProcessSchedules() {
    // Children are fetched by class, not through the PROCESS_SCHEDULES declaration.
    return getChildList(ProcessSchedule.class);
  }

  @Override
  public QName getDefaultQName() {
    return QNAME;
  }
}
