/*
 * Forwards each BeanInternal method it declares to a delegate object. Each call asks the manager
 * returned by __getDelegateManager() for the implementation stored under BeanInternal's fully
 * qualified class name, casts it to BeanInternal, passes the arguments through unchanged and
 * returns the delegate's result as is. No field or cache is kept, so the lookup repeats on each
 * call. A sequence such as setDataObject followed by getDataObject therefore reaches whatever
 * implementation the manager holds at each moment. A registered object that is not a BeanInternal
 * makes the cast throw ClassCastException, and a null manager gives a NullPointerException.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.proxy.BeanEvents;
import com.elnovio.pl.system.entity.proxy.ChangeType;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.entity.proxy.MinimalEntityRow;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.i18n.ILocale;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BeanInternalBase extends BeanMethodsBase implements BeanInternal {
  
  @Override
  public boolean addArrayElement(final IArrayPropertyInfo arrayProperty, final Bean element) {
    // The lookup key is BeanInternal.class.getName(), the interface's binary name, so the
    // implementation must be registered under exactly that string. The delegate's boolean is
    // returned unchanged.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).addArrayElement(arrayProperty,element);
  }
  
  /**
   * String overload. Java picks it over the BeanEvent overload below from the argument's static
   * type at the call site.
   */
  @Override
  public void addEventInternal(final String eventName) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).addEventInternal(eventName);
  }
  
  /**
   * BeanEvent overload, forwarded to the delegate's matching BeanEvent method rather than to the
   * String one.
   */
  @Override
  public void addEventInternal(final BeanEvent event) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).addEventInternal(event);
  }
  
  @Override
  public void afterBundleWritten() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).afterBundleWritten();
  }
  
  /**
   * No null check is made on the delegate's KeyableBean, so the caller receives exactly what the
   * delegate returns.
   */
  @Override
  public KeyableBean beforeReturn() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).beforeReturn();
  }
  
  @Override
  public List<KeyableBean> beforeRules() {
    // Returns the delegate's list reference itself; this wrapper adds no copy of its own.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).beforeRules();
  }
  
  @Override
  public boolean canPersistToDatabase() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).canPersistToDatabase();
  }
  
  @Override
  public void checkForeignKeyType(final ILinkPropertyInfo linkProperty, final Key key) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).checkForeignKeyType(linkProperty,key);
  }
  
  @Override
  public void clearEvents() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).clearEvents();
  }
  
  /**
   * Each commit, push and rollback call here is a single forward. Any order these calls must
   * follow is kept by the caller and the delegate, since this class adds no checks between them.
   */
  @Override
  public void commitAllVersionsAndPushNewVersion() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).commitAllVersionsAndPushNewVersion();
  }
  
  @Override
  public void commitFieldToAllVersions(final IEntityPropertyInfo property) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).commitFieldToAllVersions(property);
  }
  
  @Override
  public void commitVersion() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).commitVersion();
  }
  
  /**
   * The source bean is passed to the delegate, and which fields get copied is not decided here.
   */
  @Override
  public void copyInstanceVariables(final Bean source) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).copyInstanceVariables(source);
  }
  
  @Override
  public void copyRowOnWrite() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).copyRowOnWrite();
  }
  
  @Override
  public Bean createNewBeanFromData(final Bundle bundle, final boolean flag) {
    // Both arguments go through untouched; what flag selects is decided by the delegate alone.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).createNewBeanFromData(bundle,flag);
  }
  
  @Override
  public void doAfterSOAPPopulate() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).doAfterSOAPPopulate();
  }
  
  /**
   * The map reference is handed over as is, so if the delegate changes the map, the caller sees
   * those changes.
   */
  @Override
  public void doBeforeSOAPPopulate(final Map<IPropertyInfo, Object> values) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).doBeforeSOAPPopulate(values);
  }
  
  @Override
  public void doInitNew() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).doInitNew();
  }
  
  @Override
  public Object getAssociativeArrayValue(final IAssociativeArrayPropertyInfo property) {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getAssociativeArrayValue(property);
  }
  
  @Override
  public BeanEvents getBeanEvents() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getBeanEvents();
  }
  
  @Override
  public int getChangeVersion() {
    // Nothing is cached here, so two calls return different numbers whenever the delegate's answer
    // changes between them.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getChangeVersion();
  }
  
  @Override
  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getChangedFieldsForRow();
  }
  
  @Override
  public EntityRow getDataObject() {
    // Each call reads the row from the delegate again; nothing is held here between calls.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getDataObject();
  }
  
  @Override
  public BeanEvent[] getEventsInternal() {
    // The array the delegate returns is passed back without copying.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getEventsInternal();
  }
  
  @Override
  public Object getFieldValueForCodegen(final IEntityPropertyInfo property) {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getFieldValueForCodegen(property);
  }
  
  @Override
  public Object getLocalizedFieldValue(final ILocale locale, final IEntityPropertyInfo property) {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getLocalizedFieldValue(locale,property);
  }
  
  @Override
  public Object getLocalizedFieldValueForCodeGen(final IAssociativeArrayPropertyInfo property) {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getLocalizedFieldValueForCodeGen(property);
  }
  
  @Override
  public MinimalEntityRow getMinimalDataObject() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getMinimalDataObject();
  }
  
  @Override
  public Bean getOriginalVersion(final Bundle bundle) {
    // One-argument overload. The two-argument form at the end of the class also forwards
    // copyOwnedArrays to the delegate.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getOriginalVersion(bundle);
  }
  
  @Override
  public Object getRawFieldValue(final IEntityPropertyInfo property) {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getRawFieldValue(property);
  }
  
  @Override
  public void handleChange(final ChangeType changeType, final boolean flag, final IEntityPropertyInfo property, final Object value) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).handleChange(changeType,flag,property,value);
  }
  
  @Override
  public boolean hasDisplayName() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).hasDisplayName();
  }
  
  @Override
  public boolean hasEvents() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).hasEvents();
  }
  
  @Override
  public boolean isAnyLocalFieldChanged() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isAnyLocalFieldChanged();
  }
  
  @Override
  public boolean isBeanChanged() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isBeanChanged();
  }
  
  @Override
  public boolean isBeanForUpdate() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isBeanForUpdate();
  }
  
  @Override
  public boolean isEmptyArray(final IArrayPropertyInfo arrayProperty) {
    // The array property goes to the delegate unchanged; this class has no emptiness logic of its
    // own.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isEmptyArray(arrayProperty);
  }
  
  @Override
  public boolean isLazyLoaded() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isLazyLoaded();
  }
  
  @Override
  public boolean isMarkedAsNonPersisting() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isMarkedAsNonPersisting();
  }
  
  @Override
  public boolean isRestored() {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).isRestored();
  }
  
  @Override
  public List<KeyableBean> loadArray(final IArrayPropertyInfo arrayProperty) {
    // The list is whatever the delegate builds for this array property, returned without wrapping.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).loadArray(arrayProperty);
  }
  
  @Override
  public void markAsNotPersisting() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).markAsNotPersisting();
  }
  
  @Override
  public void markAsRestored() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).markAsRestored();
  }
  
  @Override
  public Bean newLHSPathBeanInstance(final IEntityType entityType) {
    // The entity type is forwarded unchanged, and the new bean instance comes only from the
    // delegate.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).newLHSPathBeanInstance(entityType);
  }
  
  @Override
  public void pushVersion() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).pushVersion();
  }
  
  /**
   * Forwards the row to the delegate's refreshDataObject. That method is separate from
   * setDataObject below, even though both take an EntityRow.
   */
  @Override
  public void refreshDataObject(final EntityRow row) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).refreshDataObject(row);
  }
  
  @Override
  public void rekey(final ILinkPropertyInfo linkProperty, final Key key) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).rekey(linkProperty,key);
  }
  
  @Override
  public boolean removeArrayElement(final IArrayPropertyInfo arrayProperty, final Key key) {
    // Removal by Key. The overload below removes by Bean, and the compiler chooses between them
    // from the static type of the second argument.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).removeArrayElement(arrayProperty,key);
  }
  
  @Override
  public boolean removeArrayElement(final IArrayPropertyInfo arrayProperty, final Bean element) {
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).removeArrayElement(arrayProperty,element);
  }
  
  @Override
  public void rollbackCleanup() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).rollbackCleanup();
  }
  
  @Override
  public void rollbackVersion() {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).rollbackVersion();
  }
  
  /**
   * The value is forwarded without any type check in this class.
   */
  @Override
  public void setAssociativeLinkValue(final IAssociativeArrayPropertyInfo property, final Object value) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setAssociativeLinkValue(property,value);
  }
  
  @Override
  public void setBundle(final Bundle bundle) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setBundle(bundle);
  }
  
  @Override
  public void setDataObject(final EntityRow row) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setDataObject(row);
  }
  
  /**
   * Three-argument form. The four-argument overload below also forwards secondFlag, and each one
   * lands on the delegate's overload with the same parameters.
   */
  @Override
  public void setFieldValue(final IEntityPropertyInfo property, final Object value, final boolean flag) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setFieldValue(property,value,flag);
  }
  
  @Override
  public void setFieldValue(final IEntityPropertyInfo property, final Object value, final boolean flag, final boolean secondFlag) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setFieldValue(property,value,flag,secondFlag);
  }
  
  @Override
  public void setFieldValueForCodegen(final IEntityPropertyInfo property, final Object value) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setFieldValueForCodegen(property,value);
  }
  
  /**
   * Locale, property and value reach the delegate in that order.
   */
  @Override
  public void setLocalizedFieldValue(final ILocale locale, final IEntityPropertyInfo property, final Object value) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setLocalizedFieldValue(locale,property,value);
  }
  
  @Override
  public void setLocalizedFieldValueForCodeGen(final IAssociativeArrayPropertyInfo property, final Object value) {
    ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).setLocalizedFieldValueForCodeGen(property,value);
  }
  
  @Override
  public boolean visibleToRules() {
    // The delegate's boolean is returned unchanged.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).visibleToRules();
  }
  
  @Override
  public Bean getOriginalVersion(final Bundle bundle, final boolean copyOwnedArrays) {
    // Overload taking copyOwnedArrays, forwarded together with bundle to the delegate's
    // two-argument getOriginalVersion.
    return ((BeanInternal) __getDelegateManager().getImplementation(BeanInternal.class.getName())).getOriginalVersion(bundle,copyOwnedArrays);
  }
}
