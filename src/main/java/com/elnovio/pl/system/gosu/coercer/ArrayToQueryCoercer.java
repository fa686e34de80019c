/*
 * Builds a ListQueryProcessor over an array's elements for a query target type. The entity type is
 * found in one of two ways. For an Object[], it is the target's first type parameter. For any
 * other array, the elements are copied into an ArrayList and the type comes from
 * QueryTypes.getPrimaryEntityType.
 */
package com.elnovio.pl.system.gosu.coercer;

import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.entity.IEntityType;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Coerces an array to a normal query.
 */
public class ArrayToQueryCoercer extends StandardCoercer {
  public Object coerceValue(IType typeToCoerceTo, Object value)
  {
    if (value instanceof Object[]) {
      // The target must have at least one type parameter, and the first one must be an
      // IEntityType. Otherwise indexing or the cast throws.
      IEntityType iType = (IEntityType) typeToCoerceTo.getTypeParameters()[0];
      return new ListQueryProcessor( Arrays.asList((Object[])value), iType );
    }

    // Arrays that are not Object[] are read through their component type and copied one element at
    // a time.
    IType arrayType = TypeSystem.getFromObject(value);
    IType componentType = arrayType.getComponentType();
    int length = componentType.getArrayLength(value);
    ArrayList<Object> list = new ArrayList<Object>();
    for (int i = 0; i < length; i++) {
      list.add(componentType.getArrayComponent(value, i));
    }
    return new ListQueryProcessor(list, QueryTypes.getPrimaryEntityType(typeToCoerceTo));
  }

  public static ArrayToQueryCoercer instance()
  {
    return INSTANCE;
  }

  private static final ArrayToQueryCoercer INSTANCE = new ArrayToQueryCoercer();
}
