/*
 * Treats a bean array that may hold at most one element as a single value, exposed either as the
 * resolved object or as its key. Subclasses supply how the array is read and how edges are added,
 * removed and resolved; the public methods combine these steps and check the length on each read.
 */
package com.elnovio.pl.system.entity.aspect;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.util.Assert;

import java.util.Arrays;

public abstract class BeanArrayManipulator {
  public KeyableBean getSingletonArrayElement(KeyableBean bean) {
    Bean[] array = getSingletonArray(bean);
    checkArrayLength(array);
    // An empty array yields null; otherwise the single edge is resolved to the object it points
    // at.
    return array.length == 0 ? null : getObjectFromEdge(array[0]);
  }

  public Key getSingletonArrayElementID(KeyableBean bean) {
    Bean[] array = getSingletonArray(bean);
    checkArrayLength(array);
    return array.length == 0 ? null : getObjectIDFromEdge(array[0]);
  }

  public void setSingletonArrayElement(KeyableBean bean, KeyableBean elem) {
    // Setting always clears existing edges first, so passing null leaves the array empty, and a
    // new element never sits beside an old one.
    clearArray(bean);
    if (elem != null) {
      addToArray(bean, elem);
    }
  }

  public void setSingletonArrayElementID(KeyableBean bean, Key id) {
    clearArray(bean);
    if (id != null) {
      addIDToArray(bean, id);
    }
  }

  protected abstract Bean[] getSingletonArray(KeyableBean bean);

  protected abstract void removeFromArray(KeyableBean owner, Bean edge);

  protected abstract void addToArray(KeyableBean owner, KeyableBean obj);

  protected abstract void addIDToArray(KeyableBean owner, Key objID);

  protected abstract KeyableBean getObjectFromEdge(Bean array);

  protected abstract Key getObjectIDFromEdge(Bean array);

  private void clearArray(KeyableBean bean) {
    Bean[] array = getSingletonArray(bean);
    checkArrayLength(array);
    // Each edge found is removed; the same at-most-one check runs before anything is removed.
    for (int i = 0; i < array.length; i++) {
      Bean edge = array[i];
      removeFromArray(bean, edge);
    }
  }

  // A null message means the check passes; otherwise the message describes the violation.
  private void checkArrayLength(Bean[] array) {
    Assert.check(array.length <= 1 ? null : "Expected array of length no greater than 1; instead got " + Arrays.asList(array));
  }
}
