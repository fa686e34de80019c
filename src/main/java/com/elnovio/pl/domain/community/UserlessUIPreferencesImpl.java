package com.elnovio.pl.domain.community;

import gw.api.web.prefs.PreferenceObject;
import gw.api.web.prefs.UserPreferences;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the UserPreferences interface that does no preference
 * retrieval or persistence because there is no current user
 */
public class UserlessUIPreferencesImpl
  implements UserPreferences
{
  /**
   * Returns a new PreferenceObject since there is no durable store or valid
   * current user.
   */
  @Override
  @NotNull
  public PreferenceObject getPreferences( String preferenceKey )
  {
    // A new object on every call, so values a caller sets on it are never seen by a later call,
    // even for the same key.
    return PreferenceObject.create();
  }

  /**
   * No Op since changing any preference values is invalid if there is no
   * current user.
   */
  @Override
  public void applyPreferencesForPreferenceKey( String preferenceKey, PreferenceObject preferences )
  {
  }

  /**
   * No Op since there is no current user.
   */
  @Override
  public void resetPreferencesForPreferenceKey( String preferenceKey )
  {
  }

  /**
   * Returns false since the preferences are never persisted.
   */
  @Override
  public boolean isPersisted()
  {
    return false;
  }

  /**
   * Does nothing since no preference values are persisted.
   */
  @Override
  public void flush()
  {

  }

  /**
   * Always returns false since there is no logged in user in this scenario.
   */
  @Override
  public boolean hasUser()
  {
    return false;
  }
}
