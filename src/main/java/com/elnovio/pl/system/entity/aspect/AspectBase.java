/*
 * Gives an aspect object the whole bean interface by forwarding each call to the owner bean passed
 * to its constructor, so callers can use the aspect wherever that bean is expected. Some methods
 * call the owner directly, while others first convert it with InternalMethods.asBeanInternal to
 * reach calls only that internal view offers. The aspect holds no state besides the owner
 * reference, so change tracking, bundle, display names, comparison and copying all report the
 * owner's state.
 */
package com.elnovio.pl.system.entity.aspect;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.persistence.core.BeanMethods;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;

import java.util.Collection;
import java.util.Set;

/**
 * Base class for aspects; every bean method is delegated to the owning bean.
 */
public abstract class AspectBase implements BeanMethods, BundleProvider, Comparable<Bean>
{
  /**
   * The bean every method forwards to; assigned only in the constructor and never replaced, so an
   * aspect stays bound to one owner for its whole life.
   */
  private Bean _owner;


// !!!!!!!!!!!!!!!!!!! Constructor section !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

  protected AspectBase(Bean owner)
  {
    _owner = owner;
  }

  /**
   * Gives subclasses the owner itself for any behaviour this class does not forward.
   */
  protected Bean getOwner()
  {
    return _owner;
  }

// !!!!!!!!!!!!!!!!!!! Field Access section !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

  public Object getFieldValueForCodegen(IEntityPropertyInfo info)
  {
    // Codegen, raw and persistence calls reach the owner through the internal bean view rather
    // than the plain Bean calls used for ordinary field access below.
    return InternalMethods.asBeanInternal(_owner).getFieldValueForCodegen(info);
  }

  public void setFieldValueForCodegen(IEntityPropertyInfo property, Object value)
  {
    InternalMethods.asBeanInternal(_owner).setFieldValueForCodegen(property, value);
  }

  public Object getFieldValue(IEntityPropertyInfo field)
  {
    return _owner.getFieldValue(field);
  }

  public Object getRawFieldValue(IEntityPropertyInfo field)
  {
    return InternalMethods.asBeanInternal(_owner).getRawFieldValue(field);
  }

  public void setFieldValue(IEntityPropertyInfo field, Object value)
  {
    _owner.setFieldValue(field, value);
  }

  public boolean canPersistToDatabase()
  {
    return InternalMethods.asBeanInternal(_owner).canPersistToDatabase();
  }

  public boolean addArrayElement(IArrayPropertyInfo field, Bean element)
  {
    return InternalMethods.asBeanInternal(_owner).addArrayElement(field, element);
  }

  public boolean removeArrayElement(IArrayPropertyInfo field, Bean element)
  {
    return InternalMethods.asBeanInternal(_owner).removeArrayElement(field, element);
  }

// !!!!!!!!!!!!!!!!!!! Change Tracking section !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

  public boolean isBeanChanged()
  {
    // isBeanChanged goes to the internal view, while isChanged just below goes straight to the
    // owner; they are separate calls on the owner and are forwarded independently.
    return InternalMethods.asBeanInternal(_owner).isBeanChanged();
  }

  public boolean isChanged()
  {
    return _owner.isChanged();
  }

  public boolean isFieldChanged(IEntityPropertyInfo field)
  {
    return _owner.isFieldChanged(field);
  }

  public boolean isFieldChanged(String field)
  {
    return _owner.isFieldChanged(field);
  }

  public boolean isArrayElementChanged(IArrayPropertyInfo array)
  {
    return _owner.isArrayElementChanged(array);
  }

  public boolean isArrayElementChanged(String array)
  {
    return _owner.isArrayElementChanged(array);
  }

  public Collection<Bean> getChangedArrayElements(IArrayPropertyInfo arrayProp)
  {
    return _owner.getChangedArrayElements(arrayProp);
  }
  /**
   * The String-named change queries return arrays, while their IEntityPropertyInfo versions return
   * Collections; both forward to the matching owner overload.
   */
  @Override
  public Bean[] getChangedArrayElements(String array)
  {
    return _owner.getChangedArrayElements(array);
  }

  public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo arrayProp)
  {
    return _owner.isArrayElementAddedOrRemoved(arrayProp);
  }
  public boolean isArrayElementAddedOrRemoved(String array)
  {
    return _owner.isArrayElementAddedOrRemoved(array);
  }

  public Collection<Bean> getRemovedArrayElements(IArrayPropertyInfo array)
  {
    return _owner.getRemovedArrayElements(array);
  }

  public Bean[] getRemovedArrayElements(String array)
  {
    return _owner.getRemovedArrayElements(array);
  }

  public Collection<Bean> getAddedArrayElements(IArrayPropertyInfo array)
  {
    return _owner.getAddedArrayElements(array);
  }

  public Bean[] getAddedArrayElements(String array)
  {
    return _owner.getAddedArrayElements(array);
  }

  public Object getOriginalValue(IEntityPropertyInfo field)
  {
    return _owner.getOriginalValue(field);
  }
  public Object getOriginalValue(String field)
  {
    return _owner.getOriginalValue(field);
  }
  public Bean getOriginalVersion()
  {
    return _owner.getOriginalVersion();
  }

  public Collection<IEntityPropertyInfo> getChangedProperties()
  {
    return _owner.getChangedProperties();
  }

  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow()
  {
    // Row-level changed fields come back as property infos from the internal view, unlike
    // getChangedFields below, which returns field names from the public bean.
    return InternalMethods.asBeanInternal(_owner).getChangedFieldsForRow();
  }
  
  public Set<String> getChangedFields()
  {
    return _owner.getChangedFields();
  }

// !!!!!!!!!!!!!!!!!!! Display Name section !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

  public Bundle getBundle()
  {
    // Satisfies BundleProvider with the owner's bundle, so an aspect belongs to whatever bundle
    // its owner is in.
    return _owner.getBundle();
  }

  public String getDisplayName() {
    return _owner.getDisplayName();
  }

  public String getDisplayName(String displayType) {
    return _owner.getDisplayName(displayType);
  }

  public boolean hasDisplayName() {
    return InternalMethods.asBeanInternal(_owner).hasDisplayName();
  }

// !!!!!!!!!!!!!!!!!!! General BeanMethods section !!!!!!!!!!!!!!!!!!!!!!!!!!

  public int compareTo(Bean o)        
  {
    // Compares as the owner would, so ordering an aspect against a bean matches ordering its owner
    // against that bean.
    return _owner.compareTo(o);
  }

  public IEntityTypeInternal getIntrinsicType()
  {
    // The owner's type is converted with asIEntityTypeInternal to meet the internal return type.
    return InternalMethods.asIEntityTypeInternal(_owner.getIntrinsicType());
  }

// !!!!!!!!!!!!!!!!!! Field Access section !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

  public Object getFieldValue(String field)
  {
    return _owner.getFieldValue(field);
  }

  public void setFieldValue(String field, Object value)
  {
    _owner.setFieldValue(field, value);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean)
  {
    InternalMethods.asBeanInternal(_owner).setFieldValue(property, value, setFKBean);
  }

// !!!!!!!!!!!!!!!!!! Copy Methods !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
  public Bean createNewBeanFromData(Bundle bundle, boolean cloneOwnedArrays) {
    // The new bean is built from the owner's data, so it copies the owner, not the aspect object.
    return InternalMethods.asBeanInternal(_owner).createNewBeanFromData(bundle, cloneOwnedArrays);
  }
  public Bean shallowCopy() {
    // The copy goes into the owner's bundle, with cloneOwnedArrays passed as true.
    return createNewBeanFromData(getBundle(), true);
  }

  protected Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo propertyInfo)
  {
    // Protected, so only subclasses read associative array values through the owner.
    return InternalMethods.asBeanInternal(_owner).getAssociativeArrayValue(propertyInfo);
  }
}
