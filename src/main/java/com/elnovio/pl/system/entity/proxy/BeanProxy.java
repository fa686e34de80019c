/*
 * Backs each entity bean with a proxy that holds its EntityRow, its bundle, its pending bean
 * events and two flags (non-persisting and restored), and implements field reads and writes by
 * dispatching on the kind of property: link, monetary amount, array or plain column. Static
 * factories build a bean around a row, using a registered mock class first and otherwise the bean
 * class factory, fill required fields, and attach the bean to a bundle, with create permission
 * checked around the attach. Every write checks that the bundle is writeable, copies an immutable
 * row before changing it, and reports the change through the handleChange hook. Version push,
 * commit and rollback go to the row and, for push and rollback, also to the events. Array
 * operations throw in this base class, and the clone and original-version methods build new beans
 * from copied rows, optionally copying owned arrays recursively.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.elnovio.commons.entity.Loadable;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type2.IArrayAssociationPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IDelegateTypeInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.persistence.callback.SOAPPopulateCallback;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.persistence.code.EntityInternalAccess;
import com.elnovio.pl.system.bundle.BundleChanges;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.PreInitCallback;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoader;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;

import entity.KeyableBean;
import entity.Validatable;

import gw.api.database.preload.ArrayLoader;
import gw.api.locale.DisplayKey;
import gw.api.util.CurrencyUtil;
import gw.api.util.LocaleUtil;
import gw.api.util.TypeUtil;
import gw.config.CommonServices;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.impl.CurrencyAmountPersistenceHandler;
import gw.entity.EntityName;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.i18n.ILocale;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.Throw;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

import typekey.Currency;
import typekey.LanguageType;

/**
 * Carries the per-bean state that a bean delegates to. The proxy itself uses identity equality,
 * while beans compare through beanEquals, which compares their rows.
 */
@SuppressWarnings({"StringEquality"})
public class BeanProxy implements BeanInternal {
  /**
   * Used by the Gosu testing framework to map entity classes to entity prototypes.
   */
  static final BiMap<IEntityType, Class<?>> BEAN_MOCK_REGISTRY = HashBiMap.create();

  // The bean served by this proxy; fixed at construction. Callbacks, permission checks and the
  // KeyableBean, Validatable and Sourceable type tests all go through it.
  private final Bean _owner;
  // The current row. setDataObject, refreshDataObject and copyRowOnWrite replace it, and
  // getDataObject and getMinimalDataObject both return this same object.
  private EntityRow _row;
  // Transient, so it is not kept through serialization. While it is null, every accessor that
  // calls checkIsInBundle throws.
  private transient Bundle _bundle;

  // The row and bundle stay null until setDataObject and setBundle are called, which the static
  // factories do through initNewBeanInstance.
  public BeanProxy(Bean owner) {
    _owner = owner;
  }

  // For a runtime Proxy class the annotation is still read from the proxy class itself, and only
  // its first interface is examined for the fallback. For example, a proxy implementing
  // entity.Claim with no annotation resolves to "Claim", while an unannotated class outside the
  // entity package throws IllegalArgumentException.
  public static String getEntityName(Class<?> entityClass) {
    EntityName entityName = entityClass.getAnnotation(EntityName.class);
    // An entity with no generated class is its entity.* interface, or a run-time proxy of it.
    Class<?> entity = java.lang.reflect.Proxy.isProxyClass(entityClass) ? entityClass.getInterfaces()[0] : entityClass;
    // The simple-name fallback applies only when there is no annotation and the class, or the
    // proxied interface, is an interface in the package named "entity".
    if (entityName == null && entity.isInterface() && "entity".equals(entity.getPackageName()))
      return entity.getSimpleName();
    if (entityName == null)
      throw new IllegalArgumentException(String.format("%s does not appear to be an entity class", entityClass));
    return entityName.value();
  }

  protected Bean getOwner() {
    return _owner;
  }

  /**
   * Interface method to clear entity mocks registry.
   */
  public static void clearBeanMocks() {
    // Once the registry is cleared, newBeanInstance builds every type through the bean class
    // factory again.
    BEAN_MOCK_REGISTRY.clear();
  }

  /**
   * Interface method to init new bean instance and inject entity row to bean proxy.
   * Normally this is used when bean is going to be added to bundle
   * NOTICE: this is also used to externally change entity row value - use with caution.
   *
   * @param emptyBean    - uninitialized EntityBean instance
   * @param bundle       - bundle in which new instance will belong to
   * @param requiredValues - values of required properties in the order in which they're defined specially in the DataModel
   * @throws RuntimeException
   * @throws IllegalStateException
   */
  public static void initNewBeanInstance(Bean emptyBean, Bundle bundle, List<?> requiredValues) {
    // Order matters here: the type comes from the bean's class name, a writable row is created,
    // and the required fields are filled, which throws on a count or type mismatch before any
    // permission check. Create permission is then checked and the row and bundle are attached,
    // with the permission context cleared in the finally block.
    final IEntityType type = getEntityTypeOfEmptyBean(emptyBean);
    final EntityRow row = EntityRow.newInstanceForWrite(type);
    populateRequiredFields(row, requiredValues);
    PermCheck.setAndCheckCreate(type);
    try {
      initNewBeanInstance(emptyBean, bundle, row);
    } finally {
      PermCheck.clear();
    }
    // doInitNew runs after the bundle is attached and outside the permission scope, so the
    // pre-init callback and the initNew hook see a bean that is already in its bundle.
    InternalMethods.asBeanInternal(emptyBean).doInitNew();
  }

  protected static IEntityType getEntityTypeOfEmptyBean(Bean emptyBean) {
    // Resolves the name through getEntityName on the concrete class, so the bean's class must
    // carry EntityName or be an entity interface or a proxy of one.
    return MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(getEntityName(emptyBean.getClass()));
  }

  // Does the same as the import path and then also runs doInitNew, which fires the pre-init
  // callback and the initNew hook; imported beans skip both.
  public static Bean newBeanInstanceForInsert(IEntityType type, Bundle bundle, List<?> requiredValues) {
    Bean bean = newBeanInstanceForImport(type, bundle, requiredValues);
    InternalMethods.asBeanInternal(bean).doInitNew();
    return bean;
  }

  // Fills required fields before the permission check and clears the permission context even when
  // newBeanInstance throws.
  public static Bean newBeanInstanceForImport(IEntityType type, Bundle bundle, List<?> requiredValues) {
    EntityRow row = EntityRow.newInstanceForWrite(type);
    populateRequiredFields(row, requiredValues);
    PermCheck.setAndCheckCreate(type);
    try {
      return newBeanInstance(row, bundle);
    } finally {
      PermCheck.clear();
    }
  }

  // Uses the shared read-only bundle, so any setter on the result fails in
  // checkIsInWriteableBundle.
  public static Bean newBeanInstanceForRead(EntityRow row) {
    return newBeanInstance(row, ReadOnlyBundle.getSharedInstance());
  }

  // Wraps only the key in a LazyEntityRow; isLazyLoaded then returns true, and version calls leave
  // that row alone.
  public static Bean newLazyBeanInstance(Key id, Bundle bundle) {
    return newBeanInstance(new LazyEntityRow(id.getType(), id), bundle);
  }

  // Makes no create-permission check. markAsRestored suppresses validate-on-set and hides the bean
  // from visibleToRules until afterBundleWritten clears the flag.
  public static Bean newRestoredBeanInstance(IEntityType type, Bundle bundle, List<?> requiredValues) {
    EntityRow row = EntityRow.newInstanceForWrite(type);
    populateRequiredFields(row, requiredValues);
    final Bean bean = newBeanInstance(row, bundle);
    InternalMethods.asBeanInternal(bean).markAsRestored();
    return bean;
  }

  // Creates the bean through the bundle of this bean, so the new bean lives next to its parent.
  @Override
  public Bean newLHSPathBeanInstance(IEntityType type) {
    // LHS paths in fact use same bundle as it's "parent"
    return getBundle().newBeanInstance(type);
  }

  // The result has no bundle, so field accessors throw until a bundle is set.
  static Bean newBeanInstanceWithoutBundle(EntityRow row) {
    return newBeanInstance(row, null);
  }

  // A mock class registered for the row's exact type takes precedence and is built through its
  // no-argument constructor. Unchecked exceptions from that constructor are rethrown as they are,
  // and checked ones are wrapped in a RuntimeException.
  private static Bean newBeanInstance(EntityRow row, Bundle bundle) {
    Bean bean;
    IEntityTypeInternal rowType = row.getType();
    Class<?> mockClass = BEAN_MOCK_REGISTRY.get(rowType);
    if (mockClass != null) {
      try {
        bean = (Bean) mockClass.newInstance();
      } catch (Exception e) {
        Throwables.throwIfUnchecked(e);
        throw new RuntimeException(e);
      }
    } else {
      bean = PLDependencies.getBeanClassFactory().newEmptyInstance(row);
    }
    initNewBeanInstance(bean, bundle, row);
    return bean;
  }

  // The row is attached before the bundle. A keyable bean is attached by bundle.add; any other
  // bean only gets the bundle reference, without being registered. A null bundle leaves the bean
  // detached.
  private static void initNewBeanInstance(Bean emptyBean, Bundle bundle, EntityRow row) {
    InternalMethods.asBeanInternal(emptyBean).setDataObject(row);
    if (bundle != null) {
      if (emptyBean instanceof KeyableBean) {
        bundle.add((KeyableBean) emptyBean);
      } else {
        // Must also assign the bundle afterwards for non-keyable beans
        InternalMethods.asBeanInternal(emptyBean).setBundle(bundle);
      }
    }
  }

  /**
   * Searches for the closest common type in the type hierarchy of compareType that that is assignable to thisType.
   *
   * @param thisType    never a super type of compareType
   * @param compareType may be a super type of thisType or a completely unrelated type
   * @return always a sub type of thisType, or null if no common type can be found
   */
  public static IEntityType getCommonType(IEntityType thisType, IEntityType compareType) {
    // Returns the first type in the chain compareType, its supertype, that supertype's supertype,
    // and so on, that passes the assignability check against thisType. The method returns null
    // once the chain runs out.
    for (IEntityType type = compareType; type != null; type = type.getSupertype_Entity()) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(type, thisType))
        return type;
    }
    return null;
  }

  // We must store event on proxy since firing them AFTER commit is necessary, but bean events can also fire
  // from setter calls, as well as commited state cannot be restored during rollback (to avoid problems like
  // rollback deleted objects)
  private BeanEvents _beanEvents = null;  // important to keep this "null" instead of "new BeanEvents()", to avoid creating empty lists
  // Read only by canPersistToDatabase. After markAsNotPersisting sets it, only
  // copyInstanceVariables can set it back to false.
  private boolean _nonPersisting = false;  // flag denoting whether the bean should never be persisted.
  // While set, validateValueWithDataType skips validate-on-set checks and visibleToRules returns
  // false; afterBundleWritten resets it.
  private boolean _restored = false;   // flag denoting whether the bean has been restore from a previous delete

  // Fires the pre-init callback on the owner's internal interface first, if it implements
  // PreInitCallback, and then the initNew hook that subclasses override.
  public final void doInitNew() {
    BeanInternal internalInterface = EntityInternalAccess.getInternalInterface(getOwner());
    if (internalInterface instanceof PreInitCallback) {
      ((PreInitCallback) internalInterface).onPreInit();
    }
    initNew();
  }

  // Empty hook for subclasses; doInitNew always calls it after the pre-init callback.
  protected void initNew() {
  }

  // Does nothing unless the owner's internal interface implements SOAPPopulateCallback.
  public final void doAfterSOAPPopulate() {
    BeanInternal internalInterface = EntityInternalAccess.getInternalInterface(getOwner());
    if (internalInterface instanceof SOAPPopulateCallback) {
      ((SOAPPopulateCallback) internalInterface).afterSOAPPopulate();
    }
  }

  // Passes the column map to the callback before population, so the callback can inspect or alter
  // it; without a SOAPPopulateCallback this call does nothing.
  public final void doBeforeSOAPPopulate(Map<IPropertyInfo, Object> columns) {
    BeanInternal internalInterface = EntityInternalAccess.getInternalInterface(getOwner());
    if (internalInterface instanceof SOAPPopulateCallback) {
      ((SOAPPopulateCallback) internalInterface).beforeSOAPPopulate(columns);
    }
  }


  // The type comes from the row, so the row must already be set before this is called.
  public IEntityTypeInternal getIntrinsicType() {
    return getMinimalDataObject().getType();
  }

  /**
   * @return The EntityRow for the current version.
   */
  public EntityRow getDataObject() {
    // Returns the same object as getMinimalDataObject, typed as the full row.
    return _row;
  }

  public MinimalEntityRow getMinimalDataObject() {
    return _row;
  }

  public void setDataObject(EntityRow row) {
    _row = row;
  }

  // True only while the row is a LazyEntityRow placeholder built by newLazyBeanInstance.
  public boolean isLazyLoaded() {
    return _row instanceof LazyEntityRow;
  }

  // Before swapping, the rows must have the same type, the same Id and no changes on either side.
  // The swap happens only if either row version is null or the new version is strictly greater.
  // With old version 3 and new version 3 the old row stays and nothing is cleared; with new
  // version 4 the events are emptied, any validation result is reset and the new row is installed.
  public void refreshDataObject(EntityRow row) {
    final EntityRow oldRow = _row;
    if (row.getType() != oldRow.getType()) {
      throw new IllegalArgumentException("Row type mismatch: " + row.getType().getRelativeName() + " != " + oldRow.getType().getRelativeName());
    }
    if (oldRow.isAnyFieldChanged()) {
      throw new IllegalArgumentException("Can't replace a row with changes");
    }
    if (row.isAnyFieldChanged()) {
      throw new IllegalArgumentException("Replacing row can't have changes");
    }
    if (!row.getId().equals(oldRow.getId())) {
      throw new IllegalArgumentException("Replacing row must have same Id");
    }
    if (row.getRowVersion() == null || oldRow.getRowVersion() == null || row.getRowVersion().intValue() > oldRow.getRowVersion().intValue()) {
      clearEvents();
      if (getOwner() instanceof Validatable) {
        InternalMethods.asValidatableInternal((Validatable) getOwner()).setValidationResult(null);
      }
      setDataObject(row);
    }
  }

  // May be null for beans built without a bundle.
  public Bundle getBundle() {
    return _bundle;
  }

  // The null-bundle test comes before asBundleInternal, so a detached bean returns false instead
  // of failing. All four conditions must hold.
  @Override
  public boolean canPersistToDatabase() {
    return getIntrinsicType().isPersistent() &&
            getBundle() != null &&
            InternalMethods.asBundleInternal(getBundle()).canPersist() &&
            !_nonPersisting;
  }

  // Setting the same bundle again does nothing. A keyable bean that is still stored in its current
  // bundle under its own id, as this exact instance, cannot move and must be removed first. If
  // that bundle holds no bean or a different instance under the id, the switch is allowed.
  // Non-keyable beans can always switch.
  public void setBundle(Bundle bundle) {
    if (_bundle != bundle) {
      if (_bundle != null && getOwner() instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean) getOwner();
        KeyableBean storedBean = InternalMethods.asBundleInternal(_bundle).getBeanInBundle(bean.getID());
        if (storedBean == bean) {
          throw new IllegalArgumentException("Can't change the bundle of a bean without first removing it from the bundle");
        }
      }
      _bundle = bundle;
    }
  }

  // Tries the display name cached on the row for the current language and locale first. On a miss
  // it computes the name through getDisplayName(null), which stores it in the cache when the
  // entity is cacheable. The two checks pass a message only when the language or locale is
  // missing.
  public final String getDisplayName() {
    final GWLanguage language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    final GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    Throw.illegalStateUnless(language != null ? null : "Could not determine the language.");
    Throw.illegalStateUnless(locale != null ? null : "Could not determine the locale.");
    final String displayName = getDataObject().lookupDisplayName(language, locale);
    if (displayName != null) {
      return displayName;
    }
    return getDisplayName(null);
  }

  // True when the display-name loader has any configuration for this entity type.
  public boolean hasDisplayName() {
    // See if we either have a default or language filtering
    return PLDependencies.getDisplayNamesLoader().getEntity(getIntrinsicType()) != null;
  }

  // Requires a bundle. Without a loader or a configuration for the type, it falls back to the
  // row's toString. Only the default name, where displayType is null, is cached, and only for
  // cacheable entities; named display types are computed on every call.
  public final String getDisplayName(String displayType) {
    checkIsInBundle();
    DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
    Entity entityType = displayNamesLoader == null ? null : displayNamesLoader.getEntity(getIntrinsicType());
    if (entityType != null) {
      final String displayName = entityType.getDisplayNameFromBean(getOwner(), displayType);
      // Cache the default display name in this bean
      if (displayType == null && entityType.isCacheable()) {
        final GWLanguage language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
        final GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

        getDataObject().cachedDisplayName(language, locale, displayName);
      }
      return displayName;
    } else {
      return getDataObject().toString();
    }
  }

  // Wraps the id in a BeanEvent and applies the same checks as the BeanEvent overload.
  public void addEventInternal(String strBeanEventId) {
    addEventInternal(new BeanEvent(strBeanEventId));
  }

  // Requires a writeable bundle and a keyable owner. The events holder is created on the first
  // event only.
  public void addEventInternal(BeanEvent event) {
    checkIsInWriteableBundle();
    // Only keyable beans can carry events.
    if (!(getOwner() instanceof KeyableBean)) {
      throw new IllegalStateException("Cannot add events to non keyable bean");
    }
    hasEvents();
    getOrCreateBeanEvents().addEvent(event);
  }

  // False both when no holder exists and when the holder is empty.
  public boolean hasEvents() {
    return _beanEvents != null && _beanEvents.size() > 0;
  }

  // Requires a bundle. Returns the shared empty array when no event was ever added.
  public BeanEvent[] getEventsInternal() {
    checkIsInBundle();
    return _beanEvents == null ? BeanEvent.EMPTY_ARRAY : _beanEvents.toArray();
  }


  // Does nothing when no events holder was ever created. Otherwise the holder object is kept and
  // emptied.
  public void clearEvents() {
    hasEvents();
    if (_beanEvents != null) {
      _beanEvents.clearEvents();
    }
  }

  // Creates the holder lazily so that beans without events carry no list; pushVersion and
  // rollbackVersion also go through here.
  private BeanEvents getOrCreateBeanEvents() {
    if (_beanEvents == null) {
      _beanEvents = new BeanEvents();
    }
    return _beanEvents;
  }

  /**
   * This method copies all the state that is stored outside the row. Should be used sparingly as this can be problematic.
   *
   * @param source the bean to get state from
   */
  public void copyInstanceVariables(Bean source) {
    // Copies the source's events into a new BeanEvents. If the source has none, this proxy keeps
    // whatever events it already had instead of being cleared. Both flags are always overwritten
    // from the source.
    if (InternalMethods.asBeanInternal(source).getBeanEvents() != null) {
      this._beanEvents = new BeanEvents(InternalMethods.asBeanInternal(source).getBeanEvents());
    }

    this._nonPersisting = InternalMethods.asBeanInternal(source).isMarkedAsNonPersisting();
    this._restored = InternalMethods.asBeanInternal(source).isRestored();
  }

  public final boolean isMarkedAsNonPersisting() {
    return _nonPersisting;
  }

  public final BeanEvents getBeanEvents() {
    return _beanEvents;
  }

  // One-way switch: nothing in this class sets the flag back except copyInstanceVariables.
  public void markAsNotPersisting() {
    _nonPersisting = true;
  }

  public void markAsRestored() {
    // Set by newRestoredBeanInstance; cleared in afterBundleWritten.
    _restored = true;
  }

  public boolean isRestored() {
    return _restored;
  }

  // Accepts any entity property found by name, whereas getFieldValue(String) goes through
  // getEntityProperty and allows only columns, arrays, links and monetary amounts.
  public Object getExtensionFieldValue(String field) {
    IQueryablePropertyInfo prop = getIntrinsicType().getTypeInfo_Entity().getProperty(field);
    if (!(prop instanceof IEntityPropertyInfo)) {
      throw new IllegalArgumentException("Invalid property " + field);
    }
    return getFieldValue((IEntityPropertyInfo) prop);
  }

  // Treats a Bean value as a foreign-key bean; any other value, including a Key, is stored as
  // given.
  public void setExtensionFieldValue(String field, Object value) {
    IQueryablePropertyInfo prop = getIntrinsicType().getTypeInfo_Entity().getProperty(field);
    if (!(prop instanceof IEntityPropertyInfo)) {
      throw new IllegalArgumentException("Invalid property " + field);
    }
    setFieldValue((IEntityPropertyInfo) prop, value, value instanceof Bean);
  }

  // Rejects properties that aren't backed by the data model, then returns beans for links.
  public Object getFieldValue(String field) {
    return getFieldValue(getEntityProperty(field), true);
  }

  public Object getFieldValue(IEntityPropertyInfo field) {
    return getFieldValue(field, true);
  }

  // For a link this returns the Key instead of loading the bean, and it skips the lazy-load path.
  public Object getRawFieldValue(IEntityPropertyInfo info) {
    return getFieldValue(info, false);
  }

  // Checks run in this order: property validity, then the bundle. A link gives its Key, or the
  // loaded bean when returnBeanForFK is true and the key is not null; a null key gives null either
  // way. A monetary amount is rebuilt from its two columns, an array comes back as a typed array,
  // and anything else goes through the data type conversion.
  public Object getFieldValue(IEntityPropertyInfo propInfo, boolean returnBeanForFK) {
    checkPropertyValid(propInfo);
    checkIsInBundle();
    if (InternalMethods.asIQueryablePropertyInfoInternal(propInfo).isLink()) {
      ILinkPropertyInfo link = InternalMethods.asIEntityPropInfoInternal(propInfo).asLink();
      Key id = getForeignKeyId(link);
      if (returnBeanForFK && id != null)
        return loadForeignKeyBean(link, id);
      else
        return id;
    } else if (propInfo instanceof IMonetaryAmountPropertyInfo) {
      return getMonetaryAmountValue(InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) propInfo));
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(propInfo).isArray()) {
      IArrayPropInfoInternal array = InternalMethods.asIEntityPropInfoInternal(propInfo).asArray();
      List<KeyableBean> beanList = loadArrayInternal(array);
      IEntityType componentEntityType = array.getComponentEntityType();

      // Passing an array made by the component type gives the result the runtime type of that
      // entity's array, so callers can cast it to the specific entity array.
      return beanList.toArray((KeyableBean[]) componentEntityType.makeArrayInstance(beanList.size()));
    } else {
      return getDataFieldValue(propInfo);
    }
  }

  // Returns null when either the amount or the currency is null. setScale without rounding throws
  // when digits would be lost. With a storage scale of 2, 1.5 becomes 1.50, while 1.234 throws, is
  // logged as a warning and is returned unscaled.
  protected Object getMonetaryAmountValue(IMonetaryAmountPropertyInfoInternal caPropInfo) {
    BigDecimal amount = (BigDecimal) getFieldValue(caPropInfo.getAmountPropertyName());
    Currency currency = (Currency) getFieldValue(caPropInfo.getCurrencyPropertyName());
    if (amount == null || currency == null) {
      return null;
    } else {
      if (caPropInfo.isScaleToCurrency()) {
        int currencyScale = CurrencyUtil.getStorageScale(currency);
        try {
          amount = amount.setScale(CurrencyUtil.getStorageScale(currency));
        } catch (ArithmeticException ae) {
          PLLoggerCategory.SERVER.warn("Amount " + amount + " on property " + caPropInfo.getName() + " could not be scaled to scale " + currencyScale + ".");
        }
      }
      return new MonetaryAmount(amount, currency);
    }
  }

  // The membership test comes first, so the null and delegate cases are only examined when it
  // fails. A property from a delegate or aspect type gets its own message, separate from a
  // property of some other entity.
  private void checkPropertyValid(IEntityPropertyInfo info) {
    if (getIntrinsicType().hasProperty(info)) {
      return;
    } else if (info == null) {
      throw new IllegalArgumentException("Null property");
    } else if (info.getOwnersType() instanceof IDelegateTypeInternal) {
      throw new IllegalArgumentException("Property " + info.getOwnersType() + "." + info.getName() + " is defined on a delegate or aspect type.  get/setFieldValue should only be called with the IPropertyInfo from a concrete type.");
    } else {
      throw new IllegalArgumentException("Column value " + info.getOwnersType() + "." + info.getName() + " is not on bean " + getIntrinsicType());
    }
  }

  // Links marked lazy-load go through the bundle's lazy loading; the others load the bean through
  // the bundle.
  protected KeyableBean loadForeignKeyBean(ILinkPropertyInfo link, Key id) {
    KeyableBean bean;
    if (InternalMethods.asILinkPropInfoInternal(link).isLazyLoad()) {
      bean = InternalMethods.asBundleInternal(getBundle()).lazyLoadBean(id);
    } else {
      bean = getBundle().loadBean(id);
    }
    return bean;
  }

  public KeyableBean beforeReturn() {
    // Entities that don't extend from KeyableBean don't need to return anything to the upper layers
    return (KeyableBean) getOwner();
  }

  // Returns a new single-element list holding the owner; the cast requires a keyable owner.
  public List<KeyableBean> beforeRules() {
    // Let's submit this object as its own only subject to rules.
    List<KeyableBean> beans = new ArrayList<KeyableBean>();
    // this will cause problems if it's not keyable, but this method is to be called from keyable beans only;
    // To be clear: we'll pass ourselves to the Rules dependency.
    beans.add((KeyableBean) getOwner());
    return beans;
  }

  // A bean is visible to rules only when it would be persisted and is not a restored bean awaiting
  // write.
  public boolean visibleToRules() {
    return canPersistToDatabase() && !isRestored();
  }

  // Base behaviour for beans without arrays; overriding classes supply the real check.
  public boolean isEmptyArray(IArrayPropertyInfo array) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  // Validates the property and the bundle once here, then delegates to the overridable internal
  // loader.
  public final List<KeyableBean> loadArray(IArrayPropertyInfo array) {
    checkPropertyValid(array);
    checkIsInBundle();
    return loadArrayInternal(array);
  }

  protected List<KeyableBean> loadArrayInternal(IArrayPropertyInfo array) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }


  // Converts the raw column value from the row into its application form through the property's
  // persistent data type.
  private Object getDataFieldValue(IEntityPropertyInfo info) {
    return DataTypes.get(info).asPersistentDataType().beanToApplication(getOwner(), info, getDataObject().getColumnValue(info));
  }

  // For a column whose property for the current language is an associative localized entry, reads
  // that entry's Value field. If the entry is missing or its value is null, and the localized
  // property differs from the column itself, the default column is read instead. Every other case
  // is a plain field read.
  public Object getFieldValueForCodegen(IEntityPropertyInfo info) {
    if (info instanceof IColumnPropertyInfo) {
      IQueryablePropertyInfo propertyForCurrentLocale = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) info).getPropertyForCurrentLanguage();
      if (InternalMethods.asIQueryablePropertyInfoInternal(propertyForCurrentLocale).isAssociativeProperty()) {
        Object value = getLocalizedFieldValue((IAssociativeArrayPropertyInfo) propertyForCurrentLocale);
        // if the result of load is null, then we do not have the localized value in db
        // so we should load the value from default.
        if (value == null && propertyForCurrentLocale != info) {
          value = getFieldValue(info);
        }
        return value;
      }
    }
    return getFieldValue(info);
  }

  // Any current language routes through setLocalizedFieldValue; only when none is set does the
  // plain setter run.
  public void setFieldValueForCodegen(IEntityPropertyInfo info, Object value) {
    GWLanguage currentLanguage = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    if (currentLanguage != null) {
      setLocalizedFieldValue(currentLanguage, info, value);
    } else {
      setFieldValue(info, value);
    }
  }

  // The parent property's name is this property's name with its last code-length-plus-one
  // characters removed: the language code plus one separator character. With a two-character code,
  // three characters are dropped, and the value is then read for that language.
  public Object getLocalizedFieldValueForCodeGen(IAssociativeArrayPropertyInfo propertyInfo) {
    IArrayAssociationPropertyInfoInternal associationPropertyInfo = (IArrayAssociationPropertyInfoInternal) propertyInfo;
    LanguageType languageType = (LanguageType) associationPropertyInfo.getMatchingValue();
    String typekeyCode = languageType.getCode();
    IEntityPropertyInfo parentPropertyAccessor = (IEntityPropertyInfo) ((IQueryablePropertyInfoDataInternal)
            associationPropertyInfo).getOwnersType_Entity().getTypeInfo_Entity().getProperty(
            associationPropertyInfo.getName().substring(0, associationPropertyInfo.getName().length() - (typekeyCode.length() + 1)));
    return getLocalizedFieldValue(LocaleUtil.toLanguage(languageType), parentPropertyAccessor);
  }

  // A non-column property is read directly. For a column, a missing localized property throws
  // IllegalStateException. An associative localized property returns its element's Value, which
  // may be null here with no fallback, and any other localized property reads the column itself.
  public Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property) {
    Object value;
    if (property instanceof IColumnPropertyInfo) {
      IQueryablePropertyInfo localizedProperty = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) property).getPropertyForLocale(locale);
      if (localizedProperty == null) {
        throw new IllegalStateException(String.format(
                "Could not find the localized property for property %s.%s in locale %s. Entity classes are inconsistent with data model.",
                property.getOwnersType().getRelativeName(), property.getName(), locale.getCode()));
      }
      if (InternalMethods.asIQueryablePropertyInfoInternal(localizedProperty).isAssociativeProperty()) {
        value = getLocalizedFieldValue((IAssociativeArrayPropertyInfo) localizedProperty);
      } else {
        value = getFieldValue(property);
      }
    } else {
      value = getFieldValue(property);
    }
    return value;
  }

  // Returns null when no element matches the property's matching value.
  private Object getLocalizedFieldValue(IAssociativeArrayPropertyInfo localizedProperty) {
    Bean localizedValue = (Bean) getAssociativeArrayValue(localizedProperty);
    return localizedValue == null ? null : localizedValue.getFieldValue("Value");
  }

  // Derives the parent property the same way as getLocalizedFieldValueForCodeGen, then writes the
  // value for that language.
  public void setLocalizedFieldValueForCodeGen(IAssociativeArrayPropertyInfo propertyInfo, Object value) {
    IArrayAssociationPropertyInfoInternal associationPropertyInfo = (IArrayAssociationPropertyInfoInternal) propertyInfo;
    LanguageType languageType = (LanguageType) associationPropertyInfo.getMatchingValue();
    String typekeyCode = languageType.getCode();
    IEntityPropertyInfo parentPropertyAccessor = (IEntityPropertyInfo) ((IQueryablePropertyInfoDataInternal)
            associationPropertyInfo).getOwnersType_Entity().getTypeInfo_Entity().getProperty(
            associationPropertyInfo.getName().substring(0, associationPropertyInfo.getName().length() - (typekeyCode.length() + 1)));
    setLocalizedFieldValue(LocaleUtil.toLanguage(languageType), parentPropertyAccessor, value);
  }

  // For an associative localization, the element is changed only when the value differs. If the
  // property doesn't allow null and its default-language value is empty, the value is also written
  // there. For example, setting French "X" on an empty required Name fills both the French entry
  // and Name, while an existing default "Y" stays.
  public void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property, Object value) {
    if (property instanceof IColumnPropertyInfo) {
      IQueryablePropertyInfo localizedProperty = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) property).getPropertyForLocale(locale);
      if (InternalMethods.asIQueryablePropertyInfoInternal(localizedProperty).isAssociativeProperty()) {
        Object currentValue = getLocalizedFieldValue((IAssociativeArrayPropertyInfo) localizedProperty);
        if (!ObjectUtils.equals(currentValue, value)) {
          changeNonDefaultLocaleValue((IAssociativeArrayPropertyInfo) localizedProperty, value);
        }
        if (!InternalMethods.asIEntityPropInfoInternal(property).allowNullValue()) {
          Object valueInDefaultLanguage = getFieldValue(property);
          if (valueInDefaultLanguage == null) {
            setFieldValue(property, value);
          }
        }
      } else {
        setFieldValue(property, value);
      }
    } else {
      setFieldValue(property, value);
    }
  }

  // Runs under an edit-permission scope cleared in finally. An existing element is updated;
  // otherwise a new element is created in this bundle, linked through setAssociativeLinkValue and
  // given the value. An element left with a null Value is removed, so a null localization is
  // stored as no element; here in the base class those array methods throw
  // UnsupportedOperationException.
  protected void changeNonDefaultLocaleValue(IAssociativeArrayPropertyInfo localizedProperty, Object value) {
    KeyableBean beanValue = (KeyableBean) getAssociativeArrayValue(localizedProperty);
    PermCheck.setAndCheckEdit(getOwner());
    try {
      if (beanValue != null) {
        beanValue.setFieldValue("Value", value);
      } else {
        IEntityType componentType = InternalMethods.asIArrayPropInfoInternal(localizedProperty.getParentArray()).getComponentEntityType();
        beanValue = (KeyableBean) getBundle().newBeanInstance(componentType);
        setAssociativeLinkValue(localizedProperty, beanValue);
        beanValue.setFieldValue("Value", value);
      }
      if (beanValue.getFieldValue("Value") == null) {
        removeArrayElement(localizedProperty.getParentArray(), beanValue);
      }
    } finally {
      PermCheck.clear();
    }
  }

  // The name must resolve to a data-model-backed property via getEntityProperty.
  public void setFieldValue(String field, Object value) {
    setFieldValue(getEntityProperty(field), value);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value) {
    // A Bean value is stored as a foreign-key bean; a Key or null is stored as the raw id.
    setFieldValue(property, value, value != null && value instanceof Bean);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean) {
    setFieldValue(property, value, setFKBean, false);
  }

  // Checks validity and a writeable bundle, then dispatches under an edit-permission scope: arrays
  // first, then monetary amounts, links and plain columns. The scope is cleared in finally. The
  // field-set callback runs after that scope, and only if the write did not throw.
  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean, boolean internalChange) {
    checkPropertyValid(property);
    checkIsInWriteableBundle();

    PermCheck.setAndCheckEdit(getOwner());
    try {
      if (InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
        IArrayPropInfoInternal arrayPropInfo = InternalMethods.asIEntityPropInfoInternal(property).asArray();
        setArrayValue(arrayPropInfo, value);
      } else if (property instanceof IMonetaryAmountPropertyInfo) {
        IMonetaryAmountPropertyInfoInternal srpi = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) property);
        setFieldValuesFromMonetaryAmount(srpi, value);
      } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink()) {
        setLink(InternalMethods.asIEntityPropInfoInternal(property).asLink(), value, setFKBean, internalChange);
      } else {
        setDataFieldValue(property, value, internalChange);
      }
    } finally {
      PermCheck.clear();
    }
    PLDependencies.getFieldSetCallback().onFieldSet( getOwner(), property );
  }

  // A null amount clears both columns. Scaling without rounding fails when digits would be lost,
  // and that failure goes to the persistence handler's scaling exception builder. Using |= writes
  // both columns every time and returns true if either changed: an unchanged amount with a new
  // currency gives false | true = true.
  protected boolean setFieldValuesFromMonetaryAmount(IMonetaryAmountPropertyInfoInternal mapi, Object value) {
    MonetaryAmount ca = (MonetaryAmount) value;
    BigDecimal amountValue = null;
    Currency currencyValue = null;
    if (ca != null) {
      currencyValue = ca.getCurrency();
      amountValue = ca.getAmount();
      if (mapi.isScaleToCurrency()) {
        try {
          amountValue = amountValue.setScale(CurrencyUtil.getStorageScale(ca.getCurrency()));
        } catch (ArithmeticException ae) {
          CurrencyAmountPersistenceHandler.buildAndThrowScalingException(mapi, value, CurrencyUtil.getStorageScale(ca.getCurrency()), ca.getCurrency());
        }
      }
    }

    boolean retVal = setDataFieldValue(getEntityProperty(mapi.getAmountPropertyName()), amountValue, false);
    retVal |= setDataFieldValue(getEntityProperty(mapi.getCurrencyPropertyName()), currencyValue, false);
    return retVal;
  }

  // Base class has no arrays; overriding classes replace this.
  protected void setArrayValue(IArrayPropertyInfo arrayPropertyInfo, Object beans) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  // With setFKBean the value must be a KeyableBean. A one-to-one link to a bean in another
  // writeable bundle is refused, while beans in read-only bundles, in no bundle or in this bundle
  // are accepted. The bean is added to this bundle and the id is taken from the instance the
  // bundle returns. Otherwise the value is used as a Key, and a null id clears the link without a
  // type check.
  private void setLink(ILinkPropertyInfo linkProp, Object value, boolean setFKBean, boolean internalChange) {
    Key fkId = null;

    if (setFKBean) {
      KeyableBean fkBean = (KeyableBean) value;
      if (fkBean != null) {
        if (InternalMethods.asILinkPropInfoInternal(linkProp).isOneToOneLink() && fkBean.getBundle() != null
                && fkBean.getBundle() != getBundle() && !fkBean.getBundle().isReadOnly()) {
          throw new IllegalStateException("Cannot set a one-to-one link to a bean that's in a different writeable bundle");
        }
        fkBean = addAssociatedBean(fkBean, linkProp);
        fkId = InternalMethods.asKeyableBeanInternal(fkBean).getIdToSetForForeignKey(linkProp);
      }
    } else {
      fkId = (Key) value;
    }

    if (fkId != null) {
      checkForeignKeyType(linkProp, fkId);
    }
    setForeignKeyId(linkProp, fkId, internalChange);
  }

  // Compares the link's declared type with the key's entity type, so a key of a subtype passes.
  public void checkForeignKeyType(ILinkPropertyInfo linkProp, Key fkId) {
    if (!TypeUtil.isNominallyOrStructurallyAssignable(linkProp.getFeatureType(), fkId.getType()))
      throw new IllegalArgumentException("Cannot assign " + linkProp.getName() + " of wrong type.  " +
              "Expected " + linkProp.getFeatureType() + " got " + fkId.getType());
  }

  // Type and data-type checks run on the incoming value; the comparison uses the value after
  // conversion to its stored form, with nulls handled. An unchanged value returns false with no
  // row copy, no newly-imported reset and no change hook. On a change the row is copied first if
  // it is immutable, so the shared row stays untouched, and the row's state-change flag is passed
  // to handleChange.
  protected boolean setDataFieldValue(IEntityPropertyInfo property, Object newValue, boolean internalChange) {
    checkValueWithPropertyType(property, newValue);
    validateValueWithDataType(property, newValue);

    final Object oldValue = getDataObject().getColumnValue(property);
    newValue = DataTypes.get(property).asPersistentDataType().applicationToBean(getOwner(), property, newValue);

    if (!ObjectUtils.equals(newValue, oldValue)) {
      if (getOwner() instanceof Sourceable) {
        ((Sourceable) getOwner()).setNewlyImported(false);
      }
      copyRowOnWrite();
      boolean possibleStateChange = getDataObject().setColumnValue(property, newValue);

      // Update beans state and notify delegates
      handleChange(ChangeType.PROPERTY, possibleStateChange, property, oldValue);
      return true;
    }

    return false;
  }

  // Null values skip the check. A typelist value is typed by its typelist and a Key on a link by
  // its entity type; anything else by its runtime type. The declared type is boxed, so an int
  // property accepts an Integer.
  private void checkValueWithPropertyType(IEntityPropertyInfo property, Object newValue) {
    if (newValue != null) {
      IType valueType;
      if (newValue instanceof ITypeList) {
        valueType = InternalMethods.asITypeListTypeInternal((ITypeList) newValue);
      } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink() && newValue instanceof Key) {
        valueType = ((Key) newValue).getType();
      } else {
        valueType = TypeSystem.getFromObject(newValue);
      }

      // A property whose entity interface declares a primitive takes its boxed values.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.getBoxType(property.getFeatureType()), valueType)) {
        throw new IllegalArgumentException(DisplayKey.get("Java.Bean.ValueNotOfType", newValue, valueType, property.getFeatureType().getDisplayName()));
      }
    }
  }

  // View entities are never validated, and a value is validated only when its data type asks for
  // validation on set and the bean is not restored.
  private void validateValueWithDataType(IEntityPropertyInfo property, Object newValue) {
    // No validation for views
    if ( !InternalMethods.asIEntityTypeInternal(property.getOwnersType_Entity()).isViewEntity() )
    {
      IDataType dataType = DataTypes.get(property);
      if (dataType != null && dataType.asConstrainedDataType().isValidateOnSet() && !isRestored()) {
        dataType.asConstrainedDataType().validateValue(getOwner(), property, newValue);
      }
    }
  }

  // Sets the foreign key, Used by root-bundle (or whatever is considered top-level)
  public void rekey(ILinkPropertyInfo linkProp, Key newId) {
    setDataFieldValue(linkProp, newId, true);
  }

  // Overridable point where setLink stores the resolved id.
  protected void setForeignKeyId(ILinkPropertyInfo linkProp, Key fKId, boolean internalChange) {
    setDataFieldValue(linkProp, fKId, internalChange);
  }

  // Returns whatever instance the bundle hands back, which setLink then uses for the id.
  protected KeyableBean addAssociatedBean(KeyableBean bean, ILinkPropertyInfo link) {
    return getBundle().add(bean);
  }

  // Reads the parent array through its accessor and keeps elements whose raw field equals the
  // matching value. A Key field matched against a keyable bean compares ids; otherwise the field
  // is converted to the matching value's type first. An array-style property returns a typed array
  // of all matches, possibly empty; a single-valued one returns null, the one match, or throws
  // when there are more than one. A null parent array gives null in both cases.
  public Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty) {
    checkIsInBundle();
    Object value = null;
    IArrayPropertyInfo array = associativeArrayProperty.getParentArray();
    Object propValue = array.getAccessor().getValue(getOwner());
    if (propValue != null) {
      List<Bean> matches = new ArrayList<Bean>();
      Iterable<? extends Bean> iterable = Arrays.asList((Bean[]) propValue);
      for (Bean arrayValue : iterable) {
        Object fieldValue = InternalMethods.asBeanInternal(arrayValue).getRawFieldValue(associativeArrayProperty.getField());
        Object valueToMatch = associativeArrayProperty.getMatchingValue();
        Object convertedFieldValue;
        if (fieldValue instanceof Key && valueToMatch instanceof KeyableBean) {
          // If we have Keys, there is no coercion manager right now to convert value of KeyableBean to Key, so we extract
          // ID of KeyableBean instead
          valueToMatch = ((KeyableBean) valueToMatch).getID();
          convertedFieldValue = fieldValue;
        } else {
          convertedFieldValue = CommonServices.getCoercionManager().convertValue(fieldValue, TypeSystem.getFromObject(valueToMatch));
        }
        if (ObjectUtils.equals(convertedFieldValue, valueToMatch)) {
          matches.add(arrayValue);
        }
      }
      if (associativeArrayProperty.isArray()) {
        IType fieldValueType = ((IArrayAssociationPropertyInfoInternal) associativeArrayProperty).getFeatureType().getComponentType();
        value = matches.toArray((Object[]) fieldValueType.makeArrayInstance(matches.size()));
      } else {
        if (matches.size() > 1) {
          throw new IllegalStateException("Expected max one match for associative array property " + associativeArrayProperty + " on array " + array);
        }
        value = matches.isEmpty() ? null : matches.get(0);
      }
    }
    return value;
  }

  // Only single-valued associative properties are allowed. An existing element must be absent or
  // equal to the value. The value is added to the parent array first and then given the matching
  // value in its associative field.
  public void setAssociativeLinkValue(IAssociativeArrayPropertyInfo associativeArrayPropertyInfo, Object value) {
    IArrayAssociationPropertyInfoInternal propertyInfo = (IArrayAssociationPropertyInfoInternal) associativeArrayPropertyInfo;
    if (propertyInfo.isArray()) {
      throw new IllegalStateException(String.format("Attempt to use setAssociativeLinkValue to add an element to the associative array %s", propertyInfo.getName()));
    }
    Bean oldValue = (Bean) getAssociativeArrayValue(propertyInfo);
    if (oldValue != null && !oldValue.equals(value)) {
      // Since we do not allow updating the associative field, we cannot allow updating the associative link value.
      throw new IllegalStateException(String.format("Attempting to set associative link value %s without removing previous value", propertyInfo.getName()));
    }
    IEntityPropertyInfo associativeField = propertyInfo.getField();
    IArrayPropertyInfo array = propertyInfo.getParentArray();
    addArrayElement(array, (Bean) value);
    Object newValue = propertyInfo.getMatchingValue();
    ((Bean) value).setFieldValue(associativeField, newValue);
  }

  // Raw key through the data type, without loading the referenced bean.
  protected Key getForeignKeyId(ILinkPropertyInfo field) {
    return (Key) getDataFieldValue(field);
  }

  // Base class has no arrays; overriding classes replace this.
  public boolean addArrayElement(IArrayPropertyInfo array, Bean element) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  // Base class has no arrays; overriding classes replace this.
  public boolean removeArrayElement(IArrayPropertyInfo array, Bean element) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  // Base class has no arrays; overriding classes replace this.
  public boolean removeArrayElement(IArrayPropertyInfo field, Key elementID) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  // Accepts monetary amount properties, and entity properties that are a column, an array or a
  // link. An unknown name also fails, since its lookup result matches neither type test.
  private IEntityPropertyInfo getEntityProperty(String field) {
    IQueryablePropertyInfo property = getIntrinsicType().getTypeInfo_Entity().getProperty(field);
    if (!(property instanceof IMonetaryAmountPropertyInfoInternal) &&
            (!(property instanceof IEntityPropInfoInternal) || !((IEntityPropInfoInternal) property).isColumnOrArrayOrLink())) {
      throw new IllegalArgumentException("The property \"" + getIntrinsicType().getRelativeName() + "." + field
              + "\" only works with database-backed properties defined in the data model configuration files.");
    }
    return (IEntityPropertyInfo) property;
  }

  // Works from a committed clone of the current row, so the copy shares every column value at this
  // moment.
  public Bean createNewBeanFromData(Bundle destinationBundle, boolean cloneOwnedArrays) {
    return createNewBeanFromData(cloneRow(), destinationBundle, cloneOwnedArrays);
  }

  /**
   * Creates a new copy of the bean that refers to the exact same database row as
   * this bean other than a new ID.
   * Warning this may cause problems on entities with rowset based keys like the policy row
   *
   * @return a copy of this Bean
   */
  public Bean shallowCopy() {
    // We'll make a a new entityRow from ourselves and attempt to place it in the same bundle
    return createNewBeanFromData(getBundle(), false);
  }


  // The clone's current values are committed before the reset, so the cleared load command id
  // appears as a change; createNewBeanFromData commits it again afterwards.
  protected EntityRow cloneRow() {
    EntityRow row = getDataObject().clone();
    row.commitAllVersionsAndPushNewVersion(); // commit clone
    resetFieldsOnClone(row);
    return row;
  }

  // The owner must be keyable, and copying owned arrays needs an EntityBundleImpl destination. The
  // id map is seeded with this bean's copy, so children link back to it. The final commit leaves
  // the copy with no changed fields and reports that commit through handleChange.
  protected Bean createNewBeanFromData(EntityRow row, Bundle destinationBundle, boolean cloneOwnedArrays) {
    KeyableBean newBean = (KeyableBean) newBeanInstance(row, destinationBundle);
    if (cloneOwnedArrays && _owner instanceof KeyableBean) {
      KeyableBean me = (KeyableBean) _owner;
      Map<Key, KeyableBean> oldKeyToNewBean = new HashMap<>();
      oldKeyToNewBean.put(me.getID(), newBean);
      copyOwnedArrays((EntityBundleImpl) destinationBundle, Collections.singleton(me), oldKeyToNewBean);
    }

    InternalMethods.asKeyableBeanInternal(newBean).handleChange(ChangeType.COMMIT, row.commitAllVersionsAndPushNewVersion(), null, null);
    return newBean;
  }

  // Works one level at a time. Each old bean gets a copy once, since the map skips beans already
  // copied, and copies are made without owned arrays so only this method recurses. Children of
  // each owned array are loaded in one pass for all parents from this bean's bundle, and children
  // not yet copied are copied by the recursive call before any relinking. For A with children B1
  // and B2, and C1 under B1, C1 is relinked to B1's copy first, then B1 and B2 to A's copy.
  private void copyOwnedArrays(EntityBundleImpl destinationBundle, Collection<KeyableBean> oldBeans, Map<Key, KeyableBean> oldKeyToNewBean) {
    SetMultimap<IArrayPropertyInfo, Key> arrayPropertyToParent = HashMultimap.create();
    for (KeyableBean oldBean : oldBeans )
    {
      oldKeyToNewBean.computeIfAbsent(oldBean.getID(), ignore -> (KeyableBean) InternalMethods.asBeanInternal(oldBean).createNewBeanFromData(destinationBundle, false));
      List<IArrayPropertyInfo> ownedArrays = oldBean.getIntrinsicType().getTypeInfo_Entity().getCachedOwnedArraysInDMFile();
      for ( IArrayPropertyInfo ownedArray : ownedArrays ) {
        arrayPropertyToParent.put( ownedArray, oldBean.getID() );
      }
    }
    Collection<KeyableBean> beansToCopy = new ArrayList<>();
    List<Map.Entry<IArrayPropertyInfo, KeyableBean>> beansToLink = new ArrayList<>();
    for (IArrayPropertyInfo arrayProperty : arrayPropertyToParent.keySet() )
    {
      Set<Key> parents = arrayPropertyToParent.get( arrayProperty );
      ArrayLoader<KeyableBean, KeyableBean> arrayLoader = new ArrayLoader(arrayProperty, parents, getBundle());
      for ( KeyableBean child : arrayLoader )
      {
        if ( !oldKeyToNewBean.containsKey(child.getID()) ) {
          beansToCopy.add(child);
        }
        beansToLink.add( Maps.immutableEntry(arrayProperty, child) );
      }
    }

    if ( !beansToCopy.isEmpty() )
    {
      copyOwnedArrays(destinationBundle, beansToCopy, oldKeyToNewBean);
    }

    for ( Map.Entry<IArrayPropertyInfo, KeyableBean> arrayToKeys : beansToLink )
    {
      ILinkPropertyInfo linkBackToParent = InternalMethods.asIArrayPropInfoInternal(arrayToKeys.getKey()).getAssociatedProperty();
      KeyableBean oldChild = arrayToKeys.getValue();
      Key oldParentKey = (Key) InternalMethods.asBeanInternal(oldChild).getRawFieldValue(linkBackToParent);
      KeyableBean newParent = oldKeyToNewBean.get( oldParentKey );
      KeyableBean newChild = oldKeyToNewBean.get( oldChild.getID() );
      newChild.setFieldValue(linkBackToParent, newParent);
    }
  }

  // Only types with the load command property are affected; the clone gets a null load command id.
  protected void resetFieldsOnClone(EntityRow row) {
    // keep track that no one has tried to load the bean-copy, so no batch selects will select
    // this bean.  We will remove the LoadCommandID so a batch update won't stop us from updating
    // also, if the value is non-null, and the data was refreshed, this copied bean will most likely
    // not be found, thus allowing an insert of data that already exists.  So we reset it
    IColumnPropertyInfo loadCommandProperty = Loadable.LOADCOMMANDID_DYNPROP.get(getIntrinsicType());
    if (loadCommandProperty != null)
      row.setColumnValue(loadCommandProperty, null);
  }

  /**
   * This is called after the in-memory row data is changed so that information about array changes
   * can be updated and other internal state can be updated, and other actions can be taken based on a state change.
   * Use this method to capture state transitions at the bean level, as opposed or in addition to the row level.
   *
   * @param changeType type of state transition
   * @param possibleStateChange set to true if a state change was possible
   * @param property The property that is changing; null if not applicable
   * @param oldValue The old value for the property that is changing; null if not applicable
   */
  public void handleChange(ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property, Object oldValue) {
  }

  // Null properties are ignored, and immutable rows are left alone.
  public void commitFieldToAllVersions(IEntityPropertyInfo property) {
    if (property == null)
      return;
    if (isDataObjectMutable()) {
      handleChange(ChangeType.COMMIT, getDataObject().commitFieldToAllVersions(property), null, null);
    }
  }

  // Immutable rows are copied instead, and copyRowOnWrite pushes a version onto the copy. Lazy
  // rows are left untouched.
  public void commitAllVersionsAndPushNewVersion() {
    if (isDataObjectMutable()) {
      handleChange(ChangeType.COMMIT, getDataObject().commitAllVersionsAndPushNewVersion(), null, null);
    } else if (!isLazyLoaded()) {
      copyRowOnWrite();
    }
  }

  // Row and events get a version pushed together so that rollbackVersion can pop both; an
  // immutable non-lazy row is copied instead.
  public void pushVersion() {
    if (isDataObjectMutable()) {
      getDataObject().pushVersion();
      getOrCreateBeanEvents().pushVersion();
    } else if (!isLazyLoaded()) {
      copyRowOnWrite();
    }
  }

  // Commits only the row; events are not touched.
  public void commitVersion() {
    if (isDataObjectMutable()) {
      handleChange(ChangeType.COMMIT, getDataObject().commitVersion(), null, null);
    }
  }

  // Pops an event version only when one was pushed, so a rollback with no prior push leaves events
  // as they are, then rolls the row back and reports the rollback.
  public void rollbackVersion() {
    if (isDataObjectMutable()) {
      BeanEvents beanEvents = getOrCreateBeanEvents();
      if (beanEvents.getVersion() > 0) {
        beanEvents.popVersion();
      }
      handleChange(ChangeType.ROLLBACK, getDataObject().rollbackVersion(), null, null);
    }
  }

  private boolean isDataObjectMutable() {
    return !getMinimalDataObject().isImmutable();
  }

  // Empty hook for subclasses.
  public void rollbackCleanup() {
  }

  public int getChangeVersion() {
    // Make sure to use pushed data version
    return getDataObject().getVersion();
  }

  // Runs after the write, so later bundles see the bean as an ordinary one.
  public void afterBundleWritten() {
    // Reset the indicator that the entity is restored now that it's been written.
    // The user may have decided to pass a restored entity to another bundle later.
    _restored = false;
  }

  // Pending events count as a change even when no field differs.
  public boolean isBeanChanged() {
    return isChanged() || hasEvents();
  }

  public boolean isAnyLocalFieldChanged() {
    return getMinimalDataObject().isAnyFieldChanged();
  }

  // Only local row columns count, not owned arrays or events.
  public boolean isBeanForUpdate() {
    return isAnyLocalFieldChanged();
  }

  public boolean isChanged() {
    // Check if anything that also logically part of the object is also changed (i.e. array or aliased columns)
    return getMinimalDataObject().isAnyFieldChanged() || isAnyOwnedArrayChanged();
  }

  // Asks the bundle's change summary for each owned array and stops at the first array that
  // changed.
  private boolean isAnyOwnedArrayChanged() {
    List<IArrayPropertyInfo> ownedArrays = getIntrinsicType().getTypeInfo_Entity().getCachedOwnedArraysInDMFile();
    for (IEntityPropertyInfo entityProperty : ownedArrays) {
      if (isFieldChanged(entityProperty)) {
        return true;
      }
    }
    return false;
  }

  public boolean isFieldChanged(String field) {
    return isFieldChanged(getEntityProperty(field));
  }

  // An array property asks the bundle's change summary, which requires an EntityBundleImpl and a
  // keyable owner. Edge links and one-to-one links check their backing array property; other links
  // fall through to the row check. A monetary amount counts as changed when either part changed. A
  // lazy row reports no column change.
  public boolean isFieldChanged(IEntityPropertyInfo property) {
    if (InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
      return ((EntityBundleImpl) getBundle()).getBundleChangeSummary()
              .hasChangedElements((KeyableBean) getOwner(), InternalMethods.asIEntityPropInfoInternal(property).asArray());
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink()) {
      if (InternalMethods.asIEntityPropInfoInternal(property).asLink().isEdgeLink()) {
        return isFieldChanged(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asIEntityPropInfoInternal(property).asLink().asEdgeLink()).getArrayProperty());
      } else if (InternalMethods.asIEntityPropInfoInternal(property).asLink().isOneToOneLink()) {
        return isFieldChanged(InternalMethods.asIOneToOnePropInfoInternal(InternalMethods.asIEntityPropInfoInternal(property).asLink().asOneToOne()).getArrayProperty());
      }
    }
    if (property instanceof IMonetaryAmountPropertyInfo) {
      IMonetaryAmountPropertyInfo maProp = (IMonetaryAmountPropertyInfo) property;
      boolean retVal = isFieldChanged(InternalMethods.asIMonetaryAmountPropertyInfoInternal(maProp).getAmountPropertyName());
      return retVal || isFieldChanged(InternalMethods.asIMonetaryAmountPropertyInfoInternal(maProp).getCurrencyPropertyName());
    }
    return (!isLazyLoaded() && getDataObject().isFieldChanged(InternalMethods.asIEntityPropInfoInternal(property)));
  }

  // True when the bundle records updates to existing elements of this array.
  public boolean isArrayElementChanged(IArrayPropertyInfo array) {
    return getArrayChangeSummary(array).hasUpdates();
  }

  public boolean isArrayElementChanged(String array) {
    return isArrayElementChanged(InternalMethods.asIEntityPropInfoInternal(getEntityProperty(array)).asArray());
  }

  // The string overloads below resolve the name with getEntityProperty and return arrays sized to
  // the collection.
  public Collection<Bean> getChangedArrayElements(IArrayPropertyInfo array) {
    return getArrayChangeSummary(array).getUpdatedElements();
  }

  public Bean[] getChangedArrayElements(String array) {
    Collection<Bean> changedArrayElements = getChangedArrayElements(InternalMethods.asIEntityPropInfoInternal(getEntityProperty(array)).asArray());
    return changedArrayElements.toArray(new Bean[changedArrayElements.size()]);
  }

  // Ignores updates to elements that stay in the array.
  public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo array) {
    BundleChanges.ArrayChanges changes = getArrayChangeSummary(array);
    return changes.hasAdditions() || changes.hasRemovals();
  }

  public boolean isArrayElementAddedOrRemoved(String array) {
    return isArrayElementAddedOrRemoved(InternalMethods.asIEntityPropInfoInternal(getEntityProperty(array)).asArray());
  }

  public Collection<Bean> getRemovedArrayElements(IArrayPropertyInfo array) {
    return getArrayChangeSummary(array).getRemovedElements();
  }

  public Bean[] getRemovedArrayElements(String array) {
    Collection<Bean> removedArrayElements = getRemovedArrayElements(InternalMethods.asIEntityPropInfoInternal(getEntityProperty(array)).asArray());
    return removedArrayElements.toArray(new Bean[removedArrayElements.size()]);
  }

  public Collection<Bean> getAddedArrayElements(IArrayPropertyInfo array) {
    return getArrayChangeSummary(array).getAddedElements();
  }

  public Bean[] getAddedArrayElements(String array) {
    Collection<Bean> addedArrayElements = getAddedArrayElements(InternalMethods.asIEntityPropInfoInternal(getEntityProperty(array)).asArray());
    return addedArrayElements.toArray(new Bean[addedArrayElements.size()]);
  }

  // Needs an EntityBundleImpl bundle and a keyable owner because of the casts.
  private BundleChanges.ArrayChanges getArrayChangeSummary(IArrayPropertyInfo array) {
    BundleChanges bundleChanges = ((EntityBundleImpl) getBundle()).getBundleChangeSummary();
    return bundleChanges.getArrayChangeSummary((KeyableBean) getOwner(), array);
  }

  /**
   * Returns the field value prior to loading this bean or the field value
   * currently in the database. This method will return null if there is no
   * value in the database or as part of the loaded bean.
   */
  public Object getOriginalValue(String field) {
    return getOriginalValue(getEntityProperty(field));
  }

  /**
   * Returns the field value prior to loading this bean or the field value
   * currently in the database. This method will return null if there is no
   * value in the database or as part of the loaded bean.
   */
  public Object getOriginalValue(IEntityPropertyInfo info) {
    // An edge link gives the first element of its original backing array, or null when that array
    // is empty, built in a fresh bundle. Other virtual links return null. An array gives its
    // original elements in a fresh bundle. A monetary amount is rebuilt from the original parts
    // and is null if either part is missing. A plain column returns the row's original value
    // converted by its data type.
    IEntityPropInfoInternal prop = InternalMethods.asIEntityPropInfoInternal(info);
    if (prop.isLink() && prop.asLink().isEdgeLink()) {
      EntityBundleImpl b = new EntityBundleImpl();
      IArrayPropertyInfo arrayProp = InternalMethods.asIEdgeLinkPropertyInfoInternal(prop.asEdgeLink()).getArrayProperty();
      KeyableBean[] value = getOriginalVirtualArray(arrayProp, b);
      return getFirstArrayValue(value);
    } else if (prop.isLink() && prop.asLink().isVirtual()) {
      // We don't have any way to store the original value for virtual one-to-one and many-to-one links.
      return null;
    } else if (prop.isArray()) {
      EntityBundleImpl b = new EntityBundleImpl();
      return getOriginalVirtualArray(prop.asArray(), b);
    } else if (prop instanceof IMonetaryAmountPropertyInfo) {
      IMonetaryAmountPropertyInfoInternal maProp = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo)prop);
      Currency originalCurrency = (Currency) getOriginalValue(maProp.getCurrencyPropertyName());
      BigDecimal originalAmount = (BigDecimal) getOriginalValue(maProp.getAmountPropertyName());
      if (originalAmount == null || originalCurrency == null) {
        return null;
      } else {
        return new MonetaryAmount(originalAmount, originalCurrency);
      }
    } else {
      // Return the result of beanToApplication for the original value
      return DataTypes.get(prop).asPersistentDataType().beanToApplication(getOwner(), prop, getDataObject().getOriginalValue(prop));
    }
  }

  private KeyableBean getFirstArrayValue(KeyableBean[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  // The array is sized to the set of original beans, and each element is that bean's original
  // version copied into the given bundle. The order follows the set's iteration, not the array's
  // order.
  private KeyableBean[] getOriginalVirtualArray(IArrayPropertyInfo prop, Bundle bundle) {
    Set<KeyableBean> originalBeans = getOriginalBeans(prop);
    KeyableBean[] array = (KeyableBean[]) InternalMethods.asIArrayPropInfoInternal(prop).getComponentEntityType().makeArrayInstance(originalBeans.size());
    int j = 0;
    for (KeyableBean bean : originalBeans) {
      array[j++] = (KeyableBean) InternalMethods.asBeanInternal(bean).getOriginalVersion(bundle);
    }
    return array;
  }

  // Rebuilds the original membership as the current elements minus the added ones plus the removed
  // ones. With current {B, C}, added {C} and removed {A}, the result is {B, A}.
  private Set<KeyableBean> getOriginalBeans(IArrayPropertyInfo prop) {
    Collection<? extends KeyableBean> value = Arrays.asList((KeyableBean[]) getRawFieldValue(prop));
    Set<KeyableBean> originalBeans = new HashSet<KeyableBean>(value); // copy of current value 
    final BundleChanges.ArrayChanges changes = getArrayChangeSummary(prop);
    originalBeans.removeAll(changes.getAddedElements());
    originalBeans.addAll(changes.getRemovedElements());
    return originalBeans;
  }

  // A keyable owner gets a fresh bundle; any other owner gets a detached copy.
  public Bean getOriginalVersion() {
    Bundle bundle = null;
    if (getOwner() instanceof KeyableBean) {
      bundle = new EntityBundleImpl();
    }
    return getOriginalVersion(bundle);
  }

  /**
   * Creates a copy of this bean in the given bundle as it was prior to the current transaction. This
   * includes copying all children bean arrays.
   */
  public Bean getOriginalVersion(Bundle bundle) {
    return getOriginalVersion(bundle, true);
  }

  // The cloned row is rolled back through all versions, then a new version is pushed. The original
  // versions of the owned arrays are only created in the same bundle; the returned arrays are not
  // kept, because the call is made for its effect of copying the children there.
  public Bean getOriginalVersion(Bundle bundle, boolean copyOwnedArrays) {
    EntityRow row = getDataObject().clone();
    row.rollbackAllVersionsAndPushNewVersion();
    Bean originalBean = newBeanInstance(row, bundle);
    if (copyOwnedArrays) {
      List<IArrayPropertyInfo> ownedArrays = originalBean.getIntrinsicType().getTypeInfo_Entity().getCachedOwnedArraysInDMFile();
      for (IArrayPropertyInfo ownedArray : ownedArrays) {
        getOriginalVirtualArray(ownedArray, bundle);
      }
    }
    return originalBean;
  }


  // Starts from the row's changed columns and adds each owned array whose bundle change summary
  // shows changes.
  public Collection<IEntityPropertyInfo> getChangedProperties() {
    Set<IEntityPropertyInfo> changedFields = getDataObject().getChangedFields();
    List<IArrayPropertyInfo> ownedArrays = getIntrinsicType().getTypeInfo_Entity().getCachedOwnedArraysInDMFile();
    for (IArrayPropertyInfo ownedArray : ownedArrays) {
      if (isFieldChanged(ownedArray)) {
        changedFields.add(ownedArray);
      }
    }
    return changedFields;
  }


  // Row columns only, without the owned arrays that getChangedProperties adds.
  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow() {
    return getDataObject().getChangedFields();
  }

  /**
   * Returns the column names of properties that have been modified, including arrays for which the value is or may differ from the value in the database.
   */
  public Set<String> getChangedFields() {
    // Converts the changed properties, owned arrays included, to their names.
    Collection<IEntityPropertyInfo> changedProperties = getChangedProperties();
    Set<String> changedFields = new HashSet<String>();
    for (IEntityPropertyInfo changedProperty : changedProperties) {
      changedFields.add(changedProperty.getName());
    }
    return changedFields;
  }

  // Passing a Bean throws IllegalArgumentException; otherwise this is plain identity equality.
  @Override
  public boolean equals(Object obj) {
    // A proxy must never be compared with a bean
    Preconditions.checkArgument(!(obj instanceof Bean), "Illegal equality check between BeanProxy (%s) and Bean (%s)", this, obj);
    return super.equals(obj);
  }

  // Identity hash, consistent with equals above.
  @Override
  public int hashCode() {
    return super.hashCode();
  }

  // Passing a proxy throws. The same instance is equal, a non-Bean is not, and two distinct beans
  // are equal when their rows compare equal.
  public static boolean beanEquals(Bean bean, Object o) {
    Preconditions.checkArgument(!(o instanceof BeanProxy), "Illegal equality check between Bean (%s) and BeanProxy (%s)", bean, o);

    if (bean == o) {
      return true;
    }
    if (!(o instanceof Bean)) {
      return false;
    }
    Bean otherBean = (Bean)o;
    return InternalMethods.asBeanInternal(bean).getMinimalDataObject().equals(InternalMethods.asBeanInternal(otherBean).getMinimalDataObject());
  }

  // Hashes the row so that the hash agrees with beanEquals.
  public static int beanHashCode(Bean bean) {
    return InternalMethods.asBeanInternal(bean).getMinimalDataObject().hashCode();
  }

  // The string form is the display name, so it follows its bundle requirement and cache.
  public static String beanToString(Bean bean) {
    return bean.getDisplayName();
  }

  // Delegates to the shared comparator with the owner bean, not this proxy.
  public int compareTo(Bean o) {
    return BeanComparator.INSTANCE.compare(getOwner(), o);
  }

  // The message reports the type and the row's id, or "<null>" when there is no row.
  private void checkIsInBundle() {
    if (getBundle() == null) {
      throw new IllegalStateException("Attempt to access bean of type \""
              + getIntrinsicType().getRelativeName() + "\" id="
              + (getDataObject() == null ? "<null>" : getDataObject().getId())
              + " with a null bundle");
    }
  }

  // Checks for a missing bundle first, then for a read-only one.
  protected void checkIsInWriteableBundle() {
    checkIsInBundle();
    if (getBundle().isReadOnly()) {
      throw new IllegalStateException("Cannot modify a bean of type "
              + getIntrinsicType().getRelativeName()
              + " that is in a readonly bundle");
    }
  }

  // Only an immutable row is copied. The clone replaces _row, the original stays as it was, and a
  // profiler counter records each copy.
  public void copyRowOnWrite() {
    EntityRow row = _row;
    if (row.isImmutable()) {
      row = row.clone();
      setDataObject(row);
      // Put if on next version so it can still be read in current version
      row.pushVersion();
      Profiler.peek().incrementCounter("BeanProxy_CopiedOnWrite");
    }
  }

  /**
   * @param row            entity row with its type initialized
   * @param requiredValues values of required properties in the same order as they're defined in the DataModel (not sorted)
   */
  protected static void populateRequiredFields(EntityRow row, List<?> requiredValues) {
    // Throws unless exactly one value is given per required field, in the data model's order. Each
    // value's type is checked, beans are stored as their ids, and the value is converted to its
    // stored form. For two required fields [a contact bean, "x"], the row gets the contact's id
    // and the converted "x".
    final List<IEntityPropInfoInternal> requiredFields = row.getType().getRequiredFields();
    Preconditions.checkArgument(requiredFields.size() == requiredValues.size(),
            "Expected %s required values, but got %s", requiredFields.size(), requiredValues.size());
    Iterator<IEntityPropInfoInternal> requiredFieldsIter = requiredFields.iterator();
    Iterator<?> requiredValuesIter = requiredValues.iterator();
    while (requiredFieldsIter.hasNext()) {
      assert requiredValuesIter.hasNext() : "Sizes are equal, so if requiredFields has next, requiredValues should as well";
      final IEntityPropertyInfo requiredField = requiredFieldsIter.next();
      Object requiredValue = requiredValuesIter.next();
      final IType valueType = TypeSystem.getFromObject(requiredValue);
      Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(requiredField.getFeatureType(), valueType),
              "Expected a value of type %s for the %s parameter. Got %s", requiredField.getFeatureType(), requiredField.getName(), valueType);
      if (requiredValue instanceof KeyableBean) {
        requiredValue = ((KeyableBean) requiredValue).getID();
      }
      // A null owner is passed to the data type because no bean wraps this row yet.
      row.setColumnValue(requiredField, DataTypes.get(requiredField).asPersistentDataType().applicationToBean(null, requiredField, requiredValue));
    }
  }
}
