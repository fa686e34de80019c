package gw.api.intentionallogging;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Map;

import org.slf4j.Marker;

/**
 * A singleton facade that forwards every call to the configuration held by PLDependencies. The
 * configuration is fetched on each call, so this follows whichever instance is registered at that
 * moment. Unlike IntentionalLoggerImpl.shouldLogFor, it does not check for a missing or unstarted
 * configuration.
 */
public final class IntentionalLoggingConfiguration {
  /**
   * Created eagerly. The private constructor keeps this the only instance.
   */
  private static final IntentionalLoggingConfiguration INSTANCE = new IntentionalLoggingConfiguration();

  public static IntentionalLoggingConfiguration getInstance() {
    return INSTANCE;
  }

  private IntentionalLoggingConfiguration() {
  }

  private com.elnovio.pl.system.intentionallogging.IntentionalLoggingConfiguration getIntentionalLoggingConfiguration() {
    return PLDependencies.getIntentionalLoggingConfiguration();
  }

  /**
   * Determine if intentional logging is enabled for all operations. This is the global switch.
   *
   * @return <code>true</code> if enabled for all the operations, or <code>false</code> otherwise.
   */
  public boolean isEnabled() {
    // This is the global switch. The per-operation answer comes from isEnabled(Marker).
    return getIntentionalLoggingConfiguration().isEnabled();
  }

  /**
   * Determine if the operation is registered in this configuration.
   *
   * @param operation an operation marker.
   * @return <code>true</code> if operation is registered or <code>false</code> otherwise.
   */
  public boolean isRegistered(Marker operation) {
    return getIntentionalLoggingConfiguration().isRegistered(operation);
  }

  /**
   * Determine if the operation intentionalLogging is enabled.
   *
   * @param operation an operation marker.
   * @return <code>true</code> if operation is enabled or <code>false</code> otherwise.
   */
  public boolean isEnabled(Marker operation) {
    // This is the same per-operation check IntentionalLoggerImpl.shouldLogFor uses once the
    // configuration has started.
    return getIntentionalLoggingConfiguration().isEnabled(operation);
  }


  /**
   * Enable intentional logging for all operations for this configuration. This is the global switch.
   */
  public void enable() {
    getIntentionalLoggingConfiguration().enable();
  }

  /**
   * Disable intentional logging for all operations for this configuration. This is the global switch.
   */
  public void disable() {
    getIntentionalLoggingConfiguration().disable();
  }

  /**
   * Enable or disable intentional logging for all operations for this configuration. This is the global switch.
   *
   * @param enabled flag to set switch either on or off.
   */
  public void setEnabled(boolean enabled) {
    // This flips only the global switch and leaves per-marker states as they are.
    getIntentionalLoggingConfiguration().setEnabled(enabled);
  }

  /**
   * Enable intentional logging for the operation.
   *
   * @param operation an operation marker.
   */
  public void enable(Marker operation) {
    getIntentionalLoggingConfiguration().enable(operation);
  }

  /**
   * Disable intentional logging for the operation.
   *
   * @param operation an operation marker.
   */
  public void disable(Marker operation) {
    getIntentionalLoggingConfiguration().disable(operation);
  }

  /**
   * Enable or disable intentional logging for the operation.
   *
   * @param operation an operation marker.
   * @param enabled   flag to set switch either on or off.
   */
  public void setEnabledForMarker(Marker operation, boolean enabled) {
    // This changes one marker. Use setEnabledForMarkers to apply several changes in one call.
    getIntentionalLoggingConfiguration().setEnabledForMarker(operation, enabled);
  }

  /**
   * Enables or disables multiple markers at once.
   *
   * @param changes marker configuration map.
   */
  public void setEnabledForMarkers(Map<Marker, Boolean> changes) {
    getIntentionalLoggingConfiguration().setEnabledForMarkers(changes);
  }

  /**
   * Initializes the state of the operation marker, so that it is included in {@link #getMarkersConfiguration()}.
   *
   * @param operation an operation marker.
   * @param enabled   flag to set marker either enabled or disabled.
   */
  public void initializeStateForMarker(Marker operation, boolean enabled) {
    getIntentionalLoggingConfiguration().initializeStateForMarker(operation, enabled);
  }

  /**
   * Returns the map with all configured markers and its states.
   *
   * @return marker configuration map.
   */
  public Map<Marker, Boolean> getMarkersConfiguration() {
    return getIntentionalLoggingConfiguration().getMarkersConfiguration();
  }
}
