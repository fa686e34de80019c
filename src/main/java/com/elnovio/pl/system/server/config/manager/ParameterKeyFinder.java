package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

import java.util.Collection;
import java.util.Set;

/**
 * This interface describes the contract for a class to use to find parameter definitions using either
 * getParamDef() or by iterating over it.
 *
 * To implement this, consider extending AbstractParameterKeyFinderImpl
 */
interface ParameterKeyFinder extends ParameterKeyProvider
{
  /**
   * Gets specified parameter from name
   *
   * @param name name of the parameter
   * @return corresponding ParameterKey or null
   */
  ParameterKey getParamDef(String name);


  /**
   * ParameterMap calls getParamDef on the names it is given and uses the result without a null
   * check, so such name sets must hold only defined names.
   */
  Set<String> getParamNames();

  /**
   * @return All registered parameter definitions.
   */
  Collection<ParameterKey> getParamDefs();


  /**
   * Clear any caches to their initial state
   */
  void clear();
}
