/*
 * Plugin contract that loads a user's PreferenceObject and stores one, with storePreferences
 * returning a boolean.
 */
package gw.plugin.web.prefs;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.User;

import gw.api.web.prefs.PreferenceObject;

public interface UserPreferencesStore extends InternalPlugin {

  public PreferenceObject loadPreferences(User user);

  public boolean storePreferences(User user, PreferenceObject pref);
}
