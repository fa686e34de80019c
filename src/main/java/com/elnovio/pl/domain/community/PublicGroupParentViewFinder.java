package com.elnovio.pl.domain.community;

import entity.GroupParentView;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

/**
 * Custom finder definitions for the PublicGroupParentView entity.
 */
@PublishInGosu
public interface PublicGroupParentViewFinder {


  /**
   * Limited to one organization by its key. findAll below applies no organization filter.
   */
  public IQueryBeanResult<GroupParentView> findAllInOrganization(Key orgKey);


  public IQueryBeanResult<GroupParentView> findAll();
  /**
   * Determine the parent ID of this group. This is used to calculate the group hierarchy.
   * @param childKey key of child group
   * @return parent group id
   */
  public Key findParent(Key childKey);

}
