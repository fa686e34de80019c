/*
 * Three-state setting: on, off, or left at the default.
 */
package gw.api.system;

public enum WarningMode {
  ON,
  OFF,
  DEFAULT
}
