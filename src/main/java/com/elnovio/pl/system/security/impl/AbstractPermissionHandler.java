package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionHandler;

import entity.User;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import typekey.SystemPermissionType;

public abstract class AbstractPermissionHandler implements PermissionHandler {

  /**
   * Final, so every handler applies the same null and unrestricted-user rules before any cache
   * lookup.
   */
  protected final boolean checkSystemPermission(User user, SystemPermissionType permission) {
    // A null user never has the permission, an unrestricted user always has it
    if (user == null) {
      return false;
    } else if (user.isUnrestrictedUser()) {
      return true;
    }
    // Restricted users are looked up by ID in the shared permission cache.
    return PLDependencies.getPermissionCache().hasPermission(user.getID(), permission);
  }

  /**
   * Gets the related permissions required in order to determine the answer. By default this
   * implementation returns an empty collection.
   *
   * @return the related permissions
   */
  @Override
  public Collection<SystemPermissionType> getRelatedPermissions() {
    // Empty by default; subclasses that check permissions override this.
    return Collections.emptyList();
  }

  protected static Collection<SystemPermissionType> collectNonNullToTreeSet(SystemPermissionType... permissions) {
    // Drops nulls and keeps each permission once, in TreeSet order. For example, (A, null, A)
    // gives [A].
    return Stream.of(permissions).filter(Objects::nonNull).collect(Collectors.toCollection(TreeSet::new));
  }
}
