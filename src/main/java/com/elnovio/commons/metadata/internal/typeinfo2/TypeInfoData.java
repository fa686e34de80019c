/*
 * An immutable pair of property-builder and method-builder lists, returned by custom type-info
 * generators. Instances come only from the static factories or from add, which concatenates two
 * instances into a new one. The private constructor copies its inputs into ImmutableLists.
 */
package com.elnovio.commons.metadata.internal.typeinfo2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.PropertyInfoBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Data structure for custom entity property / method builders
 */
public class TypeInfoData
{
  private final List<PropertyInfoBuilder> _propertyBuilders;
  private final List<MethodInfoBuilder> _methodBuilders;
  /**
   * Returned by every empty() call; its lists are immutable, so all callers see the same two empty
   * lists.
   */
  private final static TypeInfoData EMPTY = new TypeInfoData(Collections.<PropertyInfoBuilder>emptyList(),
                                                             Collections.<MethodInfoBuilder>emptyList());

  public static TypeInfoData empty() {
    return EMPTY;
  }

  public static TypeInfoData fromProperties( Iterable<? extends PropertyInfoBuilder> propertyBuilders) {
    return new TypeInfoData(propertyBuilders, Collections.<MethodInfoBuilder>emptyList());
  }

  public static TypeInfoData fromMethods( Iterable<? extends MethodInfoBuilder> methodBuilders) {
    return new TypeInfoData(Collections.<PropertyInfoBuilder>emptyList(), methodBuilders);
  }

  public static TypeInfoData fromPropertiesAndMethods(Iterable<? extends PropertyInfoBuilder> propertyBuilders,
                                                      Iterable<? extends MethodInfoBuilder> methodBuilders) {
    return new TypeInfoData(propertyBuilders, methodBuilders);
  }

  public TypeInfoData add(TypeInfoData other) {
    // This instance's builders come first. Properties [p1] added to [p2] give [p1, p2], methods
    // combine the same way, and neither operand changes.
    return new TypeInfoData(Iterables.concat(_propertyBuilders, other._propertyBuilders), Iterables.concat(_methodBuilders, other._methodBuilders));
  }

  private TypeInfoData(Iterable<? extends PropertyInfoBuilder> propertyBuilders, Iterable<? extends MethodInfoBuilder> methodBuilders) {
    // ImmutableList.copyOf takes a snapshot of the iterables, including the lazy concat views from
    // add, and rejects null elements with NullPointerException.
    _methodBuilders = ImmutableList.copyOf(methodBuilders);
    _propertyBuilders = ImmutableList.copyOf(propertyBuilders);
  }

  public List<PropertyInfoBuilder> getPropertyBuilders() {
    return _propertyBuilders;
  }

  public List<MethodInfoBuilder> getMethodBuilders() {
    return _methodBuilders;
  }
}
