package com.elnovio.xsdtest.system.scheduler.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A node class for the scheduler schema generator test: a step with an optional boolean attribute.
 */
public class NightlyStep extends PLXMLNode {

  public static final XMLAttributeDeclaration<Boolean> ENABLED = XMLNodeMetadataBuilder.attribute("enabled", Boolean.class)
          .withDefault("true")
          .build();
}
