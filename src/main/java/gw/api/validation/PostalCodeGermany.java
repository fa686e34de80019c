/*
 * Field validator for postal codes that, as a Gosu class object, initialises the runtime through
 * Bootstrap.init when the class loads and reports its Gosu type through getIntrinsicType.
 */
package gw.api.validation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Map;

import manifold.internal.runtime.Bootstrap;

public class PostalCodeGermany implements IFieldValidator, IGosuClassObject {
  static {
    Bootstrap.init();
  }

  @Override
  public IFieldValidationResult validate( String fieldValue, Object bean, Map<Object, Object> context ) {
    Object target = bean;
    // The State property is read only when a bean is given; a null bean leaves province null
    // instead of failing.
    Object province = target == null ? null : ReflectUtil.getProperty(target, "State");
    String value = fieldValue;
    // TODO Check that the postal code has the correct format for Germany
    return null;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
