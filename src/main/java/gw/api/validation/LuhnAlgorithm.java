/*
 * Field validator that is also a Gosu class object: the static block runs Bootstrap.init when the
 * class loads, and getIntrinsicType reports the instance's runtime Gosu type.
 */
package gw.api.validation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Map;

import manifold.internal.runtime.Bootstrap;

public class LuhnAlgorithm implements IFieldValidator, IGosuClassObject {
  static {
    Bootstrap.init();
  }

  @Override
  public IFieldValidationResult validate( String fieldValue, Object bean, Map<Object, Object> context ) {
    // TODO verify card number given
    return null;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
