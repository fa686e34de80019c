package com.elnovio.pl.system.parameter;

import entity.Parameter;

import gw.api.database.IQueryBeanResult;

import typekey.ParameterType;

/**
 * Interface for finding Parameter entities
 */
public interface ParameterFinder {

  /**
   * Retrieve parameter entity with the given name and type.
   * @param name name of parameter
   * @param paramtype type of parameter
   * @return parameter or null if no parameter found
   */
  Parameter findByNameAndType(String name, ParameterType paramtype);

  /**
   * Retrieves query result for parameters whose name starts with the given prefix
   * @param name name prefix to query
   * @return query result
   */
  IQueryBeanResult<Parameter> findStartingWith(String name);
}
