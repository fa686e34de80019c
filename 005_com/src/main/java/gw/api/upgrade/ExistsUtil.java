/*
 * Answers whether any element of an iterator, iterable, string or integer range satisfies a
 * condition function; the hand-written loops return true at the first match. Each source has a
 * one-argument form that passes only the element and a two-argument form that also passes a
 * zero-based index counted from the first element. Strings are walked one character at a time, and
 * numbers become the range from 0 up to but not including the number.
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
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.lang.reflect.interval.AbstractIntIterator;
import gw.lang.reflect.interval.IntegerInterval;

import java.util.Iterator;

public class ExistsUtil implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }

  /**
   * A null iterator yields false, and each result of the condition is cast to Boolean.
   */
  public static boolean hasMatch( Iterator iter, IFunction1 cond ) {
    if( iter != null ) {
      while( iter.hasNext() ) {
        Object item = iter.next();
        if( (Boolean) cond.invoke( item ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasMatch( Iterator iter, IFunction2 cond ) {
    // Pre-increment from -1 gives the first element index 0.
    int idx = -1;
    if( iter != null ) {
      while( iter.hasNext() ) {
        Object item = iter.next();
        if( (Boolean) cond.invoke( item, ++idx ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasMatch( Iterable iterable, IFunction1 cond ) {
    // Gets an iterator from the iterable and defers to the iterator overload.
    return hasMatch( iterable.iterator(), cond );
  }

  public static boolean hasMatch( Iterable iterable, IFunction2 cond ) {
    return hasMatch( iterable.iterator(), cond );
  }

  public static boolean hasMatch( String str, IFunction2 cond ) {
    // Iterates the string one character at a time, each as a String
    Iterator iterator = ForEachStatementTransformer.makeIterator( str, false );
    int idx = -1;
    if( iterator != null ) {
      while( iterator.hasNext() ) {
        String item = (String) iterator.next();
        if( (Boolean) cond.invoke( item, ++idx ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasMatch( String str, IFunction1 cond ) {
    // Each character reaches the condition as a one-character String.
    Iterator iterator = ForEachStatementTransformer.makeIterator( str, false );
    if( iterator != null ) {
      while( iterator.hasNext() ) {
        String item = (String) iterator.next();
        if( (Boolean) cond.invoke( item ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasMatch(Number num, IFunction1 cond){
    // Interval from 0 inclusive to num exclusive
    IntegerInterval interval = IntervalExpressionTransformer._makeIntegerInterval(0,
        ((Integer) TypeAsTransformer.coerceValue(num, TypeSystem.get(int.class), (ICoercer) BasePrimitiveCoercer.IntPCoercer.get())).intValue(), 1, true, false);
    // For num 3 the condition is tested on 0, 1 and 2.
    return CoreIterableEnhancement.hasMatch(interval, cond);
  }

  public static boolean hasMatch(Number num, IFunction2 cond){
    AbstractIntIterator iterator = (AbstractIntIterator) ForEachStatementTransformer.makeIterator(IntervalExpressionTransformer._makeIntegerInterval(0,
        ((Integer) TypeAsTransformer.coerceValue(num, TypeSystem.get(int.class), (ICoercer) BasePrimitiveCoercer.IntPCoercer.get())).intValue(), 1, true, false), true);
    int idx = -1;
    if( iterator != null ) {
      while( iterator.hasNext() ) {
        // nextInt yields a primitive int; because the range starts at 0 with step 1, item and
        // index are equal, so for 3 the calls are (0,0), (1,1) and (2,2).
        int item = iterator.nextInt();
        if( (Boolean) cond.invoke( item, ++idx ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public IType getIntrinsicType() {
    // Reports this object's runtime type through the Gosu runtime.
    return GosuRuntimeMethods.getType(this);
  }
}
