/*
 * Accepts an object when the non-null base type given at construction is assignable from the
 * object's runtime type, as resolved by TypeSystem.getFromObject.
 */
package com.elnovio.commons.collections.functors;

import com.elnovio.util.ArgCheck;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import org.apache.commons.collections.Predicate;

public class AssignableFromPredicate implements Predicate {
  private IType _baseType;

  public AssignableFromPredicate(IType baseType) {
    ArgCheck.nonNull(baseType, "baseType");
    _baseType = baseType;
  }

  public boolean evaluate(Object o) {
    return _baseType.isAssignableFrom(TypeSystem.getFromObject(o));
  }
}
