/*
 * Declares the role operations published to Gosu, for listing a role's users and user-role links
 * and for granting or revoking the role for a user.
 */
package com.elnovio.pl.domain.security;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.User;
import entity.UserRole;

import gw.api.admin.PublicRoleFinder;
import gw.lang.PublishInGosu;

import java.util.List;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface RolePublicMethods {

  /**
   * An interface field is implicitly public static final, so there is one shared finder.
   */
  PublicRoleFinder finder = new PublicRoleFinder();

  List getAllUsers();

  UserRole[] getAllUserRoles();

  User[] getAllUsersArray();

  void addRoleToUser(User user);

  void removeRoleFromUser(User user);

}
