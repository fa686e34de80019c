/*
 * Sums and averages an array of monetary amounts by turning the array into a List and delegating
 * to the Iterable version, which does all the arithmetic.
 */
package gw.currency;

import gw.lang.enhancements.CoreArrayEnhancement;
import gw.lang.function.IFunction1;
import gw.lang.reflect.LazyTypeResolver;
import gw.pl.currency.MonetaryAmount;
import gw.util.GosuObjectUtil;

import java.util.Arrays;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

import typekey.Currency;

public class GWArrayMonetaryAmountSumCoreEnhancement<T> {
  private static Object[] ENHANCED$TYPE;
  LazyTypeResolver typeparam$T;

  static {
    Bootstrap.init();
  }

  public static MonetaryAmount average(Object[] list, LazyTypeResolver typeParamT, Currency currency, IFunction1 select) {
    return GWIterableMonetaryAmountSumCoreEnhancement.average(getList(list), typeParamT, currency, select);
  }

  public static MonetaryAmount sum(Object[] list, Currency currency, IFunction1 select) {
    return GWIterableMonetaryAmountSumCoreEnhancement.sum(getList(list), currency, select);
  }

  /**
   * A Java reference array is wrapped with Arrays.asList, which is a view and not a copy; any
   * other array is converted through CoreArrayEnhancement.toList.
   */
  static List getList(Object[] list) {
    if (GosuObjectUtil.isJavaReferenceArray(list)) {
      return Arrays.asList(list);
    }
    return CoreArrayEnhancement.toList(list);
  }
}
