/*
 * Collects the built-in configuration parameter keys. It loads, by reflection, a product-specific
 * parameter class whose name comes from the application code, copies that class's keys, and then
 * adds the platform keys from PLConfigParameters.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.server.Version;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.pl.logging.LoggerCategory;
import gw.util.CiHashMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class BuiltinParameterKeyFinderImpl
    extends AbstractParameterKeyFinderImpl
{

  public BuiltinParameterKeyFinderImpl()
  {
  }


  protected Map<String, ParameterKey> initParamDefsByName()
  {
    return getBuiltinParamDefs();
  }

  public static Map<String, ParameterKey> getBuiltinParamDefs() {

    Map<String, ParameterKey> paramDefsByName = new CiHashMap<String, ParameterKey>();

    String productCode = Version.getAppCode().toUpperCase();

    // For an app code of abc, this gives the package name of PLConfigParameters followed by
    // .ABCConfigParameters.
    String configParameterTypeName = PLConfigParameters.class.getPackage().getName() + "." + productCode +  "ConfigParameters";

    try {
      Class<?> aClass = Class.forName(configParameterTypeName);
      Method getAllKeys = aClass.getMethod("getAllKeys");
      // getAllKeys is called as a static method, which is why the receiver is null.
      Map<String, ParameterKey> keyMap = (Map<String, ParameterKey>) getAllKeys.invoke(null);
      paramDefsByName.putAll(keyMap);

    } catch (ClassNotFoundException e) {
      // A missing product class is only logged, and the map is replaced with a plain HashMap that
      // then receives the platform keys alone. Other reflection failures are rethrown as unchecked
      // exceptions.
      LoggerCategory.CONFIG.warn("Could not find product specific Config parameter class, " + configParameterTypeName + " Will allow platform only config parameters");
      // fall back to just having platform config parameters
      paramDefsByName = new HashMap<String, ParameterKey>();
    } catch (IllegalAccessException  | InvocationTargetException | NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
    // Platform keys are added last, so a platform key replaces a product key that has the same
    // name.
    paramDefsByName.putAll(PLConfigParameters.getKeyMap());

    return paramDefsByName;
  }


}
