package gw.api.web.prefs;

import org.jetbrains.annotations.NotNull;

/**
 * Per-user UI preferences keyed by preference key. Reads combine persisted settings with pending
 * in-memory changes, and writes stay pending until flush().
 */
public interface UserPreferences {
  /**
   * Returns the aggregated preferences for the given key.
   * In other words, the altered and persisted preferences will be combined, with altered values taking preference over persisted values.
   * @param preferenceKey The key to retrieve the associated preferences
   * @return The current preferences for the key
   */
  @NotNull
  PreferenceObject getPreferences(String preferenceKey);

  /**
   * Adds the supplied key:{@link PreferenceObject} data as overrides for the current settings in the current context.
   * This will override matching entries and nested objects in the source, but will preserve any entries that don't have a colliding key.
   * The change is held in memory until {@link #flush()} is called.
   *
   * @param widgetId The key to update the preferences for
   * @param preferences The {@link PreferenceObject} containing the new preferences
   */
  void applyPreferencesForPreferenceKey(String widgetId, PreferenceObject preferences);

  /**
   * Clears the preferences for the given key in the current context.
   * The change is held in memory until {@link #flush()} is called.
   *
   * @param widgetId The key to reset the preferences for
   */
  void resetPreferencesForPreferenceKey(String widgetId);

  /**
   * Checks if the current configuration has been persisted.
   * <code>true</code> if the current configuration is persisted. All {@link #applyPreferencesForPreferenceKey} changes have been committed
   *
   * @return <code>true</code> if the current configuration is persisted.
   */
  boolean isPersisted();

  /**
   * Flush any changes that have been made to the preferences for this user.
   */
  void flush();

  /**
   * UserPreferencesImpl always returns true.
   */
  boolean hasUser();
}
