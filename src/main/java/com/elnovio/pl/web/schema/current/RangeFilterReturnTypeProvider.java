/*
 * Gives a range widget's filter attribute its expected type from the expression text, so one
 * attribute accepts either a per-value Boolean test or a VALUES-to-List transform.
 */
package com.elnovio.pl.web.schema.current;

import gw.api.util.StringUtil;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.IXMLNode;
import gw.xml.parser2.DynamicReturnTypeProvider;

public class RangeFilterReturnTypeProvider
  extends DynamicReturnTypeProvider
{
  public IType getReturnType( IXMLNode node, ISymbolTable symTable, String expression )
  {
    // This is a case-insensitive substring test, so isOkValue(VALUE) yields Boolean, while any
    // text containing values in any case selects the List branch.
    if( StringUtil.containsIgnoreCase( expression, "VALUES" ) )
    {
      try
      {
        IType valueExpressionType = getExpressionType( node.getAttributeValue( "value" ), symTable );
        return IJavaType.LIST.getParameterizedType( valueExpressionType );
      }
      catch( Exception e )
      {
        // Any failure while reading or typing the widget's value expression becomes the error type
        // instead of an exception.
        return TypeSystem.getErrorType();
      }
    }
    else
    {
      return IJavaType.BOOLEAN;
    }
  }
}
