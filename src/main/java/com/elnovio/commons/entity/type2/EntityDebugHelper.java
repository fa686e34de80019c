/*
 * Walks the properties of an object's runtime type one per call, so a debugger can list property
 * values of entities. The position lives in a static counter that every caller and every object
 * shares. resetDebugEntityIndex must be called before walking a new object, or the walk starts
 * where the last one stopped. Each call returns a two-element array holding either a property name
 * and value, or a marker in the first slot.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IPropertyInfoDelegate;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EffDatedEntityTypeReference;
import gw.pl.persistence.type.EntityPropertyInfoReference;

import java.util.List;

public class EntityDebugHelper {
  /**
   * These markers go in slot 0 to tell the caller to skip the current property or to stop; slot 1
   * stays null for them.
   */
  public static String debugEntitySkip = "#SKIP#";
  public static String debugEntityEof = "#EOF#";

  /**
   * Index of the next property to examine; it persists across calls until reset.
   */
  private static int debugEntityindex = 0;

  public static void resetDebugEntityIndex()
  {
      debugEntityindex = 0;
  }

  public static Object[] getDebugClaimProperties(Object claim)
  {
      IType type = TypeSystem.getTypeFromObject( claim );
      Object[] res = new Object[2];
      List<? extends IPropertyInfo> propInfos = type.getTypeInfo().getProperties();

      // For a type with three properties, calls four and later return the EOF marker until the
      // index is reset.
      if (debugEntityindex < propInfos.size()) {
          IPropertyInfo pi = propInfos.get( debugEntityindex );
          debugEntityindex++;

          // unwrap delegates to check the underlying property's type
          IPropertyInfo basePropertyInfo;
          if (pi instanceof IPropertyInfoDelegate) {
              basePropertyInfo = ((IPropertyInfoDelegate) pi).getSource();
          } else {
              basePropertyInfo = pi;
          }

          boolean isPropertyInfo = false;
          // A property counts if it is an IEntityPropertyInfo itself. Otherwise, the unwrapped
          // property's feature type must not be an array, and its name must start with one of the
          // three reference class names or with "typekey.".
          if (pi instanceof IEntityPropertyInfo) {
              isPropertyInfo = true;
          } else {
              IType featureType = basePropertyInfo.getFeatureType();
              String featureName = featureType.getName();
              if (!featureType.isArray() &&(
                        featureName.startsWith( DynamicEntityPropertyInfoReference.class.getName() )
                        || featureName.startsWith( EffDatedEntityTypeReference.class.getName() )
                        || featureName.startsWith( EntityPropertyInfoReference.class.getName() )
                        || featureName.startsWith( "typekey." )
                        )) {
                  isPropertyInfo = true;
              }
          }

          if (isPropertyInfo) {
              Object ret = null;
              try {
                  // The value is read through the original property, not the unwrapped one.
                  ret = pi.getAccessor().getValue( claim );
              } catch( Exception ex ) {
                  // A getter failure is reported as text, so one bad property does not stop the
                  // walk.
                  ret = "Threw " + ex;
              }
              res[0] = pi.getName();
              res[1] = ret;
              return res;
          } else {
              res[0] = debugEntitySkip;
              return res;
          }
      } else {
          res[0] = debugEntityEof;
          return res;
      }
  }


}
