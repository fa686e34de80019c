package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.typelist.tl.ValidationLevel;

/**
 * Exposes both the current and the default validation level of a bean.
 */
public interface LevelAwareValidatableBean {

  /**
   * @return the validation level of this bean
   */
  public ValidationLevel getValidationLevel();

  /**
   * @return the default validation level of this bean
   */
  public ValidationLevel getDefaultValidationLevel();
}
