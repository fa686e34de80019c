/*
 * Deep content comparison of entity beans. For each property, a handler chosen from the property
 * match handler map decides equality, and handlers recurse through this matcher for foreign keys
 * and arrays. Every pair compared is cached in a map that lives as long as the instance, so
 * repeated or cyclic comparisons return the cached result. getMatchingBeans reports the pairs
 * found equal.
 */
package com.elnovio.pl.system.beanmatcher;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BeanMatcherImpl implements BeanMatcher {

  public BeanMatcherImpl(PropertyMatchHandlerMap propertyMatchHandlerMap) {
    _propertyMatchHandlerMap = propertyMatchHandlerMap;
  }

  @Override
  public boolean areBeansEqual(final KeyableBean bean1, final KeyableBean bean2) {
    // Beans of different entity types are unequal, and this check neither reads nor fills the
    // cache.
    if (!bean1.getIntrinsicType().equals(bean2.getIntrinsicType())) {
      return false;
    }
    BeanPair beanPair = new BeanPair(bean1, bean2);
    Boolean comparisonValue = (Boolean) _comparedBeanPairs.get(beanPair);
    if (comparisonValue != null) {
      return comparisonValue.booleanValue();
    }
    // Need to put the beanPair in the result set before we recurse to
    // avoid an infinite loop.
    _comparedBeanPairs.put(beanPair, Boolean.TRUE);
    boolean equal = true;
    // Properties are checked in the order the type yields them, and the loop stops at the first
    // mismatch, so later properties are never compared.
    Iterator<IEntityPropertyInfo> iter = bean1.getIntrinsicType().getEntityProperties();
    while (iter.hasNext()) {
      IEntityPropertyInfo property = iter.next();

      MatchHandler matchHandler = _propertyMatchHandlerMap.getMatchHandler(bean1, property);
      if (!matchHandler.arePropertyValuesEqual(this, bean1, bean2, property)) {
        equal = false;
        break;
      }
    }
    _comparedBeanPairs.put(beanPair, equal);
    return equal;
  }


  public Set getMatchingBeans() {
    Set result = new HashSet();
    Iterator iter = _comparedBeanPairs.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      BeanPair beanPair = (BeanPair) entry.getKey();
      Boolean matched = (Boolean) entry.getValue();
      if (Boolean.TRUE.equals(matched)) {
        result.add(beanPair);
      }
    }
    return result;
  }

  private Map _comparedBeanPairs = new HashMap();

  private PropertyMatchHandlerMap _propertyMatchHandlerMap;

}
