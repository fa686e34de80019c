package com.elnovio.pl.system.typelist;

import gw.entity.TypeKey;
import gw.pl.util.Assert;

import java.util.List;

import typekey.EntitySourceType;

/**
 * Utility class for {@link typekey.EntitySourceType}
 */
public abstract class EntitySourceTypeUtil {

   /**
    * Picks the best source between the given sources: an internal source is preferred over an external one,
    * the first internal source in case of multiple internal sources is picked,
    * if there are no internal sources (i.e. all sources are external) then the last
    * non-retired source will be returned.
    * The first source is returned in the case that there is only one source.
    *
    * @param sources The list with sources
    * @return The source
    */
   public static TypeKey pickInternalSource(List sources) {
      // With exactly one source it is returned as is, without the retired or category checks. An
      // empty list skips the loop and yields null.
      if (sources.size() == 1) {
         return (TypeKey) sources.get(0);
      }

      TypeKey internal = null;
      TypeKey external = null;
      // The loop stops at the first non-retired internal source. Each non-retired external source
      // overwrites the last, so the last one wins.
      for (int i = 0; internal == null && i < sources.size(); ++i) {
         TypeKey source = (TypeKey) sources.get(i);
         if (!source.isRetired()) {
            if (isInternalSource(source)) {
               internal = source;
            } else {
               external = source;
            }
         }
      }
      // Null when every source is retired.
      return internal != null ? internal : external;
   }

   public static boolean isInternalSource(TypeKey source) {
      // a source must have exactly one category
      TypeKey[] categories = source.getCategories();
      Assert.check(categories.length == 1 ? null : "Typekey " + source + " does not have exactly 1 category");
      Assert.check(categories[0] instanceof EntitySourceType ? null : "The category of " + source + " is not of type EntitySourceType");
      EntitySourceType type = (EntitySourceType) categories[0];
      boolean res = false;
      if (EntitySourceType.TC_INTERNAL.get().equals(type)) {
         res = true;
      } else if (!EntitySourceType.TC_EXTERNAL.get().equals(type)) {
         // Any category other than internal or external fails the check, and such a source is
         // never treated as internal.
         Assert.check("Unknown EntitySourceType value: " + type);
      }
      return res;
   }

}
