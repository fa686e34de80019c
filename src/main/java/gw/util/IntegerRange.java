/*
 * Yields integers from start to end, both inclusive, adding a step that the constructor makes
 * negative when start exceeds end. current begins one step before start because next advances
 * before it returns. Iteration stops when current equals end by value. contains accepts values
 * within the bounds that lie a whole number of steps from start.
 */
package gw.util;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * This class is deprecated since 8.0.2.  Use intervals instead e.g., 0..10
 */
@gw.lang.Deprecated(value = "Since 8.0.2.  Please use Gosu intervals instead e.g., 0..10", version = "")
public class IntegerRange extends SteppedRange<Integer> implements IGosuClassObject {

  static {
    Bootstrap.init();
  }

  public IntegerRange(Integer startRange, Integer endRange) {
    this(startRange, endRange, Integer.valueOf(1));
  }
  
  public IntegerRange(Integer startRange, Integer endRange, Integer stepSize) {
    super(ClassLazyTypeResolver.Integer, startRange, endRange, stepSize);
    Integer start = (Integer) _start;
    Integer end = (Integer) _end;
    // For example, 10 to 1 with step 2 becomes step -2; a negative step given for an ascending
    // range is left unchanged.
    if (start != null && end != null && start.compareTo(end) > 0) {
      Integer step = (Integer) _step;
      if (step != null && step >= 0) {
        _step = -step;
      }
    }
    // For 1..5 step 1, current starts at 0, so the first next returns 1; a null start or step
    // throws NullPointerException on unboxing.
    _current = (Integer) _start - (Integer) _step;
  }
  
  @Override
  public boolean hasNext() {
    Integer current = (Integer) getcurrent();
    Integer end = (Integer) getend();
    // When both are null, the reference test alone gives false.
    return current != end && (current == null || end == null || current.compareTo(end) != 0);
  }
  
  @Override
  public Integer next() {
    Integer current = (Integer) getcurrent();
    Integer end = (Integer) getend();
    if (!(current != end && (current == null || end == null || current.compareTo(end) != 0))) {
      throw new EvaluationException("Next passed end of range ( " + (Integer) getend() + " )");
    }
    setcurrent((Integer) getcurrent() + (Integer) getstep());
    return (Integer) getcurrent();
  }
  
  @Override
  public void remove() {
    throw new EvaluationException("Remove not supported by Range");
  }
  
  @Override
  public boolean contains(Object value) {
    Integer what = (Integer) value;
    Integer step = (Integer) getstep();
    // With 10..1 step -3, the value 4 passes because (4-10) % -3 is 0; 5 fails because Java's %
    // keeps the dividend's sign and (5-10) % -3 is -2.
    if (step != null && step < 0) {
      Integer start = (Integer) getstart();
      Integer end = (Integer) getend();
      return (what != null && start != null &&
        what.compareTo(start) <= 0) &&
        (end != null &&
        what.compareTo(end) >= 0) &&
        ((what - (Integer) getstart()) % (Integer) getstep() == 0);
    } else {
      Integer start = (Integer) getstart();
      Integer end = (Integer) getend();
      return (what != null && start != null &&
        what.compareTo(start) >= 0) &&
        (end != null &&
        what.compareTo(end) <= 0) &&
        ((what - (Integer) getstart()) % (Integer) getstep() == 0);
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
  
}
