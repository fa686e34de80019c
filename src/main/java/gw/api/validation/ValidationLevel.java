package gw.api.validation;

/**
 * How strictly a field validator's findings count: under STRICT a warning fails like an error;
 * under RELAXED only errors fail.
 */
public enum ValidationLevel {
  STRICT,
  RELAXED
}
