/*
 * Validates a list of beans in sorted order. If any bean's result fails the option's threshold, it
 * throws one EntityValidationException holding the results of all beans, passing or not.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.LevelAwareValidatableBean;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class BundleBeanValidatorImpl implements BundleBeanValidator {

  public void validateBeans(List beansToValidate, BundleValidationOption option) {

    boolean throwException = false;
    List results = new ArrayList();
    // Sorts the caller's list in place, so the caller sees the new order and results are recorded
    // in that order.
    PLDependencies.getValidatableBeanSorter().sortBeansToValidate(beansToValidate);

    // Every element must be both a KeyableBean and a Validatable, or the casts throw
    // ClassCastException.
    for (int i = 0; i < beansToValidate.size(); i++) {
      KeyableBean keyBean = (KeyableBean) beansToValidate.get(i);
      Validatable bean = (Validatable) keyBean;
      if (bean instanceof LevelAwareValidatableBean) {
        ValidationLevel level = ((LevelAwareValidatableBean) bean).getValidationLevel();

        // A bean with no level set is checked and recorded at its default level instead.
        if (level == null) {
          level = ((LevelAwareValidatableBean) bean).getDefaultValidationLevel();
        }
        ValidationResult result = bean.validate();
        // The flag stays true once set, so the loop keeps going after a failure and every bean's
        // result is in the exception.
        throwException = throwException || option.shouldThrowException(result, level);
        results.add(new BundleValidationResult(keyBean.getId(), level, result));
      } else {
        ValidationResult result = bean.validate();
        throwException = throwException || option.shouldThrowException(result);
        results.add(new BundleValidationResult(keyBean.getId(), null, result));
      }
    }

    if (throwException) {
      throw new EntityValidationException((BundleValidationResult[]) results.toArray(new BundleValidationResult[results.size()]));
    }
  }
}
