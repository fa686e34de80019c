package gw.api.validation;

/**
 * How a field's values are formatted for display: by the data type's pattern, or by a presentation
 * handler written in the scripting language.
 */
public enum PresentationType {
  PATTERN,
  GOSU
}
