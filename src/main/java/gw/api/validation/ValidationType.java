package gw.api.validation;

/**
 * How a field validator checks a value: by matching a regular expression, or by a validator class
 * written in the scripting language.
 */
public enum ValidationType {
  REGEX,
  GOSU
}
