/*
 * Declares one upgrade step applied to a parsed PCF XML node, with a shared logger.
 */
package com.elnovio.pl.web.schema.upgrade;

import gw.xml.parser2.PLXMLNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface PCFUpgradeTrigger
{
  static final Logger LOG = LoggerFactory.getLogger( PCFUpgradeTrigger.class);

  public void upgrade( PLXMLNode node );
}
