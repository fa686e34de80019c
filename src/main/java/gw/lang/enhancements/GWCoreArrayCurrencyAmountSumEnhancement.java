package gw.lang.enhancements;

import gw.api.financials.CurrencyAmount;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.lang.function.IFunction1;
import gw.lang.reflect.LazyTypeResolver;

import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

/**
 * Enhance T[] with a CurrencyAmount sum
 */
public class GWCoreArrayCurrencyAmountSumEnhancement<T> {
  private static Object[] ENHANCED$TYPE;
  LazyTypeResolver typeparam$T;

  static {
    Bootstrap.init();
  }

  /**
   * Sums up the CurrencyAmount value of a function for each element in an array
   *
   * @param that is the array of elements
   * @param mapper is the function to apply to each element
   *
   * @return the sum, or null if the array is null or empty
   *
   * @throws ClassCastException If the mapped value is not a CurrencyAmount
   */
  public static CurrencyAmount sum( Object[] that, IFunction1 mapper ) {
    // A null or empty array returns null rather than a zero amount.
    if( that == null || !CoreArrayEnhancement.isHasElements( that ) ) {
      return null;
    }
    CurrencyAmount sum = null;
    Iterator iterator = ForEachStatementTransformer.makeIterator( that, false );
    // If no iterator is made, the result stays null.
    if( iterator != null ) {
      while( iterator.hasNext() ) {
        Object elem = iterator.next();
        CurrencyAmount val = (CurrencyAmount) mapper.invoke( elem );
        // The first mapped value starts the sum, so no zero amount is needed. A null mapped before
        // any non-null value is dropped this way, and a later one is passed to add.
        sum = sum == null ? val : sum.add( val );
      }
    }
    return sum;
  }

}
