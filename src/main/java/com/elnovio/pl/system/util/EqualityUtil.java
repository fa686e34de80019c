package com.elnovio.pl.system.util;

import com.elnovio.commons.util.StaticInt;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class EqualityUtil
{
  /**
   * Helper method to determine if two objects are equal. Will handle null checks correctly (ie. uses
   * equals() only if both objects are not null; if both are null, the method returns true).
   * 
   * @param   object1  First comparison object.
   * @param   object2  Second comparison object.
   * 
   * @return  True if both arguments are null or if both arguments are not null and are equal. 
   */
  public static boolean isEqual (Object object1, Object object2)
  {
    return ((object1 == null && object2 == null) || (object1 != null && object2 != null && object1.equals (object2)));
  }

  /**
   * Tests whether either value is null or the two values are equal.
   *
   * @param obj1 First comparison value or object.
   * @param obj2 Second comparison value or object.
   *
   * @return true if either value is null or the two values are equal.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean nullOrEqual(Object obj1, Object obj2) {
    // null matches anything, so this is not transitive: (x, null) and (null, y) hold even when x
    // differs from y.
    return (obj1 == null || obj2 == null || obj1.equals(obj2));
  }

  /**
   ** Checks if two arrays contain the same elements, with the same number of occurrences,
   ** regardless of order.
   **
   ** @param array1 1st array.
   ** @param array2 2nd array.
   **
   ** @return true if the arrays contain the same elements, false if not
   **          (and also if only one of array1 and array2 is null)
   */
  public static boolean arraysContainSameElements (Object[] array1, Object[] array2)
  {
    // just quick check to short-circuit
    if (array1 == array2)
    {
      return true;
    }
    // another check, all arrays have different size are not equal in any case
    if ((array1 == null) || (array2 == null) || (array1.length != array2.length))
    {
      return false;
    }
    if (array1.length == 0)
    {
      return true;
    }
    if (array1.length == 1)
    {
      // A single element needs no map; ObjectUtils.equals handles null elements.
      return ObjectUtils.equals(array1[0], array2[0]);
    }

    // to Set may loose duplicates inside the arrays
    // unpack array1 in Map<Element, Element count in the array>
    Map<Object, Integer> histogram = new HashMap<Object, Integer>(array1.length);

    for (int i = 0; i < array1.length; i++)
    {
      Object object = array1[i];
      Integer count = histogram.get(object);
      // Builds a count per distinct element, using equals and hashCode; null elements are allowed
      // as keys.
      Integer newCount = count != null ? StaticInt.inc(count) : StaticInt.get(1);
      histogram.put(object, newCount);
    }

    // [a,a,b] against [a,b,b] ends with a at 1 and b removed, so the final b is not found and the
    // method returns false.
    for (int i = 0; i < array2.length; i++)
    {
      Object object = array2[i];
      Integer count = histogram.get(object);
      // not found in Map - not equal arrays
      if (count == null)
      {
        return false;
      }
      // last remaining occurrence of this element, drop it from the map
      if (count == 1)
      {
        histogram.remove(object);
      }
      else
      {
        histogram.put(object, StaticInt.get(count - 1));
      }
    }
    // map should be empty, otherwise not equal
    return histogram.size() == 0;
  }
}
