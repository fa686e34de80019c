/*
 * Links a filtering bean-path index to the widget, possibly null, that edits that filtering key.
 * It reads the filtering key's current value from the owner of the filtered widget.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;

public class TypeKeyValueWidgetKeyFilter {
  private Integer _index;
  private TypeKeyValueWidget _filterWidget;

  public TypeKeyValueWidgetKeyFilter(Integer index, TypeKeyValueWidget filterWidget) {
    _index = index;
    _filterWidget = filterWidget;
  }
  
  /**
   * Reads from the owner of the widget passed in, not from _filterWidget: it takes the _index-th
   * filtering bean path and returns that path's leaf value. It returns null for a non-typekey
   * property, a null owner, no paths, or an index beyond the paths.
   */
  public TypeKey getFilterValue(TypeKeyValueWidget typeKeyValueWidget) {
    IPropertyInfo iPropertyInfo = typeKeyValueWidget.getPropertyInfo();
    Object owner = typeKeyValueWidget.getValueOwner();
    if (iPropertyInfo instanceof ITypekeyPropertyInfo && owner != null) {
      ITypekeyPropInfoInternal propertyInfo = InternalMethods.asITypekeyPropInfoInternal(
          (ITypekeyPropertyInfo)iPropertyInfo);
      BeanPath[] beanPaths = propertyInfo.getPathsToFilteringTypeKeys();

      if(beanPaths == null || beanPaths.length == 0) return null;

      if (_index < beanPaths.length) {
        return (TypeKey) beanPaths[_index].getLeafFieldValue((Bean)owner);
      }
    }
    return null;
  }

  public TypeKeyValueWidget getFilterWidget() {
    return _filterWidget;
  }
}
