package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Roles of the dictionary, in the order they were added.
 */
public class Roles {
  private final List<Role> _roles = new ArrayList<>();

  public List<Role> getRoles() {
    return _roles;
  }

  public void addRole(final Role role) {
    _roles.add(role);
  }
}
