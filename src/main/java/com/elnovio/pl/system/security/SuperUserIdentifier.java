/*
 * Declares a super-user test for a user and the system services user's key.
 */
package com.elnovio.pl.system.security;

import entity.User;

import gw.pl.persistence.core.Key;

public interface SuperUserIdentifier {
    boolean isSuperUser(User user);
    Key getSystemServicesUserId();
}
