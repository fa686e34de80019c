/*
 * Declares attribute queries for all attributes, those matching an AttributeSearchCriteria, and
 * the users holding the attribute given by its key.
 */
package com.elnovio.pl.domain.community;

import gw.pl.persistence.core.Key;

import gw.api.admin.AttributeSearchCriteria;
import gw.api.database.IQueryBeanResult;

public interface AttributeFinder
{
  /**
   * Finds all instances of the entity.
   */
  public IQueryBeanResult findAllInstances();
  
  public IQueryBeanResult findByCriteria(AttributeSearchCriteria criteria);

  public IQueryBeanResult findAllUsersByAttribute(Key attribute);
}
