package com.elnovio.pl.system.beanmatcher;

import gw.pl.persistence.core.Bean;

import gw.entity.IEntityPropertyInfo;

/**
 * When using Match to determine beans are duplicates or not, it is sometimes
 * necessary to specify different ways to match together property values
 * depending on the type of entity and its property.  The <code>arePropertyValuesEqual</code>
 * method of this interface allows callers to customize the matching 
 * process when calculating Match results.
 */
public interface MatchHandler {
  
  /**
   * Return true if bean1's and bean2's values for the given property match 
   * each other, false otherwise.
   * @param beanMatcher The BeanMatcher currently being used to match bean1 to bean2
   * @return true if the values match as <code>property</code> for bean1 and bean2
   *         are deemed duplicate with an implementation defined mechanism, false
   *         otherwise
   */
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher,
                                     Bean bean1,
                                     Bean bean2,
                                     IEntityPropertyInfo property);
}
