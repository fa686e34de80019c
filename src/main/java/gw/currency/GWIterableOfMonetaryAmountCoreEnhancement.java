/*
 * Sums and averages an Iterable of MonetaryAmount by passing identity selectors to the generic
 * Iterable enhancement, so each element is its own value. sumWithAtLeastOneNonNullCurrency does
 * not take a currency from the caller. It finds the first non-null element and uses that element's
 * currency as the currency of the starting zero.
 */
package gw.currency;

import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;

import manifold.internal.runtime.Bootstrap;

import typekey.Currency;

public class GWIterableOfMonetaryAmountCoreEnhancement {
  private static Iterable ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * Looked up by full name in the "_default_" module, only when average's LazyTypeResolver needs
   * the element type for counting.
   */
  private static IType monetaryAmountType() {
    return TypeSystem.getByFullName("gw.pl.currency.MonetaryAmount", "_default_");
  }

  public static MonetaryAmount average(Iterable it, Currency compareTo) {
    return GWIterableMonetaryAmountSumCoreEnhancement.average(it, new LazyTypeResolver(() -> monetaryAmountType()), compareTo, new AverageIdentity(it));
  }

  public static class AverageIdentity extends Function1 {
    static {
      Bootstrap.init();
    }

    /**
     * The iterable argument is ignored; like the other identity functions here, it keeps no state.
     */
    public AverageIdentity(Iterable it) {
    }

    @Override
    public final Object invoke(Object o) {
      MonetaryAmount amt = (MonetaryAmount) o;
      return amt;
    }
  }

  public static MonetaryAmount sum(Iterable it, Currency compareTo) {
    return GWIterableMonetaryAmountSumCoreEnhancement.sum(it, compareTo, new SumIdentity(it));
  }

  public static class SumIdentity extends Function1 {
    static {
      Bootstrap.init();
    }

    public SumIdentity(Iterable it) {
    }

    @Override
    public final Object invoke(Object o) {
      MonetaryAmount amt = (MonetaryAmount) o;
      return amt;
    }
  }

  /**
   * Throws IllegalArgumentException when there is no non-null element, or when the first non-null
   * element has a null currency. For example, [null, 5 A, 3 A] picks currency A, starts from 0 A
   * and sums the elements.
   */
  public static MonetaryAmount sumWithAtLeastOneNonNullCurrency(Iterable it) {
    MonetaryAmount firstNonNull = (MonetaryAmount)CoreIterableEnhancement.firstWhere(it, new NonNullFilter(it));
    Currency compareTo = firstNonNull == null ? null : firstNonNull.getCurrency();
    if (compareTo == null) {
      throw new IllegalArgumentException("This Iterable needs to have at least one non-null MonetaryAmount");
    }

    // The iterable is traversed again from the start for the sum, after the first one already
    // scanned it to find the currency.
    return GWIterableMonetaryAmountSumCoreEnhancement.sum(it, compareTo, new SumWithCurrencyIdentity(it));
  }

  public static class NonNullFilter extends Function1 {
    static {
      Bootstrap.init();
    }

    public NonNullFilter(Iterable it) {
    }

    @Override
    public final Object invoke(Object o) {
      MonetaryAmount ma = (MonetaryAmount) o;
      // Returns a Boolean predicate result, true for any non-null element, which firstWhere uses
      // to stop at the first match.
      return ma != null;
    }
  }

  public static class SumWithCurrencyIdentity extends Function1 {
    static {
      Bootstrap.init();
    }

    public SumWithCurrencyIdentity(Iterable it) {
    }

    @Override
    public final Object invoke(Object o) {
      MonetaryAmount amt = (MonetaryAmount) o;
      return amt;
    }
  }
}
