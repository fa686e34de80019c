package com.elnovio.pl.system.bundle.validation;

import java.util.List;

/**
 * Puts the beans of a bundle in the order they are validated, held in PLDependencies.
 */
public interface ValidatableBeanSorter {
  void sortBeansToValidate(List beansToValidate);
}
