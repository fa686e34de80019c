package gw.api.web.prefs;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.User;
import entity.UserUIPreferences;

import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;
import gw.plugin.web.prefs.UserPreferencesStore;
import gw.util.StreamUtil;

/**
 * Default preference store implementation.
 * Preferences are stored as JSON in the user's {@link UserUIPreferences} entity.
 */
public class UserPreferencesStoreImpl implements UserPreferencesStore {


  /**
   * Loads the current user preferences from the database.
   *
   * @param user The user from which the preferences should be loaded
   * @return The stored preferences, an empty object if the user has none
   */
  @Override
  public PreferenceObject loadPreferences(User user) {
    UserUIPreferences dbPreferences = getUserUIPrefs(user);
    if (dbPreferences == null) {
      return PreferenceObject.create();
    }
    // Refreshed before reading so the JSON reflects the latest committed row; storePreferences
    // merges onto this result.
    dbPreferences = (UserUIPreferences) dbPreferences.refresh();

    Blob settings = InternalMethods.asUserUIPreferencesInternal(dbPreferences).getUIPreferences();
    final PreferenceObject preferenceObject;
    // A row without a blob gives an empty object, the same as having no row at all.
    if (settings != null) {
      preferenceObject = PreferenceObject.deserialize(settings.toInputStream());
    } else {
      preferenceObject = PreferenceObject.create();
    }
    return preferenceObject;
  }

  @Override
  public boolean storePreferences(User user, PreferenceObject alteredPreferences) {
    // Reloads from the database instead of using the caller's persisted copy, so keys committed
    // since then are kept unless the pending changes name them.
    PreferenceObject parserPreferences = loadPreferences(user);

    // Combine the stored preferences with the altered preferences, the altered ones taking precedence
    parserPreferences.applyAsPatch(alteredPreferences);
    String prefsAsJson = parserPreferences.serialize();
    // Try to perform the commit twice in a row, returning once it succeeds
    final byte[] blobData = StreamUtil.toBytes(prefsAsJson);
    // The merge happens once, and a retry writes the same bytes without reloading. A second
    // failure returns false.
    if (!commitChanges(user, blobData)) {
      // Try to commit again.
      return commitChanges(user, blobData);
    }
    return true;
  }

  /**
   * Persists the given changes to the user's {@link UserUIPreferences}.
   * @param user The user for which to persist
   * @param json The JSON as a byte array
   * @return <code>true</code> on successful commit
   */
  private boolean commitChanges(User user, byte[] json) {
    // Each attempt uses a new bundle, so a failed commit leaves nothing behind for the retry.
    EntityBundleImpl preferenceBundle = new EntityBundleImpl();
    UserUIPreferences userUIPreferences = loadOrCreateUserUIPrefs(user, preferenceBundle);
    InternalMethods.asUserUIPreferencesInternal(userUIPreferences).setUIPreferences(new Blob(json));
    // When the bundle reports no modified beans, nothing is committed and the call still counts as
    // success.
    if (preferenceBundle.hasModifiedBeans()) {
      try {
        preferenceBundle.commit();
        return true;
      } catch (Exception e) {
        // log the error and report the failure so the caller can retry
        PLLoggerCategory.UI_REQUEST.error("Unable to store User's UserPreferences", e);
        return false;
      }
    }

    return true;
  }

  /**
   * Retrieves the {@link UserUIPreferences} associated with the given user from the database.
   * This may be <code>null</code> if the user does not have preferences stored
   * @param user The user for which the preferences should be loaded
   * @return The UI preferences associated with the user
   */
  private UserUIPreferences getUserUIPrefs(User user) {
    return InternalMethods.asUserInternal(user).getUserUIPreferences();
  }

  /**
   * Retrieves the current database settings for the given user. If no user preferences exist, a new preference object will be instantiated in the given bundle for the user.
   * Existing preferences are loaded into the given {@link Bundle}.
   * @param user The user for whom to load or create the fields
   * @param bundle The source bundle the entity should be tied to. It will not be committed
   * @return The user UI preferences
   */
  private UserUIPreferences loadOrCreateUserUIPrefs(User user, Bundle bundle) {
    UserUIPreferences userUIPreferences = InternalMethods.asUserInternal(user).getUserUIPreferences();
    // An existing row is loaded by ID into the given bundle, and that copy is the one returned and
    // edited, so the bundle's commit covers it.
    if (userUIPreferences == null) {
      // no preferences, create it...
      userUIPreferences = new UserUIPreferences(bundle);
      // The new row is linked to the user by setting its user ID.
      InternalMethods.asUserUIPreferencesInternal(userUIPreferences).setUserID(user.getID());
      return userUIPreferences;
    } else {
      // existing preferences, load them into the bundle so they can be edited
      return (UserUIPreferences) bundle.loadBean(userUIPreferences.getID());
    }
  }
}
