/*
 * Example field validator that ignores the field, model and context and always returns a result
 * holding one warning, whose text is looked up under the Validator.Example.Warn display key.
 */
package gw.api.validation;

import gw.api.locale.DisplayKey;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Map;

import manifold.internal.runtime.Bootstrap;

public class SeldomBreak implements IFieldValidator, IGosuClassObject
{
  static
  {
    Bootstrap.init();
  }

  @Override
  public IFieldValidationResult validate( String field, Object model, Map<Object, Object> context )
  {
    FieldValidationResult result = new FieldValidationResult();
    result.addWarning(DisplayKey.get("Validator.Example.Warn"));
    return result;
  }

  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType( this );
  }
}
