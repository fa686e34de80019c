/*
 * Sorts entity properties into internal ones and the rest. A property is internal when it equals,
 * as resolved for its own owner type, one of the editable retireable fields, the public ID
 * property or the load-command ID property. INSTANCE accepts internal properties and
 * NOT_INTERNAL_INSTANCE accepts all others, so together the two split any property list.
 */
package com.elnovio.commons.entity.type.predicate;

import com.elnovio.commons.entity.Loadable;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.Predicate;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

/**
 * Predicate for when determining if a value should be included as a field and not internal
 */
public class InternalFieldPropertyPredicate implements Predicate {
  public static InternalFieldPropertyPredicate INSTANCE = new InternalFieldPropertyPredicate(true);
  public static InternalFieldPropertyPredicate NOT_INTERNAL_INSTANCE = new InternalFieldPropertyPredicate(false);
  private boolean _returnRetirableFields;

  private InternalFieldPropertyPredicate(boolean returnRetirableFields){
    _returnRetirableFields = returnRetirableFields;
  }

  @Override
  public boolean evaluate(Object object) {
    // The input must be an IEntityPropertyInfo; anything else fails here with ClassCastException.
    IEntityPropertyInfo property = (IEntityPropertyInfo) object;

    boolean isInternal = isPropertyInArray(property, RetireableInternalMethods.EDITABLE_RETIREABLE_FIELDS)
      || property.equals(KeyableBean.PUBLICID_DYNPROP.get(property.getOwnersType_Entity()))
      || property.equals(Loadable.LOADCOMMANDID_DYNPROP.get(property.getOwnersType_Entity()));

    return _returnRetirableFields ? isInternal : !isInternal;

  }

  private boolean isPropertyInArray(IEntityPropertyInfo property, DynamicEntityPropertyInfoReference<?>[] editableRetireableFields) {
    // Each reference is resolved against the property's owner type before comparing; an empty
    // array yields false.
    for (int i = 0; i < editableRetireableFields.length; i++) {
      DynamicEntityPropertyInfoReference<?> editableRetireableField = editableRetireableFields[i];
      if (property.equals(editableRetireableField.getProperty(property.getOwnersType_Entity()))) {
        return true;
      }
    }
    return false;
  }

}
