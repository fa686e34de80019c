/*
 * Sums and averages a MonetaryAmount array by passing identity selectors, so each element is its
 * own value. Sum goes through the generic array enhancement. Average converts the array itself and
 * supplies a type resolver for MonetaryAmount, which is looked up only when needed.
 */
package gw.currency;

import gw.lang.enhancements.CoreArrayEnhancement;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

import typekey.Currency;

public class GWArrayOfMonetaryAmountCoreEnhancement {
  private static MonetaryAmount[] ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static MonetaryAmount sum(MonetaryAmount[] list, Currency currency) {
    // SumIdentity returns each element unchanged, so the result is the plain total in the given
    // currency.
    return GWArrayMonetaryAmountSumCoreEnhancement.sum(list, currency, new SumIdentity(list));
  }

  /**
   * Resolves MonetaryAmount by its full name in the "_default_" module. It is called only when the
   * LazyTypeResolver is first used.
   */
  private static IType monetaryAmountType() {
    return TypeSystem.getByFullName("gw.pl.currency.MonetaryAmount", "_default_");
  }

  public static class SumIdentity extends Function1 {
    static {
      Bootstrap.init();
    }

    /**
     * The array argument is ignored; the function keeps no state.
     */
    public SumIdentity(MonetaryAmount[] list) {
    }

    @Override
    public final Object invoke(Object o) {
      MonetaryAmount amt = (MonetaryAmount) o;
      return amt;
    }
  }

  public static MonetaryAmount average(MonetaryAmount[] list, Currency currency) {
    // Unlike sum, this converts with CoreArrayEnhancement.toList directly and skips the
    // reference-array check in getList.
    List<MonetaryAmount> listAsList = CoreArrayEnhancement.toList(list);
    return GWIterableMonetaryAmountSumCoreEnhancement.average(listAsList, new LazyTypeResolver(() -> monetaryAmountType()), currency, new AverageIdentity(list));
  }

  public static class AverageIdentity extends Function1 {
    static {
      Bootstrap.init();
    }

    public AverageIdentity(MonetaryAmount[] list) {
    }

    @Override
    public final Object invoke(Object o) {
      MonetaryAmount amt = (MonetaryAmount) o;
      return amt;
    }
  }
}
