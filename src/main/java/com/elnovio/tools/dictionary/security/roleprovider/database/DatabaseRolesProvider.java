/*
 * Loads every stored role from the database, ordered by name, and turns each into a dictionary
 * Role model carrying its public ID, name, description and permissions, converted by the supplied
 * builder.
 */
package com.elnovio.tools.dictionary.security.roleprovider.database;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.tools.dictionary.security.roleprovider.RolesProvider;

import gw.api.database.Queries;

import java.util.ArrayList;
import java.util.List;

public class DatabaseRolesProvider implements RolesProvider{
  @Override
  public List<Role> getRoles(SecurityDictionaryBuilder securityDictionaryBuilder)
  {
    // The name ordering fixes the order of the returned list.
    Iterable<entity.Role> dbRoles = Queries.<entity.Role>createQuery( entity.Role.TYPE.get()).select()
        .orderBy( entity.Role.NAME_PROP.get());
    List<Role> result = new ArrayList<Role>();
    for(entity.Role dbRole : dbRoles)
    {
      Role role = new Role();
      role.setPublicId(dbRole.getPublicID());
      role.setName(dbRole.getName());
      role.setDescription(dbRole.getDescription());
      Role.Permissions permissions = new Role.Permissions();
      // The builder converts the role's full permission set into refs, which are then added one by
      // one to the role's Permissions container.
      List<SystemPermissionRef> systemPermissionRef = securityDictionaryBuilder.buildSystemPermissionRefs(InternalMethods.asRoleInternal(dbRole).getAllPermissions());
      for(SystemPermissionRef ref : systemPermissionRef)
      {
        permissions.addSystemPermissionRef(ref);
      }
      role.setPermissions(permissions);
      result.add(role);
    }
    // Empty when no roles are stored.
    return result;
  }
}
