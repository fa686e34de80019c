package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders a database statistics config node as escaped XML text for an HTML page.
 */
class DatabaseStatisticsXMLNodePrettyPrinter {

  private final DatabasestatisticsXMLNode _node;

  DatabaseStatisticsXMLNodePrettyPrinter(DatabasestatisticsXMLNode node) {
    _node = node;
  }

  String printHtml() {
    return "<pre>" + StringEscapeUtils.escapeHtml(_node.asUTFString()) + "</pre>";
  }
}
