/*
 * Retirement logic shared by editable bean proxies: the delegate holds an owning
 * AbstractEditableBeanProxy and resolves each retirement property against that owner's entity type
 * on every call. A row counts as retired when its retired column holds anything other than null or
 * NON_RETIRED; setRetired and removed write the owner's id there, and resetFieldsOnClone writes
 * NON_RETIRED back. isOkToRetire permits retirement only when the owner's changes fall within the
 * audit, retired and version fields.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

class EditableRetirableProxyDelegate
{

  EditableRetirableProxyDelegate( AbstractEditableBeanProxy owner )
  {
    _owner = owner;
  }

  /**
   * Builds a new set on each call with the four properties a retire may change: update time,
   * update user, retired and bean version, all resolved for the owner's type.
   */
  Set getOKToRetire()             // private to bean
  {
    Set<IEntityPropInfoInternal> set = new HashSet<IEntityPropInfoInternal>();
    set.add( EditableRetireable.UPDATETIME_DYNPROP.get( _owner.getEntityIntrinsicType() ) );
    set.add( EditableRetireable.UPDATEUSER_DYNPROP.get( _owner.getEntityIntrinsicType() ) );
    set.add( EditableRetireable.RETIRED_DYNPROP.get( _owner.getEntityIntrinsicType() ) );
    set.add( Versionable.BEANVERSION_DYNPROP.get( _owner.getEntityIntrinsicType() ) );

    return set;
  }

  /**
   * A null column and NON_RETIRED both mean not retired; any other value means retired.
   */
  Boolean isRetired()             // private to bean
  {
    Integer retired = getRetired();
    return (retired != null && !EditableRetireable.NON_RETIRED.equals( retired ));
  }

  public Integer getRetired()
  {
    return (Integer) _owner.getDataObject().getColumnValue( EditableRetireable.RETIRED_DYNPROP.get( _owner.getEntityIntrinsicType() ) );
  }

  public boolean isOkToRetire()
  {
    // True only when every changed field is one of the four from getOKToRetire; removeAll works
    // directly on the set the owner returns.
    Set set = _owner.getChangedFieldsIncludingOwnedArrays();
    set.removeAll( getOKToRetire() );
    return set.isEmpty();
  }

  public void setRetired()
  {
    // The owner's id value becomes the retired marker, so a retired row holds its own id in the
    // retired column.
    _owner.setFieldValue( EditableRetireable.RETIRED_DYNPROP.get( _owner.getEntityIntrinsicType() ), new Integer( _owner.getId().getValue() ) );
  }

  public void removed()
  {
    setRetired();
  }

  public void resetFieldsOnClone( EntityRow row )
  {
    IEntityType type = _owner.getEntityIntrinsicType();
    // The clone's retired column is set back to NON_RETIRED, so isRetired reports false for the
    // copy.
    row.setColumnValue( EditableRetireable.RETIRED_DYNPROP.get( type ), EditableRetireable.NON_RETIRED );
  }

  public boolean isInternalField( IEntityPropertyInfo info )
  {
    IEntityType type = _owner.getEntityIntrinsicType();
    // Only the retired property counts as internal; a null info gives false as long as the retired
    // property resolves to a non-null value.
    return ObjectUtils.equals( info, EditableRetireable.RETIRED_DYNPROP.get( type ) );
  }

  AbstractEditableBeanProxy _owner;			// bean using delegate
}
