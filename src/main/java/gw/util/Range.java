package gw.util;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

@gw.lang.Deprecated(value = "Since 8.0.2.  Please use Gosu intervals instead e.g., 0..10", version = "")
public abstract class Range<T> implements Iterator<T>, IGosuClassObject {

  static {
    // Runs once when the class is initialized, before any constructor.
    Bootstrap.init();
  }

  final LazyTypeResolver typeArgResolver;
  protected Object _start;
  protected Object _end;
  protected Object _current;

  /**
   * The cursor _current begins at the start value.
   */
  public Range(LazyTypeResolver typeArgResolver, Object startRange, Object endRange) {
    this.typeArgResolver = typeArgResolver;
    _start = startRange;
    _end = endRange;
    _current = startRange;
  }

  public Range(Object startRange, Object endRange) {
    // Without a resolver, the type argument resolves to Object.
    this(ClassLazyTypeResolver.Object, startRange, endRange);
  }

  /**
   * Property accessor for the start of the range
   * @return the start value
   */
  public Object getstart() {
    return _start;
  }

  /**
   * Changing start or end leaves _current where it is.
   */
  public void setstart(Object value) {
    _start = value;
  }

  /**
   * Property accessor for the end of the range
   * @return the end value
   */
  public Object getend() {
    return _end;
  }

  public void setend(Object value) {
    _end = value;
  }

  /**
   * Property accessor for the current item in the range
   * @return the current value
   */
  public Object getcurrent() {
    return _current;
  }

  public void setcurrent(Object value) {
    _current = value;
  }

  public abstract boolean contains(Object value);

  @Override
  public IType getIntrinsicType() {
    // The reported type is this object's runtime type parameterized with the resolved type
    // argument, so it reflects the element type, not just the raw class.
    return GosuRuntimeMethods.getType(this).getParameterizedType(typeArgResolver.get());
  }
}
