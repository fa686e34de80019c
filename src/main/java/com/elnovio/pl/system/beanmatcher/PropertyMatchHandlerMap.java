package com.elnovio.pl.system.beanmatcher;

import gw.pl.persistence.core.Bean;

import gw.entity.IEntityPropertyInfo;

/**
 * A map which specifies the match handling classes to use for various properties.
 */
public interface PropertyMatchHandlerMap
{
  /**
   * The bean is passed so an implementation can choose by entity as well as by property.
   */
  public MatchHandler getMatchHandler(Bean bean, IEntityPropertyInfo property);
}
