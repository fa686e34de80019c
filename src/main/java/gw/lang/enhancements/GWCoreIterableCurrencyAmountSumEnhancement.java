package gw.lang.enhancements;

import gw.api.financials.CurrencyAmount;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.lang.function.IFunction1;
import gw.lang.reflect.LazyTypeResolver;

import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

/**
 * Enhance Iterable<T> with a CurrencyAmount sum
 */
public class GWCoreIterableCurrencyAmountSumEnhancement<T> {
  private static Iterable ENHANCED$TYPE;
  LazyTypeResolver typeparam$T;

  static {
    Bootstrap.init();
  }

  /**
   * Sums up the CurrencyAmount value of a function for each element in a collection
   *
   * @param that is the collection of elements
   * @param typeparam$T resolves the element type
   * @param mapper is the function to apply to each element
   *
   * @return the sum, or null if the collection is null or empty
   *
   * @throws ClassCastException If the mapped value is not a CurrencyAmount
   */
  public static CurrencyAmount sum( Iterable that, LazyTypeResolver typeparam$T, IFunction1 mapper ) {
    // The emptiness check needs the element type resolver. A null or empty collection returns null
    // rather than a zero amount.
    if( that == null || !CoreIterableEnhancement.isHasElements( that, typeparam$T ) ) {
      return null;
    }
    CurrencyAmount sum = null;
    Iterator iterator = ForEachStatementTransformer.makeIterator( that, true );
    // If no iterator is made, the result stays null.
    if( iterator != null ) {
      while( iterator.hasNext() ) {
        Object elem = iterator.next();
        CurrencyAmount val = (CurrencyAmount) mapper.invoke( elem );
        // The first mapped value starts the sum. A null mapped before any non-null value is
        // dropped this way, and a later one is passed to add.
        sum = sum == null ? val : sum.add( val );
      }
    }
    return sum;
  }

}
