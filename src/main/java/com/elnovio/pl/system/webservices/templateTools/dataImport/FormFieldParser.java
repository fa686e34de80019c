package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.FormField;

import gw.pl.util.ResultsBuffer;
import gw.pl.util.csv.CSVParser;
import gw.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormFieldParser {
  public static final String ERROR_STRING = "Could not find field values! Original CSV seems to be incorrectly formatted.";

  /**
   * The first CSV line holds field names and the second holds their values, matched by position to
   * the non-empty names in order. Returns the fields together with any error messages.
   */
  public Pair<List<FormField>, ResultsBuffer> parseFields(CSVParser csvParser) throws IOException {
    List<FormField> fieldList = new ArrayList<FormField>();
    ResultsBuffer results = new ResultsBuffer();

    results.setErrorContext("Expression type validation");

    // Skip to the first line, which contains Form Field headers
    csvParser.nextLine();

    // While we have more values to read, parse out the data and store it in fieldList
    while (csvParser.hasMoreValues()) {
      String name = csvParser.nextString();
      // A blank header cell creates no field, so it takes no value slot.
      if (!StringUtils.isEmpty(name)) {
        FormField field = new FormField();
        field.setName(name);
        fieldList.add(field);
      }
    }

    // Step 2: Parse in the actual data from CSV
    Iterator fieldIterator = fieldList.iterator();
    // Parse in our values
    if (csvParser.hasMoreLines()) {
      csvParser.nextLine();
      // Pairing stops when either side runs out. Extra values are dropped, and fields left over
      // get no text.
      while (csvParser.hasMoreValues() && fieldIterator.hasNext()) {
        FormField field = (FormField) fieldIterator.next();
        String value = csvParser.nextString();
        field.addText(value);
      }
    } else {
      // A missing value line is reported but does not throw. The named fields are still returned,
      // without text.
      results.appendError(ERROR_STRING);
    }

    return new Pair<List<FormField>, ResultsBuffer>(fieldList, results);
  }
}
