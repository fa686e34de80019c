/*
 * Given a bundle, returns the beans to validate: one list for data-type checks and one list
 * restricted to Validatable beans.
 */
package com.elnovio.pl.system.bundle.validation;

import entity.Validatable;

import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.List;

public interface RootValidatableBeansFinder
{
  public List<? extends Bean> findRootBeansToValidateForDataType(Bundle bundle);

  public List<? extends Validatable> findRootBeansToValidate(Bundle bundle);
}
