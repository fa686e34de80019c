/*
 * Builds one constant for each Attribute entity property that is not an editable-or-retireable
 * field, keyed by the property name. Callers look constants up by name. The map is built lazily on
 * the first lookup through a LockingLazyVar, and later lookups reuse it.
 */
package com.elnovio.pl.system.gosu.enums;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.AbstractEnumConstant;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Attribute;

import gw.entity.IEntityPropertyInfo;
import gw.util.CiHashMap;
import gw.util.concurrent.LockingLazyVar;

import java.util.Iterator;
import java.util.Map;

public class AttributeFields extends AbstractEnumConstant {

  /**
   * The init() body runs once, on the first get(); every later call returns the same map.
   */
  private
  static
  LockingLazyVar<Map<String, AttributeFields>> attributeFieldsMap = new LockingLazyVar<Map<String, AttributeFields>>() {
    @Override
    protected Map<String, AttributeFields> init() {
      Map<String, AttributeFields> attributeFieldsMapLocal = new CiHashMap<String, AttributeFields>();
      Iterator<IEntityPropertyInfo> iter = Attribute.TYPE.get().getEntityProperties();
      while (iter.hasNext()) {
        IEntityPropInfoInternal pi = InternalMethods.asIEntityPropInfoInternal(iter.next());
        if (!pi.isEditableOrRetireableField()) {
          AttributeFields userField = new AttributeFields(pi);
          attributeFieldsMapLocal.put(pi.getName(), userField);
        }
      }
      return attributeFieldsMapLocal;
    }
  };

  /**
   * Returns null for a null name, and also for any name missing from the map, such as an editable
   * or retireable field.
   */
  public static AttributeFields getUserFieldsInstance(String fieldName) {
    if (fieldName == null)
      return null;
    else
      return attributeFieldsMap.get().get(fieldName);
  }

  private AttributeFields(IEntityPropertyInfo pi) {
    // The property name serves as both the code and the name passed to the base constant.
    super(pi.getName(), pi.getName());
  }
}
