package com.elnovio.pl.system.velocity;

import gw.entity.TypeKey;

/**
 * Put in every template context as "typecode": looks up a typekey by its typelist and code, so a
 * template can compare or display typecodes.
 */
public interface TypecodeTool
{
  /**
   * @param typeListName the typelist, for example "Country"
   * @param code the code of the typekey in that typelist
   * @return the typekey, or null if the typelist has no such code
   */
  TypeKey get(String typeListName, String code);
}
