/*
 * Report parts render HTML to a writer and supply one CSV value.
 */
package com.elnovio.pl.web.util.report;

import java.io.Writer;

public interface Printable
{
  void print(Writer writer);

  String getCSV();

}
