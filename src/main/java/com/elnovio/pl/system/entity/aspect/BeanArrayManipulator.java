/*
 * Treats a bean's array that holds at most one element as a single value, with get and set calls
 * for either the target bean or its key. Subclasses supply how the array is read and how edge
 * beans are added, removed and resolved to their target. Reads and clears check the length first,
 * so an array with more than one element fails the assertion. Setting always clears before adding,
 * so a null argument leaves the array empty.
 */
package com.elnovio.pl.system.entity.aspect;

import entity.KeyableBean;

import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.Arrays;

/**
 * Manipulates a one-or-zero-element array on a Bean.
 */
public abstract class BeanArrayManipulator {

  public KeyableBean getSingletonArrayElement(KeyableBean bean) {
    Bean[] array = getSingletonArray(bean);
    checkArrayLength(array);
    // An empty array gives null; otherwise the one edge is resolved to the bean it points at.
    return array.length == 0 ?
          null :
          getObjectFromEdge(array[0]);
  }

  public Key getSingletonArrayElementID(KeyableBean bean) {
    Bean[] array = getSingletonArray(bean);
    checkArrayLength(array);
    return array.length == 0 ?
          null :
          getObjectIDFromEdge(array[0]);
  }

  public void setSingletonArrayElement(KeyableBean bean, KeyableBean elem) {
    // Clearing first keeps the array at one element; setting B on a bean holding A removes A's
    // edge and then adds B.
    clearArray(bean);
    if(elem != null) {
      addToArray(bean, elem);
    }
  }

  public void setSingletonArrayElementID(KeyableBean bean, Key id) {
    clearArray(bean);
    if(id != null) {
      addIDToArray(bean, id);
    }
  }

  protected abstract void addIDToArray(KeyableBean bean, Key id);

  protected abstract KeyableBean getObjectFromEdge(Bean edge);
  protected abstract Key getObjectIDFromEdge(Bean edge);
  protected abstract Bean[] getSingletonArray(KeyableBean bean);
  protected abstract void addToArray(KeyableBean bean, KeyableBean elem);
  protected abstract void removeFromArray(KeyableBean bean, Bean edge);

  private void clearArray(KeyableBean bean) {
    Bean[] array = getSingletonArray(bean);
    checkArrayLength(array);
    for (int i = 0; i < array.length; i++) {
      Bean edge = array[i];
      removeFromArray(bean, edge);
    }
  }

  private void checkArrayLength(Bean[] array) {
    // Assert.check gets null for lengths 0 and 1 and a message listing the elements once the
    // length is 2 or more.
    Assert.check(array.length > 1 ?
                   "Expected array of length no greater than 1; instead got " + Arrays.asList(array) :
                   null);
  }
}
