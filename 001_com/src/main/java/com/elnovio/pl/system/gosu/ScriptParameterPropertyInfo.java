/*
 * Presents one script parameter as a static, read-only Gosu property, wrapping the
 * ScriptParameterPack it is built with. The property's name and type name come straight from the
 * pack. The decimal parameter type maps to BigDecimal, and every other type takes the feature type
 * of the pack's own property. Reads go through an inner accessor that is created once, on first
 * request. It prefers the parameter cache's entry for this name and otherwise uses the pack's
 * value, coerced to the feature type. Writes always throw.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPack;
import com.elnovio.pl.system.gosu.entity.impl.ScriptParameterImpl;
import typekey.ScriptParameterType;

import gw.config.CommonServices;
import gw.lang.GosuShop;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScriptParameterPropertyInfo extends BaseFeatureInfo implements IPropertyInfo{
  private IPropertyAccessor _accessor;
  private ScriptParameterPack _paramPack;


  public ScriptParameterPropertyInfo(IFeatureInfo container, ScriptParameterPack paramPack) {
    super(container);
    _paramPack = paramPack;
  }

  public String getName() {
    return _paramPack.getName();
  }

  public ScriptParameterPack getParamPack() {
    return _paramPack;
  }

  public ScriptParameterType getTypeName() {
    return _paramPack.getTypeTypekey();
  }

  /**
   * For example, a pack whose typekey is TC_DECIMAL reports BigDecimal, whatever its underlying
   * property's type is.
   */
  public IType getFeatureType() {
    if (_paramPack.getTypeTypekey().equals(
            ScriptParameterType.TC_DECIMAL.get())) {
      return TypeSystem.get(BigDecimal.class);
    }
    else {
      return _paramPack.getProperty().getFeatureType();
    }
  }

  public boolean isStatic() {
    return true;
  }

  public boolean isReadable() {
    return true;
  }

  /**
   * Always false, whoever is asking, so callers see the property as read-only.
   */
  public boolean isWritable(IType whosAskin) {
    return false;
  }

  public boolean isWritable() {
    return isWritable(null);
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public boolean isDeprecated() {
    return false;
  }

  public String getDeprecatedReason() {
    return null;
  }

  /**
   * Creates the accessor on the first call and keeps it in the field, so later calls return the
   * same object.
   */
  public IPropertyAccessor getAccessor() {
    if (_accessor != null) {
      return _accessor;
    } else {
      return _accessor = new ScriptParameterPropertyAccessor();
    }
  }

  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;
  }

  // The inner Property Accessor Class
  private class ScriptParameterPropertyAccessor implements IPropertyAccessor {

    public Object getValue(Object ctx) {
      try {
        // The lookup uses the pack's name. A null result means the cache holds no stored value for
        // this parameter.
        ScriptParameterImpl sp = (ScriptParameterImpl) PLDependencies.getScriptParameterCache().getScriptParameterByName(getName());
        if (sp == null) { // not in the db
          // return the value from the pack and make sure it is coerced
          Object value = getParamPack().getValueFromPack();
          // Coercing to getFeatureType makes the fallback value match the declared type, so a
          // decimal parameter yields a BigDecimal.
          value = CommonServices.getCoercionManager().convertValue(value, getFeatureType());
          return value;
        } else {
          // use the db value
          return sp.getValue(ScriptParameterPropertyInfo.this);
        }
      } catch (Exception e) {
        // wrap and re-throw any exceptions so that Gosu does not choke on them.
        throw GosuShop.wrapInEvaluationException(e);
      }
    }

    /**
     * The context and value are ignored. Every call throws.
     */
    public void setValue(Object ctx, Object value) {
      throw GosuShop.createEvaluationException("An attempt was made to set a Script Parameter value. These are read-only.");
    }
  }
}
