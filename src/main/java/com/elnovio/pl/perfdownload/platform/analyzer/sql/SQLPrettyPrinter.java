/*
 * Formats an SQL string as text or HTML, or into a Swing styled document.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import javax.swing.text.StyledDocument;

public interface SQLPrettyPrinter {
  String printText(String sql, boolean html);
  void printInSwingDocument(String sql, StyledDocument document);
}
