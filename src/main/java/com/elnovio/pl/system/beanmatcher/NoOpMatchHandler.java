/*
 * Supplies a stateless MatchHandler that ignores both beans and the property when answering, used
 * where a property is left out of matching.
 */
package com.elnovio.pl.system.beanmatcher;

import gw.pl.persistence.core.Bean;

import gw.entity.IEntityPropertyInfo;

public class NoOpMatchHandler implements MatchHandler 
{

  /**
   * Shared singleton; the private constructor keeps it the only instance.
   */
  public static final NoOpMatchHandler INSTANCE = new NoOpMatchHandler();

  private NoOpMatchHandler() {
    super();
  }
  
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher,
      Bean bean1, Bean bean2, IEntityPropertyInfo property)
  {
    // Always true, so the property never affects the outcome.
    return true;
  }

}
