/*
 * Chooses the type a conversion expression must produce: the iterated element type itself, or an
 * array of it when the node's pick type is an array or a list.
 */
package com.elnovio.pl.web.schema.v2;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.DynamicReturnTypeProvider;

public class ConversionExpressionReturnTypeProvider<T extends HasPickType> extends DynamicReturnTypeProvider<T>
{
  @Override
  public IType getReturnType(T node, ISymbolTable context, String expression)
  {
    IType pickType = node.getPickType();
    // A null pick type takes the single-element branch; e.g. a pick type of Contact[] or a List
    // yields Element[], while Contact yields Element.
    if (pickType != null && (pickType.isArray() || IJavaType.LIST.isAssignableFrom(pickType)))
    {
      return getIteratedElementType(node, context).getArrayType();
    }
    else
    {
      return getIteratedElementType(node, context);
    }
  }
}
