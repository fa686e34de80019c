/*
 * Defines a fixed set of activity tip values, each an instance holding an int code. Each instance
 * is added to a shared list when constructed, so fromInt can map a code back to its single
 * instance. Ordering compares the codes, and deserialization returns the registered instance, so
 * identity comparison keeps working.
 */
package gw.pl.activity;

import gw.pl.util.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ActivityTip implements Comparable, Serializable {
  /**
   * Must stay declared above the constants: static initializers run in textual order, and every
   * constructor appends to this list.
   */
  private static List<ActivityTip> _all = new ArrayList<ActivityTip>();

  public static final ActivityTip NEW		             = new ActivityTip(1);
  public static final ActivityTip ESCALATED              = new ActivityTip(2);
  public static final ActivityTip ESCALATED_AND_NEW      = new ActivityTip(3);

  private int _value;

  private ActivityTip(int value) {
    _value = value;
    _all.add(this);

    // Because this instance was just appended, fromInt finds it unless an earlier constant already
    // uses the same value; only then is a message passed.
    Assert.check(fromInt(value) == this ? null : "Activity Tip instance doesn't match factory instance for value " + value);
  }  

  public static ActivityTip fromInt(int value) {
    for (ActivityTip activityStatus : _all)
      if (activityStatus._value == value)
        return activityStatus;

    return null;
  }

  public String toString() {
    return String.valueOf(_value);
  }

  public int compareTo(Object o) {
    // Subtraction of the small codes cannot overflow, e.g. NEW versus ESCALATED_AND_NEW gives 1 -
    // 3 = -2.
    return _value - ((ActivityTip) o)._value;
  }

  private Object readResolve() {
    // Swaps a deserialized copy for the registered instance with the same code, so == comparisons
    // still hold.
    return fromInt(_value);
  }
}
