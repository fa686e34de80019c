/*
 * Describes one display-key method parameter: its name comes from the caller, such as "p0", and it
 * is never static and carries no annotations.
 */
package com.elnovio.pl.system.locale;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DisplayKeyMethodParameter extends BaseFeatureInfo implements IParameterInfo {
  private String _name;

  public DisplayKeyMethodParameter(IType intrType, String name) {
    super(intrType);
    _name = name;
  }

  public boolean isStatic() {
    return false;
  }

  public String getName() {
    return _name;
  }

  public IType getFeatureType() {
    // Every argument is typed Object, so callers may pass values of any type.
    return IJavaType.OBJECT;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }
}
