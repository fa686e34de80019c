package gw.api.json;

/**
 * COMPARATOR sorts by ordinal, so declaration order sets priority.
 */
public enum JsonValidationIssueSeverity {
  // Note that this enum is ordered by most to least severe
  Error,
  Warning,
  Info
}
