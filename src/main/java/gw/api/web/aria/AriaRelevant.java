/*
 * Lists the values that a RELEVANT aria key list may combine, space-separated.
 */
package gw.api.web.aria;

public enum AriaRelevant {
  ADDITIONS,
  REMOVALS,
  TEXT,
  ALL,
}
