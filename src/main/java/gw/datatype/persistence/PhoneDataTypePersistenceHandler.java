/*
 * Stores phone values in normalized form. In applicationToBean, a null or String value is passed
 * through unchanged, and any other value is first turned into text by the shared coercion manager.
 * The result then goes to PhoneUtil.normalize with its flag set to true. Construction only
 * forwards the data type settings to the varchar superclass.
 */
package gw.datatype.persistence;

import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;

import gw.api.util.PhoneUtil;
import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class PhoneDataTypePersistenceHandler extends FieldValidatorBasedVarcharPersistenceHandler implements IGosuClassObject {

  static {
    // Runs once when the class is loaded, so it runs before any instance is built or any method is
    // called.
    Bootstrap.init();
  }

  public PhoneDataTypePersistenceHandler(java.lang.String dataTypeName, java.lang.Boolean encrypt, java.lang.Boolean trimWhitespace, java.lang.Boolean lingustic) {
    super(dataTypeName, encrypt, trimWhitespace, lingustic);
  }

  public java.lang.Object applicationToBean(gw.pl.persistence.core.Bean ctx, gw.entity.IEntityPropertyInfo prop, java.lang.Object applicationValue) {
    // The instanceof check comes first so that a String is never sent through coercion. For
    // example, a numeric value is turned into its string form before it is normalized.
    return PhoneUtil.normalize(!(applicationValue instanceof java.lang.String) && applicationValue != null
        ? CommonServices.getCoercionManager().makeStringFrom(applicationValue) : (java.lang.String) applicationValue, true);
  }


  public IType getIntrinsicType () {
    return GosuRuntimeMethods.getType(this);
  }

}
