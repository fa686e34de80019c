/*
 * Contract for objects that write themselves to a Writer and also supply CSV text.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.Writer;

public interface Printable {
  public void print(Writer writer);
  public String getCSV();
  
}
