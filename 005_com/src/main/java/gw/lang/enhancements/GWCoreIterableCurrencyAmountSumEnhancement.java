/*
 * Sums the CurrencyAmount values that a mapper produces from each element of an Iterable,
 * returning null when the input is null or has no elements.
 */
package gw.lang.enhancements;

import gw.api.financials.CurrencyAmount;
import gw.lang.function.IFunction1;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;

public class GWCoreIterableCurrencyAmountSumEnhancement<T>

{
  static
  {
    GosuClassPathThing.init();
  }

  private static Iterable ENHANCED$TYPE;
  LazyTypeResolver typeparam$T;

  public static CurrencyAmount sum( Iterable /*= this*/ iter, LazyTypeResolver typeParamT, IFunction1 mapper )
  {
    if( iter != null && CoreIterableEnhancement.isHasElements( iter, typeParamT ) )
    {
      CurrencyAmount sum = null;
      for( Object element : iter )
      {
        CurrencyAmount value = (CurrencyAmount) mapper.invoke( element );
        // The first mapped value seeds the total and later ones are added to it: amounts 5 and 3
        // give 5, then 5.add(3).
        sum = sum == null ? value : sum.add( value );
      }
      return sum;
    }
    return null;
  }
}
