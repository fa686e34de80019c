/*
 * Deprecated range that adds a step value to the start, end and current state it inherits from
 * Range. The type-argument resolver is kept in its own field and is also passed to the superclass,
 * wrapped in a new LazyTypeResolver that defers to it, so both resolve to the same type.
 * getIntrinsicType uses it to parameterize the runtime type.
 */
package gw.util;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

@gw.lang.Deprecated(value = "Since 8.0.2.  Please use Gosu intervals instead e.g., 0..10", version = "")
public abstract class SteppedRange<T> extends Range<T> implements IGosuClassObject {
  protected Object _step;

  /**
   * Hides Range's field of the same name.
   */
  final LazyTypeResolver typeArgResolver;

  static {
    Bootstrap.init();
  }

  private static IType toIType(LazyTypeResolver ltr) {
    return ltr.get();
  }

  public SteppedRange(LazyTypeResolver typeArgResolver, Object startRange, Object endRange, Object stepIncrement) {
    super(new LazyTypeResolver(()->toIType(typeArgResolver)), startRange, endRange);
    this.typeArgResolver = typeArgResolver;
    _step = stepIncrement;
  }

  public SteppedRange(Object startRange, Object endRange, Object stepIncrement) {
    // Uses Object as the type argument.
    this(ClassLazyTypeResolver.Object, startRange, endRange, stepIncrement);
  }

  public Object getstep() {
    return _step;
  }

  public void setstep(Object value) {
    _step = value;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this).getParameterizedType(typeArgResolver.get());
  }
}
