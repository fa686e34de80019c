package com.elnovio.pl.m12n.osgi;

import java.util.List;

/**
 * This class captures the results of generating metadata, including any warnings or errors.
 */
public final class GenerationResult {
  private final List<String> _errors;
  private final List<String> _warnings;

  public GenerationResult(List<String> errors, List<String> warnings) {
    _errors = errors;
    _warnings = warnings;
  }

  public List<String> getWarnings() {
    return _warnings;
  }

  public List<String> getErrors() {
    return _errors;
  }

  @Override
  public String toString() {
    return "Generation result (" + _errors.size() + " errors, " + _warnings.size() + " warnings)";
  }
}
