package com.elnovio.pl.system.parameter;

import com.elnovio.pl.system.typelist.tl.ParameterType;

import gw.api.database.IQueryBeanResult;

/**
 * Lookups of Parameter rows, either by name and type or by a name prefix.
 */
public interface ParameterFinder {
  
  /**
   * Finds a parameter by name and type.
   */
  public Parameter findByNameAndType(String aParam, ParameterType aParamType);
  
  /**
   * Returns an <code>IQueryBeanResult</code> of parameters 
   * starting with the specified prefix.
   *
   * @param prefix the starting characters of String to match 
   */
  public IQueryBeanResult findStartingWith(String prefix);
  
  
}
