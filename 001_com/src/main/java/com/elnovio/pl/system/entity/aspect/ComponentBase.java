/*
 * Presents a component embedded in an owning BeanProxy as a Bean of its own. Field reads, writes,
 * change checks and original values are forwarded to the owner after renaming the field with the
 * component reference's prefix, so the component's data lives in the owner's prefixed properties.
 * Bundle, persistence and script-delegation calls pass straight through. Array, whole-bean change,
 * copy and associative-array operations throw UnsupportedOperationException. Display names and
 * ordering are computed for the component itself, not taken from the owner.
 */
package com.elnovio.pl.system.entity.aspect;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoader;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.proxy.BeanComparator;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.transaction.Bundle;

import java.util.Set;

public abstract class ComponentBase implements Bean {
  private BeanProxy _owner;
  private IComponentRefPropertyInfo _ref;
  /**
   * Prepended to every component field name; normalised to an empty string when the reference has
   * none, so a lookup never builds a name starting with "null".
   */
  private String _prefix;

  protected ComponentBase(BeanProxy owner, IComponentRefPropertyInfo ref) {
    _owner = owner;
    _ref = ref;
    _prefix = (_ref.getPrefix() == null) ? "" : _ref.getPrefix();
  }

  public Bean getOwner() {
    return _owner;
  }

  public IComponentRefPropertyInfo getRef() {
    return _ref;
  }

  // Component fields are stored on the owner under the component's prefix.
  protected IEntityPropertyInfo getFieldOnParent(String fieldName) {
    // For a prefix of "addr_" and fieldName "City", this looks up the owner type's property
    // "addr_City"; with an empty prefix the names match one to one.
    return ((IEntityPropertyInfo) _owner.getIntrinsicType().getTypeInfo().getProperty(_prefix + fieldName));
  }

  protected IEntityPropertyInfo getFieldOnParent(IEntityPropertyInfo localProperty) {
    // Same mapping keyed by the local property's name, translating a property described on the
    // component type to its counterpart on the owner.
    return ((IEntityPropertyInfo) _owner.getIntrinsicType().getTypeInfo().getProperty(_prefix + localProperty.getName()));
  }

  public IEntityType getEntityIntrinsicType() {
    // Casts whatever getIntrinsicType reports; display-name lookups below use this type.
    return ((IEntityType) getIntrinsicType());
  }

  public Object getFieldValueForCodegen(IEntityPropertyInfo info) {
    // Routes through getFieldValue so generated accessors get the same prefix translation.
    return getFieldValue(info);
  }

  public void setFieldValueForCodegen(IEntityPropertyInfo property, Object value) {
    setFieldValue(property, value);
  }

  public Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property) {
    // The property is passed to the owner as given, without the prefix translation that the plain
    // field accessors apply.
    return _owner.getLocalizedFieldValue(locale, property);
  }

  public void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property, Object value) {
    _owner.setLocalizedFieldValue(locale, property, value);
  }

  public Object getFieldValue(IEntityPropertyInfo field) {
    // Translates the component property to the owner's prefixed property before reading.
    return _owner.getFieldValue(getFieldOnParent(field));
  }

  public Object getFieldValue(IEntityPropertyInfo field, boolean returnBeanForFK) {
    return _owner.getFieldValue(getFieldOnParent(field), returnBeanForFK);
  }

  public void setFieldValue(IEntityPropertyInfo field, Object value) {
    _owner.setFieldValue(getFieldOnParent(field), value);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean) {
    _owner.setFieldValue(getFieldOnParent(property), value, setFKBean);
  }

  public boolean canPersistToDatabase() {
    return _owner.canPersistToDatabase();
  }

  public boolean addArrayElement(IArrayPropertyInfo field, Bean element) {
    // Array edits are refused rather than forwarded to the owner; the array queries below behave
    // the same way.
    throw new UnsupportedOperationException();
  }

  public boolean removeArrayElement(IArrayPropertyInfo field, Bean element) {
    throw new UnsupportedOperationException();
  }

  public boolean isBeanChanged() {
    // Whole-bean change state is not exposed for a component; only per-field checks, mapped to the
    // owner's prefixed fields, are supported.
    throw new UnsupportedOperationException();
  }

  public boolean isAnyFieldChanged() {
    throw new UnsupportedOperationException();
  }

  public boolean isFieldChanged(IEntityPropertyInfo field) {
    return _owner.isFieldChanged(getFieldOnParent(field));
  }

  public boolean isFieldChanged(String field) {
    // A string name is prefixed the same way: "City" becomes the prefix followed by "City" on the
    // owner.
    return _owner.isFieldChanged(getFieldOnParent(field));
  }

  public boolean isArrayElementChanged(IArrayPropertyInfo array) {
    throw new UnsupportedOperationException();
  }

  public boolean isArrayElementChanged(String array) {
    throw new UnsupportedOperationException();
  }

  public Bean[] getChangedArrayElements(IArrayPropertyInfo arrayProp) {
    throw new UnsupportedOperationException();
  }

  public Bean[] getChangedArrayElements(String array) {
    throw new UnsupportedOperationException();
  }

  public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo arrayProp) {
    throw new UnsupportedOperationException();
  }

  public boolean isArrayElementAddedOrRemoved(String array) {
    throw new UnsupportedOperationException();
  }

  public Bean[] getRemovedArrayElements(IArrayPropertyInfo array) {
    throw new UnsupportedOperationException();
  }

  public Bean[] getRemovedArrayElements(String array) {
    throw new UnsupportedOperationException();
  }

  public Bean[] getAddedArrayElements(IArrayPropertyInfo array) {
    throw new UnsupportedOperationException();
  }

  public Bean[] getAddedArrayElements(String array) {
    throw new UnsupportedOperationException();
  }

  public Object getOriginalValue(IEntityPropertyInfo field) {
    // Original values come from the owner's prefixed field, so they follow the owner's change
    // tracking.
    return _owner.getOriginalValue(getFieldOnParent(field));
  }

  public Object getOriginalValue(String field) {
    return _owner.getOriginalValue(getFieldOnParent(field));
  }

  public Bean getOriginalVersion() {
    throw new UnsupportedOperationException();
  }

  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow() {
    throw new UnsupportedOperationException();
  }

  public Set getChangedFieldsAsStrings() {
    throw new UnsupportedOperationException();
  }

  public Set getChangedFieldsIncludingOwnedArrays() {
    throw new UnsupportedOperationException();
  }

  public EntityBundle getBundle() {
    return _owner.getBundle();
  }

  public Bundle getSafeBundle() {
    // Asks the owner directly for its safe bundle.
    return _owner.getSafeBundle();
  }

  public String getDisplayName() {
    // Uses a null display type by delegating to the two-argument form.
    return getDisplayName(null);
  }

  public String getDisplayName(String displayType) {
    // When the loader is null, or it has no entry for this type, the method returns null instead
    // of a name.
    DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
    Entity entityType = (displayNamesLoader == null) ? null : displayNamesLoader.getDisplayNames().getEntity(getEntityIntrinsicType());
    // Passes this component, not the owner, as the bean to be named.
    return (entityType == null) ? null : entityType.getDisplayNameFromBean(this, displayType);
  }

  public boolean hasDisplayName() {
    // True when display-name metadata exists for this component's intrinsic type.
    return (PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(getIntrinsicType()) != null);
  }

  public int compareTo(Bean o) {
    // Ordering is decided by the shared comparator, with this component as the left operand,
    // rather than by the owner's compareTo.
    return BeanComparator.INSTANCE.compare(this, o);
  }

  public Object getFieldValue(String field) {
    return _owner.getFieldValue(getFieldOnParent(field));
  }

  public void setFieldValue(String field, Object value) {
    _owner.setFieldValue(getFieldOnParent(field), value);
  }

  public Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty) {
    // Associative arrays and copying are refused, like the array operations.
    throw new UnsupportedOperationException();
  }

  public void setAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty, Object value) {
    throw new UnsupportedOperationException();
  }

  public Bean createNewBeanFromData(EntityBundle bundle, boolean cloneOwnedArrays) {
    throw new UnsupportedOperationException();
  }

  public Bean shallowCopy() {
    throw new UnsupportedOperationException();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getDelegateImplForGosuIFace(IType ifaceType) {
    return _owner.getDelegateImplForGosuIFace(ifaceType);
  }
}
