package gw.api.validation;

/**
 * How strictly a field validator's display format is applied, named by the validator's
 * formatLevel.
 */
public enum PresentationLevel {
  STRICT,
  RELAXED
}
