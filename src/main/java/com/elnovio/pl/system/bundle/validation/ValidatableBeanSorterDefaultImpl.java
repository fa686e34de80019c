package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.List;

/**
 * The platform's ValidatableBeanSorter: the beans are validated in the order the bundle gives them.
 * A product that needs its entities validated in a set order registers its own sorter.
 */
public class ValidatableBeanSorterDefaultImpl implements ValidatableBeanSorter {

  public static void init() {
    PLDependencies.setValidatableBeanSorter(new ValidatableBeanSorterDefaultImpl());
  }

  @Override
  public void sortBeansToValidate(List beansToValidate) {
  }
}
