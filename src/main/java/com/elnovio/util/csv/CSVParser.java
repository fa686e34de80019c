package com.elnovio.util.csv;

import java.io.Reader;

/**
 * The CSV reader under its older name; see {@link gw.pl.util.csv.CSVParser}.
 */
public class CSVParser extends gw.pl.util.csv.CSVParser {

  public CSVParser(Reader reader) {
    super(reader);
  }

  public CSVParser(String csvData) {
    super(csvData);
  }
}
