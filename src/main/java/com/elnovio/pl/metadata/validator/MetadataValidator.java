package com.elnovio.pl.metadata.validator;

/**
 * Checks the metadata when the server starts, held in PLDependencies.
 */
public interface MetadataValidator {
  void start() throws Exception;

  void stop() throws Exception;
}
