package gw.api.validation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public abstract class FieldValidatorBase implements IFieldValidator, IGosuClassObject {
  static {
    Bootstrap.init();
  }

  /**
   * Convenience routine to get the value of a field value on an object.
   * Returns null if the field is not a valid property for the given object.
   *
   * @param obj The object to access, for example the bean being validated.
   * @param prop The string name of the field for which to return the value
   * @return The value of the field if there is one, or null if none
   */
  public Object getObjectProperty( Object obj, String prop ) {
    // Returns null for a null object, an object with no type, or an unknown property. A property
    // whose value is null therefore cannot be told apart from a missing one.
    Object result = null;
    if(obj != null) {
      IType type = TypeSystem.getTypeFromObject(obj);
      if(type != null) {
        IPropertyInfo propObj = ReflectUtil.findProperty(type, prop);
        if(propObj != null) {
          Object target = obj;
          result = target == null ? null : ReflectUtil.getProperty(target, prop);
        }
      }
    }
    return result;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
