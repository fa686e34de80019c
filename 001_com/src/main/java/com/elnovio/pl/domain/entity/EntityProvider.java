/*
 * Lookup contract returning one keyable bean by entity type and public ID, or all beans of a type.
 */
package com.elnovio.pl.domain.entity;

import com.elnovio.commons.entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

public interface EntityProvider {
  //Gets bean by IEntityType object
  public KeyableBean getBean(IEntityType type, String publicID);
  public IQueryBeanResult getBeans(IEntityType primaryElementType);
}
