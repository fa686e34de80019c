package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.xml.parser.ConfigParser;

import java.io.InputStream;

/**
 * Reads a field validators file: each element becomes the class of the same name in this package.
 */
public class FieldValidatorsParser extends ConfigParser {

  /**
   * The file is read without schema validation.
   */
  public static FieldValidators parse(InputStream stream) {
    return (FieldValidators) new FieldValidatorsParser()
        .parse(stream, null, FieldValidators.class.getPackage().getName(), null, null);
  }
}
