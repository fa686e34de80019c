/*
 * Answers whether the current user holds a named permission on a named entity type, by resolving
 * the entity name to its intrinsic type and looking up the matching static permission key.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

public class PermissionCheckServiceImpl implements PermissionCheckService {
  public boolean hasPermission(final String entityName, final String permissionName ) {
    final UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();

    final IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName);
    return user.hasPermission(PLDependencies.getApplicationPermissionKeys().getStaticPermissionKey(type, permissionName));
  }
}
