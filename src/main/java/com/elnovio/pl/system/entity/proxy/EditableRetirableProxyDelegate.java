/*
 * Holds the retire logic for an editable bean, reading and writing the retired column through the
 * owner. Retiring stores the owner's own ID value in the retired field, and a clone gets the
 * non-retired marker. Retirement is allowed only while every changed property is one of update
 * time, update user, retired or bean version.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Editable;
import entity.Retireable;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

class EditableRetirableProxyDelegate {
  Editable _owner;

  EditableRetirableProxyDelegate(Editable owner) {
    _owner = owner;
  }

   /**
    * Builds a new set from the owner's intrinsic type on each call, for isOkToRetire to subtract
    * from the changed properties.
    */
   Set getOKToRetire() {
    Set<IEntityPropertyInfo> set = new HashSet<IEntityPropertyInfo>();
    set.add(Retireable.UPDATETIME_DYNPROP.get(_owner.getIntrinsicType()));
    set.add(Retireable.UPDATEUSER_DYNPROP.get(_owner.getIntrinsicType()));
    set.add(Retireable.RETIRED_DYNPROP.get(_owner.getIntrinsicType()));
    set.add(Versionable.BEANVERSION_DYNPROP.get(_owner.getIntrinsicType()));
    return set;
  }

   Boolean isRetired() {
    Long retired = getRetired();
    // Both null and the non-retired marker count as not retired; any other value, such as an ID
    // written by setRetired, counts as retired.
    return retired != null && !RetireableInternalMethods.NON_RETIRED.equals(retired);
  }

  public Long getRetired() {
    return (Long) InternalMethods.asEditableInternal(_owner).getDataObject().getColumnValue(Retireable.RETIRED_DYNPROP
        .get(_owner.getIntrinsicType()));
  }

  // Retiring is allowed only if no fields other than the bookkeeping ones have changed
  public boolean isOkToRetire() {

    Collection<IEntityPropertyInfo> set = _owner.getChangedProperties();
    set.removeAll(getOKToRetire());
    return set.isEmpty();
  }

  public void setRetired() {
    // The retired value is the owner's ID as a Long; for example, an ID of 42 stores 42.
    _owner.setFieldValue(Retireable.RETIRED_DYNPROP.get(_owner.getIntrinsicType()), Long.valueOf(_owner.getID().getValue()));
  }

  public void removed() {
    setRetired();
  }


  public void resetFieldsOnClone(EntityRow row) {
    IEntityType type = _owner.getIntrinsicType();
    row.setColumnValue(Retireable.RETIRED_DYNPROP.get(type), RetireableInternalMethods.NON_RETIRED);
  }

  /**
   * @param info - Field to check
   * @return true, if the given field is the retired field
   */
  public boolean isInternalField(IEntityPropertyInfo info) {
    IEntityType type = _owner.getIntrinsicType();
    return ObjectUtils.equals(info, Retireable.RETIRED_DYNPROP.get(type));
  }
}
