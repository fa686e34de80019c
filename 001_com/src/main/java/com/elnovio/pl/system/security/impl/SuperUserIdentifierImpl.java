/*
 * Looks up the system services user id and the unrestricted user's credential on first use and
 * keeps them in fields. isSuperUser compares a user against both.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.SuperUserIdentifier;

import gw.api.system.PLConfigParameters;

/**
 * Identifies the system services user and the configured unrestricted user as super users.
 */
public class SuperUserIdentifierImpl implements SuperUserIdentifier {
  public static void init() {
    PLDependencies.setSuperUserIdentifier(new SuperUserIdentifierImpl());
  }

  private Key _unrestrictedUserCredential = null;
  private Key _systemServicesUserID;
  /**
   * Set after the first initialization, so the system user lookup runs once per instance.
   */
  private boolean _initted = false;

  public boolean isSuperUser(UserBase user) {
    initIfNecessary();

    // The system services user is matched by entity id, the unrestricted user by credential id.
    if (user.getId().equals(_systemServicesUserID)) {
      return true;
    }

    if (isUnrestrictedUser(user)) {
      return true;
    }
    return false;
  }

  private boolean isUnrestrictedUser(final UserBase user) {
    findUnrestrictedUser();
    // A null credential, when no match for the configured name was found, makes every user fail
    // this check.
    return _unrestrictedUserCredential != null && _unrestrictedUserCredential.equals(user.getCredentialID());
  }

  public Key getSystemServicesUserId() {
    initIfNecessary();
    return _systemServicesUserID;
  }

  private void initIfNecessary() {
    if (!_initted) {
      _systemServicesUserID = PLDependencies.getUserFinder().findSystemUser();
      findUnrestrictedUser();
      _initted = true;
    }
  }

  private void findUnrestrictedUser() {
    // While no credential has been found, each call repeats the lookup by the configured name;
    // once found, it is kept.
    if (_unrestrictedUserCredential == null) {
      final String unrestrictedUserName = PLConfigParameters.UnrestrictedUserName.getValue();
      _unrestrictedUserCredential = PLDependencies.getCredentialFinder().getCredentialIDByName(unrestrictedUserName);
    }
  }

}
