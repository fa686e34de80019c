/*
 * Accepts an object when the runtime type the type system reports for it can be assigned to the
 * base type fixed at construction, either nominally or structurally.
 */
package com.elnovio.commons.collections.functors;

import gw.api.util.TypeUtil;
import org.apache.commons.collections.Predicate;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ArgCheck;

public class AssignableFromPredicate implements Predicate {
  private IType _baseType;

  public AssignableFromPredicate(IType baseType) {
    ArgCheck.nonNull( baseType, "baseType" );
    _baseType = baseType;
  }

  public boolean evaluate(Object o) {
    return TypeUtil.isNominallyOrStructurallyAssignable( _baseType, TypeSystem.getFromObject( o ) );
  }
}
