package com.elnovio.pl.system.typelist;

import com.elnovio.pl.system.typelist.tl.EntitySourceType;
import com.elnovio.util.Assert;

import gw.entity.TypeKey;

import java.util.List;

public abstract class EntitySourceTypeUtil {

  /**
   * This method is responsible for picking the internal entitysource element from a list of source typekeys.
   * Retired typekeys are skipped unless the list holds exactly one element.
   * @param sources the list of entitysource typekeys
   * @return the only element if the list has exactly one; otherwise the internal typekey if found; an external
   *    typekey if no internal one found; null if no usable typekey exists.
   */
  public static TypeKey pickInternalSource(List sources) {
    TypeKey result;
    if (sources.size() == 1) {
      result = (TypeKey) sources.get(0);
    }
    else {
      TypeKey internalSrc = null;
      TypeKey externalSrc = null;
      // The loop stops at the first non-retired internal typekey, while among external ones the
      // last non-retired one seen is kept. An empty list, or one whose entries are all retired,
      // yields null.
      for (int i = 0; internalSrc == null && i < sources.size(); i++) {
        TypeKey source = (TypeKey) sources.get(i);
        if (!source.isRetired()) {
          if (isInternalSource(source)) {
            internalSrc = source;
          } else {
            externalSrc = source;
          }
        }
      }
      result = internalSrc != null ? internalSrc : externalSrc;
    }
    return result;
  }

  /**
   * This method is responsible for checking if this is an internal entitysource type. It does so by looking at the
   * single EntitySourceType category of the typekey.
   * @param source the entitysource typekey, assumed to not be null
   * @return false if this is or corresponds to an external source; true for internal
   */
  public static boolean isInternalSource(TypeKey source) {
    TypeKey[] categories = source.getCategories();
    Assert.check(categories.length == 1 ? null : "Typekey " + source + " does not have exactly 1 category");
    Assert.check(categories[0] instanceof EntitySourceType ? null : "The category of " + source + " is not of type EntitySourceType");
    EntitySourceType type = (EntitySourceType) categories[0];
    // Anything other than TC_INTERNAL returns false, including an unknown category that the check
    // below reports.
    boolean res = false;
    if (EntitySourceType.TC_INTERNAL.get().equals(type)) {
      res = true;
    }
    else if (!EntitySourceType.TC_EXTERNAL.get().equals(type)) {
      Assert.check("Unknown EntitySourceType value: " + type);
    }
    return res;
  }

}
