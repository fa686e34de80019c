/*
 * Declares remote lookups that hand back DisplayableKey wrappers instead of beans: predicate
 * queries, loads by numeric ID or public ID, navigation of groups and their users, and listing of
 * activity patterns.
 */
package com.elnovio.pl.system.service;

import com.elnovio.pl.system.gosu.entity.BeanMemberPredicate;
import com.elnovio.pl.system.gosu.entity.DisplayableKey;

import gw.entity.IEntityType;

import java.util.List;

public interface RemoteQueryService extends Service {
  List executeQuery(String typeName, BeanMemberPredicate[] predicates);
  DisplayableKey loadBean(String classBean, int iId);
  DisplayableKey loadWithPublicId( IEntityType classBean, String entityIdentifier );
  DisplayableKey[] getMemberGroups(int iUserId);
  DisplayableKey getParent(int iGroupId);
  DisplayableKey[] getChildGroups(int groupId);
  DisplayableKey[] getUsers(int iGroupId); // get users belonging to this group
  DisplayableKey getRootGroup();
  DisplayableKey[] getActivityPatterns();
  DisplayableKey[]  getAllRootGroupsInOrganizations();
}
