package gw.lang.enhancements;

import gw.api.financials.CurrencyAmount;
import gw.lang.function.IFunction1;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;

/**
 * Additional Sum function for Arrays which sums the items mapped to a CurrencyAmount.  An empty sum returns null
 */
public class GWCoreArrayCurrencyAmountSumEnhancement<T>

{
  static
  {
    GosuClassPathThing.init();
  }

  private static Object[] ENHANCED$TYPE;
  LazyTypeResolver typeparam$T;

  public static CurrencyAmount sum( Object[] /*= this*/ array, IFunction1 mapper )
  {
    // A null or empty array gives null, not a zero amount.
    if( array != null && CoreArrayEnhancement.isHasElements( array ) )
    {
      // The first mapped value seeds the sum, so no zero amount is needed. For example, 5 then 7
      // gives 5, then 12.
      CurrencyAmount sum = null;
      for( Object element : array )
      {
        CurrencyAmount value = (CurrencyAmount) mapper.invoke( element );
        // A null value before any non-null one is skipped, because sum is still null.
        sum = sum == null ? value : sum.add( value );
      }
      return sum;
    }
    return null;
  }
}
