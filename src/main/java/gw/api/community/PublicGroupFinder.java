/*
 * Declares Gosu-visible group lookups, either by user or by public ID, returning a query result or
 * a single group.
 */
package gw.api.community;

import entity.Group;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface PublicGroupFinder {
  IQueryBeanResult<Group> findLoadFactorGroupsByUser(User user);

  Group findRootGroup(User user);

  Group findByPublicId(String publicID);
}
