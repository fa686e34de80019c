/*
 * Lists the two values that the LIVE aria key can carry.
 */
package gw.api.web.aria;

public enum AriaLive {
  POLITE,
  ASSERTIVE,
}
