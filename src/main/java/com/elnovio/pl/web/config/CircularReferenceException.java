package com.elnovio.pl.web.config;

/**
 * Thrown when a PCF element would become its own child or ancestor.
 */
public class CircularReferenceException extends RuntimeException {
  public CircularReferenceException(String message) {
    super(message);
  }
}
