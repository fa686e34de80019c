/*
 * Unchecked exception for a bad typecode mapping file; each constructor passes its optional
 * message and cause straight to RuntimeException, so callers need not declare it.
 */
package com.elnovio.pl.system.exception;

/**
 * Thrown when a typecode mapping file is invalid.
 */
public class InvalidMappingFileException extends RuntimeException {

  public InvalidMappingFileException() {
    super();
  }

  public InvalidMappingFileException(String message) {
    super(message);
  }

  public InvalidMappingFileException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidMappingFileException(Throwable cause) {
    super(cause);
  }
}
