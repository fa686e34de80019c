/*
 * Checked exception that carries a message together with the GenerationResult holding the errors
 * and warnings.
 */
package com.elnovio.pl.m12n.osgi;

public class MetadataException extends Exception {
  private final GenerationResult _result;

  public MetadataException(String message, GenerationResult result) {
    super(message);
    _result = result;
  }

  public GenerationResult getResult() {
    return _result;
  }
}
