package com.elnovio.pl.system.bundle.validation;

import java.util.List;

/**
 * A <code>BundleBeanValidator</code> handles validating beans of an EntityBundle on commit
 */
public interface BundleBeanValidator {

  /**
   * Validates each bean; option decides which issues make the whole call fail.
   */
  void validateBeans(List beansToValidate, BundleValidationOption option);

}
