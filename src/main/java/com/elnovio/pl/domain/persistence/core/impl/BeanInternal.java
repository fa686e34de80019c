/*
 * Declares the internal bean contract on top of BundleProvider, Comparable<Bean> and BeanMethods,
 * so every implementation must also supply compareTo(Bean). It groups raw and code-generated field
 * access, array element changes, localized values by ILocale, the backing EntityRow and
 * MinimalEntityRow, change versions, bean events, bundle attachment, and persistence marks such as
 * restored and not-persisting.
 */
package com.elnovio.pl.domain.persistence.core.impl;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.persistence.core.BeanMethods;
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
import gw.pl.persistence.core.BundleProvider;
import gw.pl.persistence.core.Key;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface BeanInternal extends BundleProvider, Comparable<Bean>, BeanMethods {

  Object getRawFieldValue(IEntityPropertyInfo property);

  /**
   * Both array methods report a boolean outcome, and removal is overloaded to take either the
   * target bean or just its Key.
   */
  boolean addArrayElement(IArrayPropertyInfo arrayProperty, Bean target);

  boolean removeArrayElement(IArrayPropertyInfo arrayProperty, Bean target);

  boolean removeArrayElement(IArrayPropertyInfo arrayProperty, Key targetId);

  boolean isBeanChanged();

  Set<? extends IEntityPropertyInfo> getChangedFieldsForRow();

  boolean hasDisplayName();

  boolean canPersistToDatabase();

  /**
   * "Spawns" a new bean of the same type as this bean but using the provided Bundle for its row data.
   *
   * @param bundleWithReadOnlyData the Bundle whose data should be used to initialize the contents of the bean.
   * @return the newly created bean based on the specified data
   */
  Bean createNewBeanFromData(Bundle bundleWithReadOnlyData, boolean isBeanForCreateBeingMerged);

  /**
   * This codegen accessor pair is keyed by IEntityPropertyInfo, while the localized pair further
   * down is keyed by IAssociativeArrayPropertyInfo instead.
   */
  void setFieldValueForCodegen(IEntityPropertyInfo propertyInfo, Object fieldValue);

  Object getFieldValueForCodegen(IEntityPropertyInfo prop);

  Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo map);

  void markAsNotPersisting();

  boolean isLazyLoaded();

  void rollbackVersion();

  /**
   * The change version is a primitive int, read alongside the pushVersion, commitVersion,
   * rollbackVersion and commitAllVersionsAndPushNewVersion methods declared in this interface.
   */
  int getChangeVersion();

  /**
   * Gives two views of the backing row: a MinimalEntityRow here and a full EntityRow next, which
   * is the type that setDataObject and refreshDataObject also take.
   */
  MinimalEntityRow getMinimalDataObject();

  EntityRow getDataObject();

  void copyInstanceVariables(Bean sourceBean);

  boolean isEmptyArray(IArrayPropertyInfo arrayProp);

  void handleChange(ChangeType type, boolean temporary, IEntityPropertyInfo fieldInfo, Object newValue);

  void setBundle(Bundle bundle);

  boolean isRestored();

  void checkForeignKeyType(ILinkPropertyInfo prop, Key fkeyValue);

  void doInitNew();

  void setAssociativeLinkValue(IAssociativeArrayPropertyInfo map, Object key);

  Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo propertyInfo);

  void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo propertyInfo, Object value);

  void addEventInternal(BeanEvent event);

  /**
   * Events can be added as a BeanEvent or by name. getEventsInternal returns them as an array,
   * while getBeanEvents returns a BeanEvents holder.
   */
  void addEventInternal(String eventName);

  BeanEvent[] getEventsInternal();

  boolean isAnyLocalFieldChanged();

  void commitFieldToAllVersions(IEntityPropertyInfo effectiveDateProperty);

  void rekey(ILinkPropertyInfo pi, Key id);

  KeyableBean beforeReturn();

  boolean visibleToRules();

  List<KeyableBean> beforeRules();

  void commitAllVersionsAndPushNewVersion();

  void pushVersion();

  void afterBundleWritten();

  boolean isBeanForUpdate();

  void rollbackCleanup();

  void refreshDataObject(EntityRow row);

  void setDataObject(EntityRow row);

  Bean getOriginalVersion(Bundle workingBundle);

  boolean hasEvents();

  void clearEvents();

  void copyRowOnWrite();

  /**
   * Overloaded below with a shorter form that drops the isLoading flag and keeps isVirtualLoad.
   */
  void setFieldValue(IEntityPropertyInfo propertyInfo, Object newValue, boolean isLoading, boolean isVirtualLoad);

  void markAsRestored();

  BeanEvents getBeanEvents();

  boolean isMarkedAsNonPersisting();

  void setFieldValue(IEntityPropertyInfo propertyInfo, Object newValue, boolean isVirtualLoad);

  /**
   * The map pairs property infos with custom SOAP field values, while the matching after-hook
   * takes no arguments.
   */
  void doBeforeSOAPPopulate(Map<IPropertyInfo, Object> customsoapfields);

  void doAfterSOAPPopulate();

  void commitVersion();

  List<KeyableBean> loadArray(IArrayPropertyInfo propInfoForTarget);

  Bean newLHSPathBeanInstance(IEntityType entityType);

  Object getLocalizedFieldValueForCodeGen(IAssociativeArrayPropertyInfo propertyInfo);

  void setLocalizedFieldValueForCodeGen(IAssociativeArrayPropertyInfo propertyInfo, Object value);

  /**
   * An overload of getOriginalVersion that adds an extra boolean flag.
   */
  Bean getOriginalVersion(Bundle workingBundle, boolean forUnknownLibraryBeanCompatibilityPlusOne);

}
