/*
 * Reads the value a search denorm property mirrors: it follows the source-object link on the bean,
 * then reads the source property from that object.
 */
package com.elnovio.commons.entity.type2;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public class SearchDenormPropertyInfos {

  private SearchDenormPropertyInfos() {
  }

  public static Object getSourceValue(Bean bean, ISearchDenormPropertyInfoInternal property) {
    IEntityPropertyInfo sourceObjectProperty = property.getSourceObjectProperty();
    IEntityPropertyInfo sourceProperty = property.getSourceProperty();
    // A linguistic denorm source is swapped for its own source property, one level only.
    if (sourceProperty instanceof ILinguisticDenormColumnPropertyInfoInternal) {
      sourceProperty = ((ILinguisticDenormColumnPropertyInfoInternal)sourceProperty).getSourceProperty();
    }

    Bean sourceObject = (Bean)bean.getFieldValue(sourceObjectProperty);
    Object value;
    // The result is null when the link is empty, or when the source object's type is not
    // assignable to the source property's owning type.
    if (sourceObject != null && TypeUtil.isNominallyOrStructurallyAssignable(sourceProperty.getOwnersType_Entity(), sourceObject.getIntrinsicType())) {
      value = sourceObject.getFieldValue(sourceProperty);
    }
    else {
      value = null;
    }
    return value;
  }

}
