/*
 * Compares array-valued entity properties as unordered collections. Two arrays match when they
 * have the same length and every element of the first pairs with a distinct element of the second
 * that the bean matcher deems equal. The first free match is taken and never revisited. Two empty
 * arrays match.
 */
package com.elnovio.pl.system.beanmatcher;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.IdentityHashMap;
import java.util.Map;

public class ArrayMatchHandler implements MatchHandler {

  public static final ArrayMatchHandler INSTANCE = new ArrayMatchHandler();

  @Override
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher, Bean bean1, Bean bean2, IEntityPropertyInfo property) {
    KeyableBean[] array1 = (KeyableBean[]) property.getAccessor().getValue(bean1);
    KeyableBean[] array2 = (KeyableBean[]) property.getAccessor().getValue(bean2);
    if (array1.length != array2.length) {
      return false;
    }
    // Records which second-array elements are already paired, by identity, so one element cannot
    // satisfy two elements of the first array. For example, [a, a2] against [b, c], where both a
    // and a2 match only b, fails.
    Map<KeyableBean, ?> matchedElements = new IdentityHashMap<>();
    for (int i = 0; i < array1.length; i++) {
      KeyableBean elem1 = array1[i];
      boolean matchFound = false;
      for (int j = 0; j < array2.length; j++) {
        KeyableBean elem2 = array2[j];
        if (!matchedElements.containsKey(elem2) && beanMatcher.areBeansEqual(elem1, elem2)) {
          matchedElements.put(elem2, null);
          matchFound = true;
          break;
        }
      }
      if (!matchFound) {
        return false;
      }
    }

    return true;
  }

  private ArrayMatchHandler() {
  }

}
