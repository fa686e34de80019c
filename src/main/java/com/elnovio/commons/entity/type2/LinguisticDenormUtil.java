package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;

public class LinguisticDenormUtil {

  private LinguisticDenormUtil() {
  }

  /**
   * Determine if this property is a linguistic denorm column or a search denorm column that points to a linguistic denorm column.
   */
  public static boolean isLinguisticDenorm(IEntityPropertyInfo property) {
    return property instanceof ILinguisticDenormColumnPropertyInfoInternal ||
           property instanceof ISearchDenormPropertyInfoInternal &&
           ((ISearchDenormPropertyInfoInternal)property).getSourceProperty() instanceof ILinguisticDenormColumnPropertyInfoInternal;
  }
  
}
