package com.elnovio.util.csv;

import java.io.Writer;

/**
 * The CSV writer under its older name; see {@link gw.pl.util.csv.CSVBuilder}.
 */
public class CSVBuilder extends gw.pl.util.csv.CSVBuilder {

  public CSVBuilder(Writer writer) {
    super(writer);
  }
}
