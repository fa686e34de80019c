/*
 * Declares the three options REJECT, LOG and IGNORE, with no behavior attached to them.
 */
package gw.api.json;

public enum UnknownPropertyHandlingOption {
  REJECT, LOG, IGNORE
}
