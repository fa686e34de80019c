/*
 * Supplies parameter definitions by name from a map that is built lazily on first access and
 * rebuilt after clear. The map starts as the product's keys, found by reflection, then gets the
 * platform keys, then the key generator range size entries.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.bundle.KeyRangeSizeMapFromConfig;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ParameterKeyFinderImpl
    implements ParameterKeyFinder, Serializable
{
  private final LazyVar<Map<String,ParameterKey>> _paramDefsByName = new LazyVar<Map<String,ParameterKey>>(){
    @Override
    protected Map<String, ParameterKey> init(){
      Map<String,ParameterKey> result = getBuiltinParamDefs();
      KeyRangeSizeMapFromConfig.addKeyGeneratorRangeSizeForEntities(result);
      return result;
    }
  };

  /**
   * Constructor
   */
  public ParameterKeyFinderImpl()
  {
  }

  public static Map<String, ParameterKey> getBuiltinParamDefs()
  {
    Map<String, ParameterKey> paramDefsByName = new CaseInsensitiveHashMap<String, ParameterKey>();

    // For product code "ab", the class looked up is "AB" plus "ConfigParameters" in
    // PLConfigParameters' package.
    String productCode = GWProduct.getEnabledProduct().getProductCode().toUpperCase();
    String configParameterTypeName = PLConfigParameters.class.getPackage().getName() + "." + productCode + "ConfigParameters";
    try
    {
      Class<?> aClass = Class.forName(configParameterTypeName);
      // getAllKeys is called as a static method, hence the null receiver.
      paramDefsByName.putAll((Map<? extends String, ? extends ParameterKey>) aClass.getMethod("getAllKeys").invoke(null));
    } catch(ClassNotFoundException e){
     LoggerCategory.CONFIG.warn("Could not find product specific Config parameter class, "+
                                 configParameterTypeName + " Will allow platform only config parameters");
    // Without a product class, only platform keys remain, and this map, unlike the
    // case-insensitive one, matches names by exact case.
    paramDefsByName = new HashMap<String, ParameterKey>();

    } catch(IllegalAccessException e){
     throw new RuntimeException(e);
    } catch(InvocationTargetException e){
     throw new RuntimeException(e);
    } catch(NoSuchMethodException e){
     throw new RuntimeException(e);
    }
    // Added last, so a platform key replaces a product key with the same name.
    paramDefsByName.putAll(PLConfigParameters.getKeyMap());

    return paramDefsByName;
  }

  public Set<String> getParamNames()
  {
    return _paramDefsByName.get().keySet();
  }

  public Collection<ParameterKey> getParamDefs()
  {
    return _paramDefsByName.get().values();
  }

  @Override
  public ParameterKey getParamDef(String name)
  {
    return _paramDefsByName.get().get(name);
  }

  public void clear()
  {
    _paramDefsByName.clear();
  }
}
