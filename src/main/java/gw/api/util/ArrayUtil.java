package gw.api.util;

import entity.KeyableBean;
import com.elnovio.commons.gosu.libraries.ArrayLibrary;
import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

@PublishInGosu
public class ArrayUtil {
  private ArrayUtil() {
  }

  /**
   * Returns the arithmetic mean.
   *
   * @param array The input array
   * @return The average of the entries
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double avg(Object[] array) {
    // Handling of null, empty or non-numeric arrays is left to ArrayLibrary; the same holds for
    // the statistics methods below.
    return ArrayLibrary.instance().avg(array);
  }


  /**
   * Returns the number of values in the array
   *
   * @param array The input array
   * @return the number of values in the array
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double count(Object[] array) {
    return ArrayLibrary.instance().count(array);
  }



  /**
   * Returns the maximum element in the <code>array</code>.
   *
   * @param array The input array
   * @return The maximum value in the array
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double max(Object[] array) {
    return ArrayLibrary.instance().max(array);
  }

  /**
   * Returns the minimum element in the <code>array</code>.
   *
   * @param array The input array
   * @return The minimum value in the array
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double min(Object[] array) {
    return ArrayLibrary.instance().min(array);
  }

  /**
   * Computes the standard deviation of the <code>array</code> elements.
   *
   * @param array the input array
   * @return standard deviation of the values
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double stDev(Object[] array) {
    return ArrayLibrary.instance().stDev(array);
  }

  /**
   * Returns the sum of the elements in the input array.
   *
   * @param array The input array
   * @return The sum of the values in the array
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double sum(Object[] array) {
    return ArrayLibrary.instance().sum(array);
  }

  /**
   * Returns the variance of the values in the input array.
   *
   * @param array The input array
   * @return the variance of the values
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Double variance(Object[] array) {
    return ArrayLibrary.instance().variance(array);
  }

  /**
   * Creates a reversed copy of the array.
   *
   * @param array the array to reverse.
   * @return the reversed array.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static <T> T[] reverse(T[] array) {
    if (array == null)
      return null;
    // Array.newInstance keeps the runtime component type, so a String[] comes back as a String[]
    // rather than an Object[]. For example, [a, b, c] becomes [c, b, a], and the input is not
    // changed.
    T[] reverse = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length);
    for (int i = 0; i < array.length; i++) {
      reverse[array.length - 1 - i] = array[i];
    }
    return reverse;
  }

  /**
   * Performs a slice of the array.
   *
   * @param array             The array to slice.
   * @param startIndexInclusive Starting offset position.
   * @param endIndexExclusive   Last offset position (exclusive).
   * @return An array containing the slice represented by the range.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Object[] subArray(Object[] array, int startIndexInclusive, int endIndexExclusive) {
    return ArrayLibrary.instance().subArray(array, startIndexInclusive, endIndexExclusive);
  }

  /**
   * Returns the length of an array.  This is useful when,
   * for example, you have an array of arrays and you want to get the
   * length of each sub-array:  array*.length.
   *
   * @param array The input array
   * @return The length of the array or 0 if the array is null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static int length(Object[] array) {
    // Unlike most methods here, null is accepted and counts as length 0.
    return array == null ? 0 : array.length;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String toString(Object array) {
    return ArrayLibrary.instance().toString(array);
  }

  /**
   * This is a utility method for comparing two arrays of {@link com.elnovio.commons.entity.KeyableBean} objects to
   * determine if they contain the same entities, compared by id.
   *
   * @param array      an array containing KeyableBean elements
   * @param otherArray the arrays to compare to
   * @return true only if the two arrays contain the same elements, irrespective of order in the array
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static boolean isEquals(KeyableBean[] array, KeyableBean[] otherArray) {
    ArgCheck.nonNull(array, "array");
    ArgCheck.nonNull(otherArray, "otherArray");
    // Ids of the first array are gathered into a set. Each id of otherArray must then remove an
    // entry, and the arrays match only if nothing is left. Order is ignored.
    Set<Object> arrayElements = new HashSet<Object>(array.length);
    for (int i = 0; i < array.length; i++) {
      KeyableBean bean = array[i];
      arrayElements.add(bean.getId());
    }
    for (int i = 0; i < otherArray.length; i++) {
      KeyableBean bean = otherArray[i];
      final Object result = bean.getId();
      if (!arrayElements.remove(result)) {
        return false;
      }
    }
    return arrayElements.isEmpty();
  }

  /**
   * Computes a hash code over the elements of the array, recursing into elements that are
   * themselves arrays. Arrays already visited are not tracked, so an array that contains
   * itself recurses without end.
   *
   * @param array the array to hash
   * @return an <code>int</code> hash code value for the array, or 0 if it is null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static int hashCode(Object array) {
    if (array == null) {
      return 0;
    }

    // Goes through the type system, so any array object is accepted, not only Object[].
    IType arrayType = TypeSystem.getFromObject(array);
    final int iLen = arrayType.getArrayLength(array);
    int hashCode = 0;
    for (int i = 0; i < iLen; i++) {
      Object value = arrayType.getArrayComponent(array, i);
      // Null elements are skipped without a multiply step; the length added at the end keeps
      // [null, 1] and [1] apart. For example, [1, 2] gives (31*1 + 2) * 31 + 2 = 1025, [1] gives
      // 32 and [null, 1] gives 33.
      if (value != null) {
        IType valueType = TypeSystem.getFromObject(value);
        if (valueType.isArray()) {
          // Nested arrays are hashed by content through recursion rather than by identity.
          hashCode = 31 * hashCode + hashCode(value);
        } else {
          hashCode = 31 * hashCode + value.hashCode();
        }
      }
    }
    return hashCode * 31 + iLen;
  }

  /**
   * Returns true if the specified object is found in the array.
   *
   * @param array          the incoming array
   * @param objectToFind the value to find in the array
   * @return true if this element is in the underlying list
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean contains(Object array, Object objectToFind) {
    IType arrayType = TypeSystem.getFromObject(array);
    // A non-array argument yields false instead of reaching indexOf.
    return arrayType.isArray() && indexOf(array, objectToFind) != -1;
  }

  /**
   * Returns the index of the element in the underlying array.
   * The index is relative to the beginning of the array.
   *
   * @param array          the incoming array
   * @param objectToFind the value to find in the array
   * @return the index of the value, or -1 if it isn't found
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static int indexOf(Object array, Object objectToFind) {
    return indexOf(array, objectToFind, 0);
  }

  /**
   * Returns the index of the element in the underlying array.
   * The index is relative to the beginning of the array.
   *
   * @param array          the incoming array
   * @param objectToFind the value to find in the array
   * @param startIndex   index at which to start the search.  A negative value
   *                     is treated as zero
   * @return the index of the value, or -1 if it isn't found
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static int indexOf(Object array, Object objectToFind, int startIndex) {
    if (array == null) {
      return -1;
    }
    // A negative start is clamped to 0; a start at or beyond the length finds nothing and returns
    // -1.
    if (startIndex < 0) {
      startIndex = 0;
    }

    IType arrayType = TypeSystem.getFromObject(array);
    final int iLen = arrayType.getArrayLength(array);
    // A null target is matched by identity against null elements; other targets go through
    // ObjectUtils.equals, that is, the element's equals.
    if (objectToFind == null) {
      for (int i = startIndex; i < iLen; i++) {
        if (arrayType.getArrayComponent(array, i) == null) {
          return i;
        }
      }
    } else {
      for (int i = startIndex; i < iLen; i++) {
        Object csr = arrayType.getArrayComponent(array, i);
        if (ObjectUtils.equals(csr, objectToFind)) {
          return i;
        }
      }
    }
    return -1;
  }
}
