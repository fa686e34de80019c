// Stand-in for the scripting-language runtime's coercion manager (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public interface ICoercionManager
{
  Object convertValue( Object value, IType intrType );

  Object convertNullAsPrimitive( IType intrType, boolean isForBoxing );

  ICoercer findCoercer( IType lhsType, IType rhsType, boolean runtime );

  boolean canCoerce( IType lhsType, IType rhsType );

  IType verifyTypesComparable( IType lhsType, IType rhsType, boolean bBiDirectional ) throws gw.lang.parser.exceptions.ParseException;

  String makeStringFrom( Object obj );

  Double makeDoubleFrom( Object obj );

  double makePrimitiveDoubleFrom( Object obj );

  Float makeFloatFrom( Object obj );

  Integer makeIntegerFrom( Object obj );

  Long makeLongFrom( Object obj );

  Boolean makeBooleanFrom( Object obj );

  BigDecimal makeBigDecimalFrom( Object obj );

  BigInteger makeBigIntegerFrom( Object obj );

  Date makeDateFrom( Object obj );

  Date parseDateTime( String str ) throws java.text.ParseException;

  String formatDate( Date value, String strFormat );

  String formatTime( Date value, String strFormat );

  String formatNumber( Double value, String strFormat );

  Number parseNumber( String strValue );
}
