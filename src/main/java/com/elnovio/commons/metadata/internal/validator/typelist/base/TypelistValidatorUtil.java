/*
 * Builds the labels that typelist validators use to name a typecode or typefilter in messages: a
 * kind prefix, then the typelist name and the member joined by a dot.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

final class TypelistValidatorUtil {

  private TypelistValidatorUtil() {
  }

  /**
   * For a typelist named A and a typecode with code b, this returns "Typecode A.b".
   */
  public static String formatTypecode(TypelistNode typeList, TypecodeNode typeCode) {
    return "Typecode " + typeList.getName() + "." + typeCode.getCode();
  }

  public static String formatTypefilter(TypelistNode typeList, TypefilterNode typeFilter) {
    return "Typefilter " + typeList.getName() + "." + typeFilter.getName();
  }

}
