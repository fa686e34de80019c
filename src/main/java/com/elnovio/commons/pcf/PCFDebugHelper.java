package com.elnovio.commons.pcf;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IPropertyInfoDelegate;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuVarPropertyInfo;

import java.lang.reflect.Field;
import java.util.List;

public class PCFDebugHelper {
  public static String debugPropertySkip = "#SKIP#";
  public static String debugPropertyEof = "#EOF#";

  /**
   * One static cursor is shared by all callers and objects without synchronization. Call
   * resetDebugPropertyIndex, then call repeatedly until the EOF marker.
   */
  private static int debugPropertyIndex = 0;

  /**
   * Reset the internal counter for getDebugProperties
   */
  public static void resetDebugPropertyIndex() {
    debugPropertyIndex = 0;
  }

  /**
   * Get a pair representing the name and value of a debugable property on an object.
   *
   * @return a 2 element array of "name", "value" or [0]=debugPropertySkip for a skipped property,
   *         or [0]=debugPropertyEof at the end of the list
   */
  public static Object[] getDebugProperties(Object claim) {
    IType type = TypeSystem.getTypeFromObject(claim);
    // Always length 2. For skip and EOF only element 0 is set.
    Object[] res = new Object[2];
    List<? extends IPropertyInfo> propInfos = type.getTypeInfo().getProperties();
    // The index is applied to the current object's property list. Switching objects without a
    // reset continues from the old position.
    if (debugPropertyIndex < propInfos.size()) {
      IPropertyInfo pi = propInfos.get(debugPropertyIndex);
      debugPropertyIndex += 1;
      IPropertyInfo basePropertyInfo = pi instanceof IPropertyInfoDelegate ? ((IPropertyInfoDelegate) pi).getSource() : pi;
      boolean isPropertyInfo = false;
      if (pi instanceof IGosuVarPropertyInfo) {
        isPropertyInfo = true;
      } else {
        IType featureType = basePropertyInfo.getFeatureType();
        String featureName = featureType.getName();
        // Only Gosu var properties, or properties typed in the pcf., pcftest. or gw. packages, are
        // reported, excluding IType itself.
        if ((featureName.startsWith("pcf.") || featureName.startsWith("pcftest.") || featureName.startsWith("gw."))
            && !"gw.lang.reflect.IType".equals(featureName)) {
          isPropertyInfo = true;
        }
      }
      if (isPropertyInfo) {
        Object ret;
        try {
          ret = pi.getAccessor().getValue(claim);
        } catch (Exception ex) {
          // fall back to reading the field of the backing class directly
          try {
            IGosuClass gsClass = (IGosuClass) pi.getContainer().getOwnersType();
            Field field = gsClass.getBackingClass().getField(pi.getName());
            field.setAccessible(true);
            ret = field.get(claim);
          } catch (Exception e) {
            // If the field fallback fails too, the text of the accessor's exception is reported.
            ret = "Threw " + ex;
          }
        }
        res[0] = pi.getName();
        res[1] = ret;
        return res;
      } else {
        res[0] = debugPropertySkip;
        return res;
      }
    } else {
      res[0] = debugPropertyEof;
      return res;
    }
  }
}
