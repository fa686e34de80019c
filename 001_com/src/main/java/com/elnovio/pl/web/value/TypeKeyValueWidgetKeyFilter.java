/*
 * Pairs an index into a property's filtering bean paths with the widget that controls it.
 * getFilterValue reads the controlling type key straight from the owner bean instead of from that
 * widget.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;

import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;

public class TypeKeyValueWidgetKeyFilter {
   private Integer _index;
   private TypeKeyValueWidget _filterWidget;

   public TypeKeyValueWidgetKeyFilter(Integer index, TypeKeyValueWidget filterWidget) {
      this._index = index;
      this._filterWidget = filterWidget;
   }

   /**
    * Uses the passed widget's property info and owner, not _filterWidget. It returns null when
    * either is missing, when the property is not a typekey property, or when there are no paths.
    */
   public TypeKey getFilterValue(TypeKeyValueWidget typeKeyValueWidget) {
      IPropertyInfo iPropertyInfo = typeKeyValueWidget.getPropertyInfo();
      Object owner = typeKeyValueWidget.getValueOwner();
      if(iPropertyInfo instanceof ITypekeyPropInfoInternal && owner != null) {
         ITypekeyPropInfoInternal propertyInfo = (ITypekeyPropInfoInternal)iPropertyInfo;
         BeanPath[] beanPaths = propertyInfo.getPathsToFilteringTypeKeys();
         if(beanPaths == null || beanPaths.length == 0) {
            return null;
         }

         // An index past the end of the path array also gives null.
         if(this._index.intValue() < beanPaths.length) {
            return (TypeKey)beanPaths[this._index.intValue()].getLeafFieldValue((Bean)owner);
         }
      }

      return null;
   }

   public TypeKeyValueWidget getFilterWidget() {
      return this._filterWidget;
   }
}
