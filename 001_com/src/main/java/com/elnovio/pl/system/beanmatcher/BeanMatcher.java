package com.elnovio.pl.system.beanmatcher;

import com.elnovio.commons.entity.Bean;

/**
 * Match handlers receive this matcher so they can recurse into referenced beans.
 */
public interface BeanMatcher {
  /**
   * Return true if the beans match on all data values they hold.
   */
  public boolean areBeansEqual(Bean bean1, Bean bean2);
}
