/*
 * Provides a single shared CurrentUser whose getUser looks up the user through the common
 * dependencies on every call, so it never caches a user.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;

import gw.plugin.util.CurrentUser;

public class CurrentUserImpl implements CurrentUser {
  private static final CurrentUserImpl INSTANCE = new CurrentUserImpl();

  /**
   * A private constructor keeps INSTANCE as the only object.
   */
  private CurrentUserImpl() { }

  public static CurrentUserImpl getInstance() {
    return INSTANCE;
  }

  @Override
  public User getUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }
}
