package com.elnovio.pl.system.exception;

/**
 * Thrown when CSV data cannot be converted to import XML.
 */
public class CsvToXmlException extends RuntimeException {

  public CsvToXmlException() {
    super();
  }

  public CsvToXmlException(String message) {
    super(message);
  }

  public CsvToXmlException(String message, Throwable cause) {
    super(message, cause);
  }

  public CsvToXmlException(Throwable cause) {
    super(cause);
  }
}
