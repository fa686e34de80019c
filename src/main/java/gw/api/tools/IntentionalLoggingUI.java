package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.intentionallogging.IntentionalLoggingConfiguration;

import java.util.Map;
import java.util.Set;

import org.slf4j.Marker;

/**
 * Backs the intentional-logging page. The configuration is fetched once when the object is
 * created.
 */
public class IntentionalLoggingUI {
  private IntentionalLoggingConfiguration ilConfig;

  public IntentionalLoggingUI() {
    ilConfig = PLDependencies.getIntentionalLoggingConfiguration();
  }

  /**
   * Check if the marker is enabled
   *
   * @param marker the marker to check
   * @return true if enabled, false -- otherwise
   */
  public boolean isEnabled(org.slf4j.Marker marker) {
    return ilConfig.isEnabled(marker);
  }

  /**
   * Should the switch-on button be visible (i.e., modifiable)?
   *
   * @param marker the marker to check
   * @return true -- if intentional logging is globally enabled and the marker is not enabled, false -- otherwise
   */
  public boolean shouldSwitchOnButtonBeVisible(org.slf4j.Marker marker) {
    // While logging is globally off, neither per-marker button is visible, whatever the marker's
    // own state.
    return ilConfig.isEnabled() && !isEnabled(marker);
  }

  /**
   * Should the switch-off button be visible (i.e., modifiable)?
   *
   * @param marker the marker to check
   * @return true -- if intentional logging is globally enabled and the marker is enabled, false -- otherwise
   */
  public boolean shouldSwitchOffButtonBeVisible(org.slf4j.Marker marker) {
    return ilConfig.isEnabled() && isEnabled(marker);
  }

  /**
   * Updates the state of the marker: sets on or off
   * @param marker the marker to update
   * @param switchOn the logging is on or off
   */
  public void updateMarkerState(org.slf4j.Marker marker, boolean switchOn) {
    // Nothing here checks the global switch, so a marker's state can change while logging is
    // globally off.
    ilConfig.setEnabledForMarker(marker, switchOn);
  }

  /**
   * Provides all markers configured
   * @return Set of all available markers
   */
  public Set<Marker> getAvailableMarkers() {
    final Map<Marker, Boolean> store = ilConfig.getMarkersConfiguration();
    return store.keySet();
  }

  /**
   * Should the global turn-on button be visible?
   * @return true -- if visible, false -- otherwise
   */
  public boolean shouldGlobalOnButtonBeVisible() {
    // Exactly one of the two global buttons is visible at any time.
    return !ilConfig.isEnabled();
  }

  /**
   * Should the global turn-off button be visible?
   * @return true -- if visible, false -- otherwise
   */
  public boolean shouldGlobalOffButtonBeVisible() {
    return ilConfig.isEnabled();
  }

  /**
   * Update the global configuration, the button is clicked
   * @param  switchOn on or off
   */
  public void updateGlobalState(boolean switchOn) {
    ilConfig.setEnabled(switchOn);
  }
}
