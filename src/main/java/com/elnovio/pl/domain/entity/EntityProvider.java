/*
 * Looks up one keyable bean by type and public ID, or a type's whole bean result.
 */
package com.elnovio.pl.domain.entity;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

public interface EntityProvider {
  KeyableBean getBean( IEntityType type, String publicID );

  IQueryBeanResult getBeans( IEntityType type );
}
