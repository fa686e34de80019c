package com.elnovio.pl.json.runtime;

/**
 * Carries a fatal failure out of JSON deserialization, so callers that record ordinary failures as
 * validation issues let it through and rethrow its cause.
 */
public class JsonDeserializationException extends RuntimeException {

  public JsonDeserializationException(RuntimeException cause) {
    super(cause);
  }

  @Override
  public synchronized RuntimeException getCause() {
    return (RuntimeException) super.getCause();
  }
}
