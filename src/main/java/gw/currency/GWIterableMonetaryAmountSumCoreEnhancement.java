/*
 * Computes monetary totals and averages over any Iterable, with a selector function mapping each
 * element to a MonetaryAmount. Sum starts from zero in the given currency and adds the selected
 * values in iteration order. Average wraps the selector in SelectFunction, sums, then divides by
 * the element count.
 */
package gw.currency;

import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.function.IFunction1;
import gw.lang.reflect.LazyTypeResolver;
import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;
import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

import typekey.Currency;

public class GWIterableMonetaryAmountSumCoreEnhancement<T> {
  private static Iterable ENHANCED$TYPE;
  LazyTypeResolver typeparam$T;

  static {
    Bootstrap.init();
  }

  public static MonetaryAmount average(Iterable it, LazyTypeResolver typeParamT, Currency currency, IFunction1 select) {
    // The iterable is traversed twice, once to sum and once to count. For example, amounts 10 and
    // 20 give a sum of 30 and a count of 2, so the result is 15.
    MonetaryAmount sum = sum(it, currency, new SelectFunction(new IFunction1[] {select}, typeParamT));
    // A null iterable counts as 0 and also sums to zero, so the division receives zero.
    int count = it == null ? 0 : CoreIterableEnhancement.getCount(it, typeParamT);
    return sum.divide(BigDecimal.valueOf(count));
  }

  public static MonetaryAmount sum(Iterable it, Currency compareTo, IFunction1 select) {
    // The starting zero carries the requested currency, so a null or empty iterable still returns
    // an amount in that currency.
    MonetaryAmount retval = new MonetaryAmount(new BigDecimal(0), compareTo);
    // A null iterable yields no iterator and sums to zero
    Iterator iterator = ForEachStatementTransformer.makeIterator(it, true);
    if (iterator != null) {
      while (iterator.hasNext()) {
        Object gen = iterator.next();
        // The selector's result is cast to MonetaryAmount; any other result type fails here with
        // ClassCastException.
        retval = retval.add((MonetaryAmount) select.invoke(gen));
      }
    }
    return retval;
  }

  public static class SelectFunction extends Function1 {
    private final IFunction1[] select;
    final LazyTypeResolver typeParamT;
    static {
      Bootstrap.init();
    }

    public SelectFunction(IFunction1[] list, final LazyTypeResolver typeParamT) {
      select = list;
      this.typeParamT = typeParamT;
    }

    @Override
    public final Object invoke(Object amt) {
      // Delegates to the first selector in the array only.
      return (MonetaryAmount) select[0].invoke(amt);
    }
  }
}
