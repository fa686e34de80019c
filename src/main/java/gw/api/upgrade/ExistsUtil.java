/*
 * Answers whether any element of an iterator, iterable, string or number range satisfies a
 * predicate, stopping at the first match. The iterable overloads delegate to the iterator ones.
 * Strings are walked with Gosu's own iterator. A Number is coerced to an int and expanded into an
 * integer interval. The two-argument predicate overloads also pass each element's position,
 * counted from zero.
 */
package gw.api.upgrade;

import gw.internal.gosu.ir.transform.expression.IntervalExpressionTransformer;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.IFunction1;
import gw.lang.function.IFunction2;
import gw.lang.parser.ICoercer;
import gw.lang.parser.coercers.BasePrimitiveCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.lang.reflect.interval.IntegerInterval;

import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

public class ExistsUtil
 implements IGosuClassObject
{
  static {
    Bootstrap.init();
  }

  /**
   * A null iterator counts as no match. The loop returns at the first accepted element, so the
   * iterator is left just past it and later elements are never read.
   */
  public static <T> boolean hasMatch(Iterator<T> iter, IFunction1<Boolean, T> cond) {
    if (iter != null) {
      while (iter.hasNext()) {
        T element = iter.next();
        if (cond.invoke(element)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The counter starts at -1 and is pre-incremented before each call, so the first element is
   * passed with index 0.
   */
  public static <T> boolean hasMatch(Iterator<T> iter, IFunction2<Boolean, T, Integer> cond) {
    int i = -1;
    if (iter != null) {
      while (iter.hasNext()) {
        T element = iter.next();
        if (cond.invoke(element, ++i)) {
          return true;
        }
      }
    }
    return false;
  }

  public static <T> boolean hasMatch(Iterable<T> iterable, IFunction1<Boolean, T> cond) {
    return hasMatch(iterable.iterator(), cond);
  }

  public static <T> boolean hasMatch(Iterable<T> iterable, IFunction2<Boolean, T, Integer> cond) {
    return hasMatch(iterable.iterator(), cond);
  }

  public static boolean hasMatch(String iterable, IFunction2<Boolean, String, Integer> cond) {
    // Gosu iterates a String as its characters, each one a String
    Iterator iterator = ForEachStatementTransformer.makeIterator(iterable, false);
    // Each character string is passed with its zero-based position in the text.
    int i = -1;
    if (iterator != null) {
      while (iterator.hasNext()) {
        String element = (String) iterator.next();
        if (cond.invoke(element, ++i)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasMatch(String iterable, IFunction1<Boolean, String> cond) {
    Iterator iterator = ForEachStatementTransformer.makeIterator(iterable, false);
    if (iterator != null) {
      while (iterator.hasNext()) {
        String element = (String) iterator.next();
        if (cond.invoke(element)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasMatch(Number iterable, IFunction1<Boolean, Integer> cond) {
    // The number is coerced to a primitive int and used as the bound of a step-1 integer interval
    // starting at 0; the search itself is left to CoreIterableEnhancement.hasMatch.
    IntegerInterval interval = IntervalExpressionTransformer._makeIntegerInterval(0, ((Integer) TypeAsTransformer.coerceValue(iterable, TypeSystem.get(int.class), (ICoercer) BasePrimitiveCoercer.IntPCoercer.get())).intValue(), 1, true, false);
    return CoreIterableEnhancement.hasMatch(interval, cond);
  }

  public static boolean hasMatch(Number iterable, IFunction2<Boolean, Integer, Number> cond) {
    int i = -1;
    // Each interval value is passed together with its own counter, which starts at 0 and goes up
    // by one per value.
    for (int element : IntervalExpressionTransformer._makeIntegerInterval(0, ((Integer) TypeAsTransformer.coerceValue(iterable, TypeSystem.get(int.class), (ICoercer) BasePrimitiveCoercer.IntPCoercer.get())).intValue(), 1, true, false)) {
      if (cond.invoke(element, ++i)) {
        return true;
      }
    }
    return false;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
