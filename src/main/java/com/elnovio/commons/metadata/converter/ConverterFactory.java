package com.elnovio.commons.metadata.converter;

/*
* ConverterFactory defines what converters should be set up based on the application being integrated into.
 */
public interface ConverterFactory {
  /**
   * Implementations hand out the converters used for metadata date and integer values.
   */
  DateConverter getDateConverter();

  NumberConverter getNumberConverter();
}
