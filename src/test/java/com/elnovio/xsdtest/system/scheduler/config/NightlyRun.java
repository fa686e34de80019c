package com.elnovio.xsdtest.system.scheduler.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A node class for the scheduler schema generator test: one required attribute and a list of steps.
 */
public class NightlyRun extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
          .required()
          .withDescription("Name of the run")
          .build();

  public static final XMLChildListDeclaration<NightlyStep> STEPS = XMLNodeMetadataBuilder.childList("NightlyStep", NightlyStep.class)
          .build();
}
