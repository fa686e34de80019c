/*
 * Adapts an owning BeanProxy to the Bean interface so an aspect object can stand in for its owner.
 * Nearly every method forwards the call, with the same arguments, to the single owner fixed at
 * construction. No other state lives here, so reads, writes, change tracking, bundle access and
 * display names all reflect the owner's current data. Subclasses supply identity through
 * getIntrinsicType, which returns null here, and may override the field accessors that the codegen
 * entry points route through.
 */
package com.elnovio.pl.system.entity.aspect;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.transaction.Bundle;

import java.util.Set;

public abstract class AspectBase implements Bean {
  /**
   * Set once by the constructor and never reassigned; every delegating method dereferences it, so
   * constructing with a null owner makes those calls throw NullPointerException.
   */
  private BeanProxy _owner;

  protected AspectBase(BeanProxy owner) {
    _owner = owner;
  }

  public Bean getOwner() {
    return _owner;
  }

  /**
   * Casts whatever getIntrinsicType returns; with the null returned here and no override, the
   * result is null.
   */
  public IEntityType getEntityIntrinsicType() {
    return ((IEntityType) getIntrinsicType());
  }

  /**
   * Goes through this object's getFieldValue rather than the owner directly, so a subclass
   * override of getFieldValue also governs generated accessors.
   */
  public Object getFieldValueForCodegen(IEntityPropertyInfo info) {
    return getFieldValue(info);
  }

  /**
   * Same routing as the getter: a subclass override of setFieldValue also applies to generated
   * setters.
   */
  public void setFieldValueForCodegen(IEntityPropertyInfo property, Object value) {
    setFieldValue(property, value);
  }

  public Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property) {
    // Localized values are read from the owner with the property passed unchanged.
    return _owner.getLocalizedFieldValue(locale, property);
  }

  public void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property, Object value) {
    _owner.setLocalizedFieldValue(locale, property, value);
  }

  public Object getFieldValue(IEntityPropertyInfo field) {
    return _owner.getFieldValue(field);
  }

  public Object getFieldValue(IEntityPropertyInfo field, boolean returnBeanForFK) {
    return _owner.getFieldValue(field, returnBeanForFK);
  }

  public void setFieldValue(IEntityPropertyInfo field, Object value) {
    _owner.setFieldValue(field, value);
  }

  public Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty) {
    return _owner.getAssociativeArrayValue(associativeArrayProperty);
  }

  public void setAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty, Object value) {
    _owner.setAssociativeArrayValue(associativeArrayProperty, value);
  }

  public boolean canPersistToDatabase() {
    return _owner.canPersistToDatabase();
  }

  public boolean addArrayElement(IArrayPropertyInfo field, Bean element) {
    return _owner.addArrayElement(field, element);
  }

  public boolean removeArrayElement(IArrayPropertyInfo field, Bean element) {
    return _owner.removeArrayElement(field, element);
  }

  public boolean isBeanChanged() {
    return _owner.isBeanChanged();
  }

  public boolean isAnyFieldChanged() {
    return _owner.isAnyFieldChanged();
  }

  public boolean isFieldChanged(IEntityPropertyInfo field) {
    return _owner.isFieldChanged(field);
  }

  public boolean isFieldChanged(String field) {
    return _owner.isFieldChanged(field);
  }

  public boolean isArrayElementChanged(IArrayPropertyInfo array) {
    return _owner.isArrayElementChanged(array);
  }

  public boolean isArrayElementChanged(String array) {
    return _owner.isArrayElementChanged(array);
  }

  public Bean[] getChangedArrayElements(IArrayPropertyInfo arrayProp) {
    return _owner.getChangedArrayElements(arrayProp);
  }

  public Bean[] getChangedArrayElements(String array) {
    return _owner.getChangedArrayElements(array);
  }

  public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo arrayProp) {
    return _owner.isArrayElementAddedOrRemoved(arrayProp);
  }

  public boolean isArrayElementAddedOrRemoved(String array) {
    return _owner.isArrayElementAddedOrRemoved(array);
  }

  public Bean[] getRemovedArrayElements(IArrayPropertyInfo array) {
    return _owner.getRemovedArrayElements(array);
  }

  public Bean[] getRemovedArrayElements(String array) {
    return _owner.getRemovedArrayElements(array);
  }

  public Bean[] getAddedArrayElements(IArrayPropertyInfo array) {
    return _owner.getAddedArrayElements(array);
  }

  public Bean[] getAddedArrayElements(String array) {
    return _owner.getAddedArrayElements(array);
  }

  public Object getOriginalValue(IEntityPropertyInfo field) {
    return _owner.getOriginalValue(field);
  }

  public Object getOriginalValue(String field) {
    return _owner.getOriginalValue(field);
  }

  public Bean getOriginalVersion() {
    return _owner.getOriginalVersion();
  }

  public Set getChangedFieldsIncludingOwnedArrays() {
    return _owner.getChangedFieldsIncludingOwnedArrays();
  }

  /**
   * Change sets come from the owner, so an aspect reports exactly the owner's modified fields.
   */
  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow() {
    return _owner.getChangedFieldsForRow();
  }

  public Set getChangedFieldsAsStrings() {
    return _owner.getChangedFieldsAsStrings();
  }

  public EntityBundle getBundle() {
    return _owner.getBundle();
  }

  /**
   * Reaches the safe bundle through the owner's EntityBundle instead of asking the owner for it
   * directly.
   */
  public Bundle getSafeBundle() {
    return _owner.getBundle().getSafeBundle();
  }

  public String getDisplayName() {
    return _owner.getDisplayName();
  }

  public String getDisplayName(String displayType) {
    return _owner.getDisplayName(displayType);
  }

  public boolean hasDisplayName() {
    return _owner.hasDisplayName();
  }

  /**
   * Orders this aspect exactly as its owner would order itself against o.
   */
  public int compareTo(Bean o) {
    return _owner.compareTo(o);
  }

  /**
   * Returns null here; a subclass overriding this also changes what getEntityIntrinsicType yields.
   */
  public IType getIntrinsicType() {
    return null;
  }

  public Object getFieldValue(String field) {
    return _owner.getFieldValue(field);
  }

  public void setFieldValue(String field, Object value) {
    _owner.setFieldValue(field, value);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean) {
    _owner.setFieldValue(property, value, setFKBean);
  }

  public Bean createNewBeanFromData(EntityBundle bundle, boolean cloneOwnedArrays) {
    // The new bean is built from the owner's data, not from anything held by the aspect.
    return _owner.createNewBeanFromData(bundle, cloneOwnedArrays);
  }

  public Bean shallowCopy() {
    // Copies into the owner's current bundle and passes true, so owned arrays are cloned as well;
    // both calls reach the owner unless a subclass overrides them.
    return createNewBeanFromData(getBundle(), true);
  }

  /**
   * The scriptability annotation hides this from script callers; the owner resolves the delegate.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getDelegateImplForGosuIFace(IType ifaceType) {
    return _owner.getDelegateImplForGosuIFace(ifaceType);
  }

  public void mergeForeignKeyBean(ILinkPropertyInfo linkProp, KeyableBean mergedBean) {
    // Merging a foreign-key bean is done on the owner, so the link property must belong to the
    // owner's type.
    _owner.mergeForeignKeyBean(linkProp, mergedBean);
  }
}
