/*
 * Wraps an array's elements in an in-memory ListQueryProcessor. The entity type comes from the
 * target query type. An Object[] is viewed directly as a list. Any other array is read element by
 * element through the type system and copied into an ArrayList first.
 */
package com.elnovio.pl.system.gosu.coercer;

import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Coerces an array to a query.
 */
public class ArrayToEntityQueryCoercer extends StandardCoercer {
  public Object coerceValue(IType typeToCoerceTo, Object value)
  {
    if (value instanceof Object[]) {
      return wrapAsQueryType(Arrays.asList((Object[])value), typeToCoerceTo);
    }

    // Reached for arrays that are not Object[], such as primitive arrays. The array's runtime type
    // is resolved, and its component type supplies the length and each element.
    IType arrayType = TypeSystem.getFromObject(value);
    IType componentType = arrayType.getComponentType();
    int length = componentType.getArrayLength(value);
    ArrayList<Object> list = new ArrayList<Object>();

    for (int i = 0; i < length; i++) {
      list.add(componentType.getArrayComponent(value, i));
    }
    
    return wrapAsQueryType(list, typeToCoerceTo);
  }

  public static ArrayToEntityQueryCoercer instance()
  {
    return INSTANCE;
  }

  /**
   * Both branches go through here, so the entity type is always QueryTypes.getPrimaryEntityType of
   * the target.
   */
  private Object wrapAsQueryType(List<?> results, IType typeToCoerceTo)
  {
    return new ListQueryProcessor(results, QueryTypes.getPrimaryEntityType(typeToCoerceTo));
  }

  private static final ArrayToEntityQueryCoercer INSTANCE = new ArrayToEntityQueryCoercer();
}
