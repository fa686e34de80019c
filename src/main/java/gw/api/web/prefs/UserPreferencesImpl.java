package gw.api.web.prefs;

import com.google.common.base.Strings;

import entity.User;

import gw.plugin.Plugins;
import gw.plugin.web.prefs.UserPreferencesStore;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps two layers: the persisted preferences, read at construction and after each successful
 * flush, and the pending changes. Both are keyed by widget ID at the top level, with each widget's
 * settings held as a sub-object.
 */
public class UserPreferencesImpl implements UserPreferences {
  private final UserPreferencesStore _userPreferencesStore;
  private final User _user;
  private PreferenceObject _parsedPreferences;
  private PreferenceObject _alteredPreferences;
  private final Set<String> _resetPreferenceKeys = new HashSet<>();
  /**
   * Starts true because nothing is pending right after loading.
   */
  private boolean _changesPersisted = true;

  /**
   * Creates a new manager for the supplied user
   * @param user The user whose preferences are managed
   */
  public UserPreferencesImpl(User user) {
    _userPreferencesStore = Plugins.get(UserPreferencesStore.class);
    _user = user;
    _parsedPreferences = _userPreferencesStore.loadPreferences(user);
    _alteredPreferences = PreferenceObject.create();
  }

  @Override
  @NotNull
  public PreferenceObject getPreferences(String widgetId) {
    return aggregateAlteredAndPersistedSettings(widgetId);
  }

  @Override
  public void applyPreferencesForPreferenceKey(String widgetId, PreferenceObject preferences) {
    markPreferencesAltered();
    // Patches merge into any pending changes for this widget instead of replacing them, so
    // separate calls touching different keys all survive until flush.
    PreferenceObject prefsForId = _alteredPreferences.getOrCreateSubObject(widgetId);
    prefsForId.applyAsPatch(preferences);
  }

  @Override
  public void resetPreferencesForPreferenceKey(String widgetId) {
    // A null or empty key is ignored and does not mark the preferences altered.
    if (Strings.isNullOrEmpty(widgetId)) {
      return;
    }
    markPreferencesAltered();
    // Replaces any pending changes for the widget with NULL_VALUE. On flush the store applies this
    // as a patch, which clears the persisted sub-object too.
    removePreferences(widgetId, _alteredPreferences);
    _resetPreferenceKeys.add(widgetId);
  }

  private void markPreferencesAltered() {
    _changesPersisted = false;
  }

  /**
   * Marks the given preferenceKey as the null key, indicating the aggregate value should not resolve.
   * @param preferenceKey The current ID to mark as null
   * @param preferenceSettings The preference object to edit
   */
  private void removePreferences(String preferenceKey, PreferenceObject preferenceSettings) {
    preferenceSettings.putNull(preferenceKey);
  }

  @Override
  public boolean isPersisted() {
    return _changesPersisted;
  }

  @Override
  public void flush() {
    // On failure, both the pending changes and the persisted copy are kept and isPersisted stays
    // false, so a later flush retries the same changes.
    _changesPersisted = _userPreferencesStore.storePreferences(_user, _alteredPreferences);
    if (_changesPersisted) {
      _alteredPreferences = PreferenceObject.create();
      _resetPreferenceKeys.clear();
      // Reloaded so the persisted layer matches what the store merged and committed, including
      // stored keys this session never touched.
      _parsedPreferences = _userPreferencesStore.loadPreferences(_user);
    }
  }

  @Override
  public boolean hasUser() {
    return true;
  }

  /**
   * Combines the current in-session changes with the stored changes. This will produce a new object representing
   * the current state of the consumer's preferences.
   *
   * @return A new object reflecting the applicable preferences
   */
  private PreferenceObject aggregateAlteredAndPersistedSettings(String preferenceKey) {
    PreferenceObject preferenceObject = PreferenceObject.create();
    // Persisted settings are applied first and pending ones second, so pending values win on
    // colliding keys.
    if (!_resetPreferenceKeys.contains(preferenceKey)) {
      _parsedPreferences.getSubObject(preferenceKey).ifPresent(preferenceObject::applyAsPatch);
    }
    _alteredPreferences.getSubObject(preferenceKey).ifPresent(preferenceObject::applyAsPatch);
    return preferenceObject;
  }
}
