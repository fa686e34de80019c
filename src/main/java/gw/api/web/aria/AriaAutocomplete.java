/*
 * Lists the three values that the AUTOCOMPLETE aria key can carry.
 */
package gw.api.web.aria;

public enum AriaAutocomplete {
  INLINE,
  LIST,
  BOTH,
}
