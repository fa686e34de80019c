/*
 * Adapts SQLPrettyishPrinter to the printer interface for text or HTML output; Swing document
 * output throws instead.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import javax.swing.text.StyledDocument;

class GWSQLPrettyPrinter implements SQLPrettyPrinter {
  @Override
  public String printText(String sql, boolean html) {
    return new SQLPrettyishPrinter(sql, html).print();
  }

  @Override
  public void printInSwingDocument(String sql, StyledDocument document) {
    throw new IllegalStateException("Not implemented");
  }
}
