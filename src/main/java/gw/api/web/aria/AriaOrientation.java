/*
 * Lists the two values that the ORIENTATION aria key can carry.
 */
package gw.api.web.aria;

public enum AriaOrientation {
  VERTICAL,
  HORIZONTAL,
}
