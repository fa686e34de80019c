/*
 * Declares a section reporting whether its selection may change and its current Location.
 */
package pcf.api;

public interface Section {
  boolean canChangeSelection();
  Location getCurrentLocation();
}
