/*
 * Recognises super users as either the system services user or the holder of the unrestricted
 * user's credential, looking both up lazily through finders and caching the keys.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.SuperUserIdentifier;

import entity.User;

import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Key;

public class SuperUserIdentifierImpl implements SuperUserIdentifier {

  public static void init() {
    PLDependencies.setSuperUserIdentifier(new SuperUserIdentifierImpl());
  }

  private Key _unrestrictedUserCredential = null;
  private Key _systemServicesUserID;
  private boolean _initted = false;

  public boolean isSuperUser(User user) {
    initIfNecessary();
    // A user whose ID equals the cached system user key qualifies before the credential check is
    // made.
    if (user.getID().equals(_systemServicesUserID))
    {
      return true;
    }
    if (isUnrestrictedUser(user))
    {
      return true;
    }

    return false;
  }

  private boolean isUnrestrictedUser(User user) {
    // Runs again on every call while the credential is still unfound, so a missing unrestricted
    // user name is looked up each time.
    findUnrestrictedUser();
    return _unrestrictedUserCredential != null && _unrestrictedUserCredential.equals(InternalMethods.asUserInternal(user).getCredentialID());
  }

  public Key getSystemServicesUserId() {
    initIfNecessary();
    return _systemServicesUserID;
  }
  
  private void initIfNecessary() {
    if (!_initted) {
      _systemServicesUserID = PLDependencies.getUserFinder().findSystemUser();
      findUnrestrictedUser();
      
      // Set only after both lookups, so the system user is fetched once while the credential
      // lookup may repeat.
      _initted = true;
    }
  }

  private void findUnrestrictedUser() {
    if (_unrestrictedUserCredential == null) {
      String unrestrictedUserName = PLConfigParameters.UnrestrictedUserName.getValue();
      _unrestrictedUserCredential = PLDependencies.getCredentialFinder().getCredentialIDByName(unrestrictedUserName);
    }
  }
}
