package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type.ComponentOwner;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.BundleChanges;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoader;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.Throw;

import gw.config.CommonServices;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.transaction.Bundle;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

public abstract class BeanProxy implements Bean, ComponentOwner {

  static final Map<IEntityType,Class> BEAN_MOCK_REGISTRY = new HashMap<IEntityType,Class>();

  private Map<Class, Object> _delegateJavaIfaceToImpl = new HashMap<Class, Object>();
  private Map<IType, Object> _delegateGosuIfaceToImpl = new HashMap<IType, Object>();

  private EntityRow _row;
  private transient EntityBundle _bundle;

  public static void clearBeanMocks() {
    BEAN_MOCK_REGISTRY.clear();
  }

  public <T> T getDelegateImpl(Class<T> clazz) {
    // Delegates are built once per interface per bean and then reused. Each one is constructed
    // with this bean as its only argument.
    T retVal = clazz.cast(_delegateJavaIfaceToImpl.get(clazz));
    if (retVal == null) {
      retVal = constructDelegateImpl(clazz);
      _delegateJavaIfaceToImpl.put(clazz, retVal);
    }
    return retVal;
  }

  private <T> T constructDelegateImpl(Class<T> clazz) {
    IConstructorHandler constructor = EntityDelegateRepository.getInstance()
            .getDelegateImplConstructor(getEntityIntrinsicType(), clazz);
    T retVal = clazz.cast(constructor.newInstance(new Object[] {this}));
    return retVal;
  }

  @Override
  public Object getDelegateImplForGosuIFace(IType ifaceType) {
    // Same per-bean caching as the Java-interface delegates, keyed by the Gosu interface type.
    Object retVal = _delegateGosuIfaceToImpl.get(ifaceType);
    if (retVal == null) {
      retVal = constructDelegateImplForGosuIFace(ifaceType);
      _delegateGosuIfaceToImpl.put(ifaceType, retVal);
    }
    return retVal;
  }

  private Object constructDelegateImplForGosuIFace(IType ifaceType) {
    IConstructorHandler constructor = EntityDelegateRepository.getInstance()
            .getDelegateImplConstructor(getEntityIntrinsicType(), ifaceType);
    Object retVal = constructor.newInstance(new Object[] {this});
    return retVal;
  }

  /**
   * Creates a new bean for insert and initializes it as a new entity.
   *
   * @param type the entity type
   * @param bundle the entity bundle
   * @return the new bean
   */
  public static BeanProxy newBeanInstanceForInsert(IEntityType type, EntityBundle bundle) {
    BeanProxy beanProxy = newBeanInstanceForImport(type, bundle);
    beanProxy.initNew();
    return beanProxy;
  }

  /**
   * Creates a new instance of an existing (in the db) bean.  This method
   * should only be used when importing new entities.
   *
   * @param type the entity type
   * @param bundle the entity bundle
   * @return the new bean
   */
  public static BeanProxy newBeanInstanceForImport(IEntityType type, EntityBundle bundle) {
    // The create-permission context lasts only while the row and bean are being built, and it is
    // cleared even if construction fails.
    PermCheck.setAndCheckCreate(type);
    try {
      return newBeanInstance(EntityRow.newInstanceForWrite(type), bundle);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Returns a read only proxy for a data row.
   */
  public static BeanProxy newBeanInstanceForRead(EntityRow row) {
    // Read-only beans share one bundle, so checkIsWriteable rejects any write to them.
    return newBeanInstance(row, ReadOnlyBundle.getSharedInstance());
  }



  public static BeanProxy newLazyBeanInstance(Key id, EntityBundle b) {
    // The row is created from the key alone. Its data is fetched only when first needed.
    return newBeanInstance(new LazyEntityRow(id.getType(), id), b);
  }

  /**
   * Returns a new bean of the specified type for a restore from archive.
   *
   * @param type the entity type
   * @param bundle the entity bundle
   * @return the new bean
   */
  public static BeanProxy newRestoredBeanInstance(IEntityType type, EntityBundle bundle) {
    // Restored beans skip initNew and are marked restored, which keeps them out of rules until
    // afterCommit clears the flag.
    BeanProxy beanProxy = newBeanInstance(EntityRow.newInstanceForWrite(type), bundle);

    beanProxy.markAsRestored();
    return beanProxy;
  }

  public BeanProxy newLHSPathBeanInstance(IEntityType type) {
    return (BeanProxy) getBundle().newBeanInstance(type);
  }

  /**
   * Creates a new BeanProxy for the EntityRow, but doesn't add the bean to the Bundle.
   *
   * @param row the data row
   * @return the new bean
   */
  static BeanProxy newBeanInstanceWithoutBundle(EntityRow row) {
    // Without a bundle, most accessors throw through checkIsInBundle.
    return newBeanInstance(row, null);
  }

  /**
   * Instantiates the BeanProxy implementation from the EntityRow.  A mock class registered for the row's type takes
   * precedence over the type's entity implementation class.
   *
   * @param row the data row
   * @param bundle the bundle
   * @return the new bean
   */
  private static BeanProxy newBeanInstance(EntityRow row, EntityBundle bundle ) {
    // A mock class registered for the row's type wins over the generated implementation class.
    // Entries stay in effect for every bean of that type until clearBeanMocks is called.
    Class implClass = BEAN_MOCK_REGISTRY.get(row.getType());
    if (implClass == null) {
      implClass = row.getType().getEntityImplClass();
    }
    BeanProxy bean;
    try {
      // ClasslessProxy implementations are not tied to one entity type, so they must take the type
      // in their constructor. All other implementation classes need a public no-argument
      // constructor.
      if( ClasslessProxy.class.isAssignableFrom( implClass ) ) {
        bean = (BeanProxy)implClass.getConstructor( IEntityType.class ).newInstance( row.getType() );
      } else {
        bean = (BeanProxy) implClass.newInstance();
      }
    } catch (Exception e) {
      ExceptionUtil.throwUnchecked(e);
      // throwUnchecked never returns, but the compiler cannot know that. This throw lets the
      // compiler treat bean as definitely assigned below.
      throw new AssertionError("ExceptionUtil.throwUnchecked always throws");
    }


    // The row must be set before the bundle sees the bean, because a keyable bean is filed in the
    // bundle by its identity, which comes from the row.
    bean.setDataObject(row);

    // Now add it into the Bundle, after the bean has been fully set up.
    if (bundle != null) {
      if (bean instanceof KeyableBean) {
        // Bundle.add may return a different instance, so we need to assign the result.
        bean = (BeanProxy) bundle.add((KeyableBean) bean);
      } else {
        // Non-KeyableBean case.
        bean._bundle = bundle;
      }
    }

    // Components are created on whichever instance the bundle returned, after its row and bundle
    // are set, so component constructors can read both.
    bean.createComponents();
    
    return bean;
  }

  /**
   * This method returns the nearest ancestor type of compareType (starting with compareType itself) to which thisType
   * is assignable. Returns null if no such type exists.
   * 
   * @param thisType the entity type
   * @param compareType the entity type
   * @return the common type, or null
   */
  public static IEntityType getCommonType(IEntityType thisType, IEntityType compareType) {
    IEntityType type;
    // This walks upward from compareType. For example, if C extends B extends A and thisType D
    // extends B, then C is rejected and B is returned. It returns null only when not even the root
    // type accepts thisType.
    for(type = compareType; type != null; type = (IEntityType) type.getSupertype()) {
      if(type.isAssignableFrom(thisType)) {
        return type;
      }
    }
    return null;
  }

  private BeanEvents _beanEvents = null;
  private boolean _nonPersisting = false;
  private boolean _restored = false;
  private Map<IComponentRefPropertyInfo, Object> _components;

  protected BeanProxy() {
  }

  public void initNew() {
    // override this to perform post insert of new entity
  }

  public void afterSOAPPopulate() {
    // override this to perform field population after a soap write
  }

  /**
   * Returns the intrinsic type for this bean. This type may not be a generated entity and therefore code should not
   * attempt to cast this straight to a IEntityType.
   * @return the intrinsic type for this bean
   */
  @Override
  public IType getIntrinsicType() {
    return getMinimalDataObject().getType();
  }

  @Override
  public IEntityTypeInternal getEntityIntrinsicType() {
    return (IEntityTypeInternal) getIntrinsicType();
  }


  public EntityRow getDataObject() {
    return _row;
  }

  public MinimalEntityRow getMinimalDataObject() {
    return _row;
  }

  protected void setDataObject(EntityRow row) {
    _row = row;
  }

  /**
   * Replaces the current DO on a Bean with a new one. The current DO will be
   * discarded -- its id must match the id of the current DO on this Bean. 
   *
   * @param row the new row that replaces the current row
   */
  public void refreshDataObject(EntityRow row) {
    EntityRow oldRow = _row;
    // check if old row is replaced by a right one
    if ( row.getType() != oldRow.getType() ) {
      throw new IllegalArgumentException("Row type mismatch: " + row.getType().getRelativeName() +
          " != " + oldRow.getType().getRelativeName());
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
    // The row is replaced only when either version is unknown or the new one is strictly newer.
    // For example, an old version of 3 with a new version of 3 keeps the current row and raises no
    // error, while a new version of 4 replaces it.
    if (row.getRowVersion() == null || oldRow.getRowVersion() == null
        || row.getRowVersion().intValue() > oldRow.getRowVersion().intValue()) {

      // ensure all data that is based on the values in the row get regenerated
      this.clearEvents();

      if (this instanceof Validatable) {
        ((Validatable) this).setValidationResult(null);
      }

      this.setDataObject(row);
    }
  }

  /**
   * @return a the GW bundle that this Bean belongs to
   */
  @Override
  public EntityBundle getBundle() {
    return _bundle;
  }

  /**
   * Returns a SafeBundle wrapper for this Bean's Bundle, for use in the public API.
   * @return a SafeBundle wrapper for this Bean's Bundle
   */
  @Override
  public Bundle getSafeBundle() {
    return getBundle() == null ? null : getBundle().getSafeBundle();
  }

  @Override
  public boolean canPersistToDatabase() {
    // Persisting requires a persistent type, a bundle that can persist, and no call to
    // markAsNotPersisting.
    return getEntityIntrinsicType().isPersistent() && getBundle() != null && getBundle().canPersist() && !_nonPersisting;
  }

  /**
   * Sets the bundle for this bean
   *
   * @param bundle the bundle for this bean
   */
  public void setBundle( EntityBundle bundle ) {
    // The bundle can change only if the current bundle no longer maps this bean's id to this very
    // instance. Another instance with the same id does not block the move.
    if (_bundle != bundle) {
      if (_bundle != null && this instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean) this;
        KeyableBean storedBean = _bundle.getBeanInBundle( bean.getId() );
        if (storedBean == bean) {
          throw new IllegalArgumentException("Can't change the bundle of a bean without first removing it from the bundle");
        }
      }
      _bundle = bundle;
    }
  }

  /**
   * Gets the best available locale display name for this entity based on the user's current locale.
   * If there is no localized display name available for the user's current locale, default is used.
   */
  @Override
  public final String getDisplayName() {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    // Fails with this message only when no current locale is available.
    Throw.illegalStateUnless(locale != null ? null : "Could not determine the locale.");
    // A display name cached in the row for this locale is used first. Otherwise the default
    // vocabulary is computed, and that computation caches it when the type allows.
    String displayName = getDataObject().lookupDisplayName(locale);
    if (displayName != null) {
      return displayName;
    }
    return getDisplayName(null);
  }

  /**
   * Returns whether this entity type has a declared displayName property.
   */
  @Override
  public boolean hasDisplayName() {
    return PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(getIntrinsicType()) != null;
  }


  /**
   * Returns the display name for this Bean, based on the user's current Locale.
   *
   * @param displayType The user type vocabulary in which to show this Bean.
   * @return the best available locale display name for this entity based on the user's current locale.
   */
  @Override
  public final String getDisplayName(String displayType) {
    checkIsInBundle();
    DisplayNamesLoader displayNamesLoader = PLDependencies.getDisplayNamesLoader();
    Entity entityType = displayNamesLoader == null ? null : displayNamesLoader.getDisplayNames().getEntity( getEntityIntrinsicType());
    if( entityType != null ) {
      String displayName = entityType.getDisplayNameFromBean( this, displayType );
      // Only the default vocabulary (displayType null) is cached. The cache is keyed by the
      // current locale, so other vocabularies are always recomputed.
      if (displayType == null && entityType.isCacheable()) {
        // cache the default display name in the row
        GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
        getDataObject().cachedDisplayName(locale, displayName);
      }
      return displayName;
    }
    else {
      // Types without a declared display name fall back to the row's own text.
      return getDataObject().toString();
    }
  }

  //-----------------------------------------------------------------------------------------------
  //  Events stuff
  //-----------------------------------------------------------------------------------------------

  /**
   * Adds an event to the bean.
   *
   * @param strBeanEventId the id of the event
   */
  public void addEventInternal( String strBeanEventId ) {
    addEventInternal( new BeanEvent( strBeanEventId ) );
  }

  /**
   * Adds an event to the bean.
   *
   * @param event the event
   */
  public void addEventInternal(BeanEvent event ) {
    // The writeability check comes first, so a bean in a read-only bundle fails with that message
    // before the keyable check runs.
    checkIsWriteable(null);

    if (!(this instanceof KeyableBean))
      throw new IllegalStateException("Cannot add events to non keyable bean");

    // possibleStateChange is true only when this is the bean's first event, since that is the only
    // case where the bean moves from unchanged to changed because of events.
    boolean hadEvents = hasEvents();
    getOrCreateBeanEvents().addEvent(event);
    handleChange( ChangeType.EVENT, !hadEvents, null, null );
  }

  public boolean hasEvents() {
    return _beanEvents != null && _beanEvents.size() > 0;
  }

  public BeanEvent[] getEventsInternal() {
    checkIsInBundle();
    return _beanEvents == null ? BeanEvent.EMPTY_ARRAY : _beanEvents.toArray();
  }

  public void clearEvents() {
    // possibleStateChange is true only if events were actually discarded. Clearing a bean that had
    // none reports no state change.
    boolean hadEvents = hasEvents();
    if (_beanEvents != null) {
      _beanEvents.clearEvents();
    }
    handleChange( ChangeType.EVENT, hadEvents, null, null );
  }

  private BeanEvents getOrCreateBeanEvents() {
    if (_beanEvents == null) {
      _beanEvents = new BeanEvents();
    }
    return _beanEvents;
  }

  //-----------------------------------------------------------------------------------------------
  //  Bean versioning
  //-----------------------------------------------------------------------------------------------

  protected static class ChangeType {
    static final ChangeType PROPERTY = new ChangeType();
    static final ChangeType EVENT = new ChangeType();
    static final ChangeType COMMIT = new ChangeType();
    static final ChangeType ROLLBACK = new ChangeType();
    private ChangeType() {}
  }

  /**
   * Copies Instance Variables from argument Bean to this Bean.
   *
   * @param source the source bean proxy
   */
  protected void copyInstanceVariables(BeanProxy source) {
    if (source._beanEvents != null) {
      // Events are copied, not shared, so later changes on either bean stay separate.
      _beanEvents = new BeanEvents(source._beanEvents);
    }
    _nonPersisting = source._nonPersisting;
    _restored = source._restored;
  }

  public void markAsNotPersisting() {
    _nonPersisting = true;
  }

  public void markAsRestored() {
    _restored = true;
  }

  public boolean isRestored() {
    return _restored;
  }



  public Object getExtensionFieldValue(String field) {
    IPropertyInfo prop = getEntityIntrinsicType().getTypeInfo().getProperty(field);
    if ( !(prop instanceof IEntityPropInfoInternal) ) {
      throw new IllegalArgumentException("Invalid property " + field);
    }
    return getFieldValue( (IEntityPropertyInfo) prop, true );
  }

  public void setExtensionFieldValue(String field, Object value) {
    IPropertyInfo prop = getEntityIntrinsicType().getTypeInfo().getProperty(field);
    if ( !(prop instanceof IEntityPropInfoInternal) ) {
      throw new IllegalArgumentException("Invalid property " + field);
    }
    setFieldValue( (IEntityPropertyInfo) prop, value, value instanceof Bean );
  }

  @Override
  public Object getFieldValue(String field) {
    return getFieldValue( getEntityProperty( field ), true );
  }

  @Override
  public Object getFieldValue( IEntityPropertyInfo info ) {
    return getFieldValue( info, false );
  }

  @Override
  public Object getFieldValue( IEntityPropertyInfo propInfo, boolean returnBeanForFK ) {
    checkPropertyValid(propInfo);
    checkIsInBundle();
    if ( propInfo.isLink() ) {
      ILinkPropertyInfo link = propInfo.asLink();
      Key id = getForeignKeyId( link );
      // Links yield the raw Key unless the caller asks for the bean. The single-argument
      // IEntityPropertyInfo overload returns a Key, while the String overload returns the loaded
      // bean. A null key is returned as null in both cases.
      if ( returnBeanForFK && id != null ) {
        return loadForeignKeyBean( link, id );
      }
      else {
        return id;
      }
    }
    else if ( propInfo.isArray() ) {
      IArrayPropInfoInternal array = propInfo.asArray();
      List<KeyableBean> beanList = loadArray( array );
      if (array.isCollection()) {
        return new EntityCollectionImpl(this, array);
      } else {
        // The result is typed as an array of the component type, so callers can cast it to the
        // specific entity array. An empty array yields a zero-length typed array, not null.
        return beanList.toArray( (KeyableBean[]) array.getComponentEntityType().makeArrayInstance( beanList.size() ) );
      }
    }
    else { // Regular column field.
      return getDataFieldValue(propInfo);
    }
  }

  private void checkPropertyValid( IEntityPropertyInfo info ) {
    if ( info == null ) {
      throw new IllegalArgumentException("Null property");
    }
    if ( !info.getOwnersType().isAssignableFrom(getEntityIntrinsicType()) ) {
      throw new IllegalArgumentException("Column value " + info.getOwnersType() + '.' + info.getName() + " is not on bean " + getEntityIntrinsicType());
    }
  }

  protected KeyableBean loadForeignKeyBean( ILinkPropertyInfo link, Key id ) {
    KeyableBean bean;
    // Lazy-load links get a bean whose row is fetched on first use. Other links load the row right
    // away.
    if ( ( (ILinkPropInfoInternal) link ).isLazyLoad() ) {
      bean = getBundle().lazyLoadBean( id );
    }
    else {
      bean = getBundle().loadBean( id );
    }
    return bean;
  }


  /**
   * Callback method to notify the Bean that it is about to return from the Bundle.  This is an opportunity to update
   * the local Bean.  While the returned Bean should be based on the Bean that invoked this method, the return type is a
   * KeyableBean.  Therefore, the implementation may return an implementation-defined derivative of the local bean.
   *
   * @return the bean
   */
  public KeyableBean beforeReturn() {
    return (KeyableBean)this;
  }

  /**
   * Callback method to notify the Bean that it is about to be evaluated by a rule set. This is an opportunity to add
   * Beans to the rule set.
   *
   * @return the beans
   */
  public List<KeyableBean> beforeRules() {
    List<KeyableBean> beans = new ArrayList<KeyableBean>();
    beans.add((KeyableBean) this);
    return beans;
  }

  /**
   * @return Returns <code>true</code> if this bean is allowed to participate in
   * rules evaluation.
   */
  public boolean visibleToRules() {
    // Restored beans stay hidden from rules until their first commit.
    return canPersistToDatabase() && !isRestored();
  }

  public List<KeyableBean> loadArray( IArrayPropertyInfo array ) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  private Object getDataFieldValue(IEntityPropertyInfo info) {
    return DataTypes.get( info ).asPersistentDataType().beanToApplication(
            this,
            info,
            getDataObject().getColumnValue( info ) );
  }
  
  @Override
  public Object getFieldValueForCodegen(IEntityPropertyInfo info)
  {
    if( info instanceof IColumnPropInfoInternal )
    {
      IQueryablePropertyInfo propertyForCurrentLocale =
        ( (IColumnPropInfoInternal) info ).getPropertyForCurrentLocale();
      
      if( propertyForCurrentLocale.isAssociativeProperty() )
      {
        Object value = getLocalizedFieldValue( (IAssociativeArrayPropertyInfo) propertyForCurrentLocale );

        // If no localized value exists and the locale maps to a different property, this falls
        // back to the base column value.
        if( value == null && propertyForCurrentLocale != info )
        {
          value = getFieldValue( info, true );
        }
        
        return value;
      }
    }
    return getFieldValue( info, true );
  }

  /**
   * *** NOT a public API method ***
   * This method is used by the Gosu canonical implementation to set the value of a column. If there is a current
   * locale, the value is set for that locale, else the column is set.
   *
   * @param info the property info
   * @param o the value to set
   */
  @Override
  public void setFieldValueForCodegen(IEntityPropertyInfo info, Object o) {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

    if( currentLocale != null ) {
      setLocalizedFieldValue(currentLocale, info, o);
    }
    else {
      // There is no current locale, set the column.
      setFieldValue(info, o);
    }
  }

  /**
   * Gets the value of the specified property for the specified locale.
   *
   * @param locale Target locale.
   * @param property Target property to set value for.
   * @return A value which matches the value for the specified property and locale.
   */
  @Override
  public Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property) {
    Object value;
    if( property instanceof IColumnPropInfoInternal ) {
      IQueryablePropertyInfo localizedProperty = ((IColumnPropInfoInternal) property).getPropertyForLocale( locale );
      if( localizedProperty.isAssociativeProperty() ) {
        value = getLocalizedFieldValue( (IAssociativeArrayPropertyInfo) localizedProperty );
      }
      else {
        value = getFieldValue( property, true );
      }
    }
    else {
      value = getFieldValue( property, true );
    }
    return value;
  }

  private Object getLocalizedFieldValue(IAssociativeArrayPropertyInfo localizedProperty) {
    Bean localizedValue = (Bean) getAssociativeArrayValue( localizedProperty );
    // A localized value is held in the Value field of the matching associative element. A missing
    // element reads as null.
    return localizedValue == null ? null : localizedValue.getFieldValue( "Value" );
  }

  /**
   * Sets the value of the specified property for the specified locale with the associated bean.
   *
   * @param locale Locale for which the value is targeted.
   * @param property Target property to set value for.
   * @param value Value to set in the bean field.
   */
  @Override
  public void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property, Object value) {
    if( property instanceof IColumnPropInfoInternal ) {
      IQueryablePropertyInfo localizedProperty = ((IColumnPropInfoInternal) property).getPropertyForLocale( locale );
      if( localizedProperty.isAssociativeProperty() ) {
        Object currentValue = getLocalizedFieldValue( (IAssociativeArrayPropertyInfo) localizedProperty );
        // Writing an unchanged value is skipped, so no localized element is created just to hold
        // an equal value.
        if( ! ObjectUtils.equals( currentValue, value ) ) {
          changeNonDefaultLocaleValue( (IAssociativeArrayPropertyInfo) localizedProperty, value );
        }
      }
      else {
        setFieldValue( property, value );
      }
    }
    else {
      setFieldValue( property, value );
    }

  }

  /**
   * This should only be called from {@link #setLocalizedFieldValue(ILocale,IEntityPropertyInfo,Object)}.
   */
  protected void changeNonDefaultLocaleValue(IAssociativeArrayPropertyInfo localizedProperty, Object value) {
    KeyableBean beanValue = (KeyableBean) getAssociativeArrayValue( localizedProperty );
    if( beanValue != null ) {
      beanValue.setFieldValue( "Value", value );
    }
    else {
      IEntityType componentType = localizedProperty.getParentArray().getComponentEntityType();
      beanValue = (KeyableBean) getBundle().newBeanInstance( componentType );
      beanValue.setFieldValue( "Value", value );
      setAssociativeArrayValue( localizedProperty, beanValue );
    }
    // Setting a locale's value to null removes its localized element, including one created just
    // above.
    if( beanValue.getFieldValue( "Value" ) == null ) {
      removeArrayElement( localizedProperty.getParentArray(), beanValue );
    }
  }

  @Override
  public void setFieldValue(String field, Object value) {
    setFieldValue( getEntityProperty( field ), value );
  }

  @Override
  public void setFieldValue(IEntityPropertyInfo property, Object value) {
    // A Bean value is stored as a foreign-key bean. Any other value, such as a Key or null, is
    // stored as the raw id.
    setFieldValue( property, value, value != null && value instanceof Bean);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean) {
    setFieldValue(property, value, setFKBean, false);
  }

  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean, boolean internalChange) {
    checkPropertyValid(property);
    checkIsWriteable(property);
    // The permission context is set for this bean and property and cleared in finally, so it never
    // leaks past this call even when the write throws.
    PermCheck.setAndCheckEdit( this, property );
    try {
      if (property.isArray()) {
        IArrayPropInfoInternal arrayPropInfo = property.asArray();
        setArrayValue( arrayPropInfo, value);
      }
      else if ( property.isLink() ) {
        setLink(property.asLink(), value, setFKBean, internalChange);
      }
      else {
        setDataFieldValue(property, value, internalChange);
      }
    } finally {
      PermCheck.clear();
    }
  }

  protected void setArrayValue( IArrayPropertyInfo arrayPropertyInfo, Object beans) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  private void setLink(ILinkPropertyInfo linkProp, Object value, boolean setFKBean, boolean internalChange) {
    Key fkId = null;
    if (setFKBean) {
      KeyableBean fkBean = (KeyableBean) value;
      if (fkBean != null) {
        // A one-to-one link may target a bean in this bundle, in a read-only bundle, or in no
        // bundle. A bean in another writeable bundle is rejected.
        if( linkProp.isOneToOneLink() && fkBean.getBundle() != null ) {
          if (fkBean.getBundle() != getBundle() && fkBean.getBundle().isWriteable()) {
            throw new IllegalStateException("Cannot set a one-to-one link to a bean that's in a different writeable bundle");
          }
        }

        // The target is added to this bundle first, and the key is taken from the instance the
        // bundle returns, which may differ from the one passed in.
        fkBean = addAssociatedBean(fkBean, linkProp);
        fkId = ((AbstractKeyableBeanProxy) fkBean).getIdToSetForForeignKey(linkProp);
      }
    } else {
      fkId = ((Key) value);
    }
    // Only non-null ids are type-checked, so null always clears the link.
    if( fkId != null ) {
      checkForeignKeyType( linkProp, fkId );
    }
    setForeignKeyId( linkProp, fkId, internalChange );
  }

  protected void checkForeignKeyType( ILinkPropertyInfo linkProp, Key fkId ) {
    if (!linkProp.getFeatureType().isAssignableFrom(fkId.getType())) {
      throw new IllegalArgumentException("Cannot assign " + linkProp.getName() + " of wrong type.  Expected " +
          linkProp.getFeatureType() + " got " + fkId.getType());
    }
  }

  protected boolean setDataFieldValue(IEntityPropertyInfo property, Object newValue, boolean internalChange) {
    checkValueWithPropertyType( property, newValue );
    validateValueWithDataType( property, newValue );
    Object oldValue = getDataObject().getColumnValue(property);

    // The value is checked and validated in its application form, then converted to its stored
    // form. Only the converted value is compared with the stored one.
    newValue = DataTypes.get( property ).asPersistentDataType().applicationToBean( this, property, newValue );

    // A write equal to the stored value changes nothing: the row is not copied, no change is
    // reported, and false is returned.
    if (!ObjectUtils.equals(newValue, oldValue)) {
      // Any real change clears the newly imported flag.
      if (this instanceof Sourceable)
        ((Sourceable) this).setNewlyImported(false);
      copyRowOnWrite(); // if the current row is immutable, a new row must be created to store this value before making the change.
      // The row reports whether this write may have changed the bean's changed/unchanged state,
      // and that result is passed on to handleChange.
      boolean possibleStateChange = getDataObject().setColumnValue( property, newValue );
      handleChange( ChangeType.PROPERTY, possibleStateChange, property, oldValue);
      return true;
    }
    return false;
  }

  private void checkValueWithPropertyType( IEntityPropertyInfo property, Object newValue ) {
    if (newValue != null) {
      IType valueType;
      // A Key assigned to a link is checked by the type it names, not by the Key class itself.
      if (property.isLink() && newValue instanceof Key) {
        valueType = ((Key) newValue).getType();
      } else {
        valueType = TypeSystem.getFromObject(newValue);
      }
      if (!property.getFeatureType().isAssignableFrom(valueType)) {
        throw new IllegalArgumentException(PLDisplayKeys.Java_Bean_ValueNotOfType.localize(newValue, valueType,
            property.getFeatureType().getDisplayName()));
      }
    }
  }

  private void validateValueWithDataType( IEntityPropertyInfo property, Object newValue ) {
    // skip validation for view entities
    if(property.getOwnersType().isViewEntity()) {
      return;
    }
    IDataType dataType = DataTypes.get( property );
    // Constrained values are checked here only when their data type asks for validation on set.
    // Otherwise any checking happens later.
    if( dataType != null && dataType.asConstrainedDataType().isValidateOnSet()) {
      dataType.asConstrainedDataType().validateValue( this, property, newValue );
    }
  }   

  public void rekey(ILinkPropertyInfo linkProp, Key newId) {
    // A rekey is an internal change and goes straight to the column, skipping the link permission
    // and bundle logic in setFieldValue.
    setDataFieldValue(linkProp, newId, true);
  }

  protected void setForeignKeyId(ILinkPropertyInfo linkProp, Key fKId, boolean internalChange) {
    setDataFieldValue(linkProp, fKId, internalChange);
  }

  protected KeyableBean addAssociatedBean(KeyableBean bean, ILinkPropertyInfo link) {
    return getBundle().add(bean);
  }

  @Override
  public Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty) {
    checkIsInBundle();
    Object value = null;

    // The bean field value (the field which we use as a matcher within the array)
    IArrayPropertyInfo array = associativeArrayProperty.getParentArray();
    Object propValue = array.getAccessor().getValue( this );
    if (propValue != null) {
      List<Bean> matches = new ArrayList<Bean>();
      // The parent array may be held as a collection or as a plain array. Both are iterated the
      // same way.
      Iterable<? extends Bean> iterable = array.isCollection() ? (IEntityCollection)propValue : Arrays.asList( (Bean[]) propValue );
      for (Bean arrayValue : iterable) {
        Object fieldValue = arrayValue.getFieldValue(associativeArrayProperty.getField());
        Object valueToMatch = associativeArrayProperty.getMatchingValue();
        // Handle case of a lookup on a foreign key
        // Allows you to use a filtered array with only an ID value as the matcher.
        if( fieldValue instanceof Key && valueToMatch instanceof KeyableBean ) {
          valueToMatch = ((KeyableBean) valueToMatch).getId();
        }
        else {
          // Make sure to coerce the values to be of the same type as the fields we intend to match with
          fieldValue = CommonServices.getCoercionManager().convertValue( fieldValue, TypeSystem.getFromObject(valueToMatch) );
        }
        if( ObjectUtils.equals( fieldValue, valueToMatch ) ) {
          matches.add( arrayValue );
          if( !associativeArrayProperty.isArray() ) {
            // not returning an array, so break on the first match
            break;
          }
        }
      }
      if( associativeArrayProperty.isArray() ) {
        IEntityType fieldValueType = array.getComponentEntityType();
        value = matches.toArray( (Object[]) fieldValueType.makeArrayInstance( matches.size() ) );
      }
      else {
        if( matches.size() > 1 ) {
          throw new IllegalStateException( "Expected max one match for associative array property " + associativeArrayProperty + "" +
                                           " on array " + array );
        }
        // When the parent array value is null, the result is null even for array-valued
        // associative properties, not an empty array.
        value = matches.isEmpty() ? null : (Bean) matches.get(0);
      }
    }
    return value;
  }

  @Override
  public void setAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty, Object value) {
    // The old element's matching field is cleared first so it stops matching. The new element is
    // then added and given the matching value, which keeps lookups single-valued. value is
    // dereferenced, so it must be a non-null Bean.
    Bean oldValue = (Bean) getAssociativeArrayValue(associativeArrayProperty);
    IEntityPropertyInfo associativeField = associativeArrayProperty.getField();
    if (oldValue != null) {
      oldValue.setFieldValue(associativeField, null);
    }
    IArrayPropertyInfo array = associativeArrayProperty.getParentArray();
    addArrayElement(array, (Bean) value);
    Object newValue = associativeArrayProperty.getMatchingValue();
    ((Bean) value).setFieldValue(associativeField, newValue);
  }

  /**
   * Sets the foreign key of the link property to the id of the associated bean.
   * Copies any internal only fields from the original associated bean (if any) into the new one.
   * Then, cleanly re-assigns this field via addAssociatedBean and setFieldValue.
   *
   * @param linkProp the property to work on
   * @param mergedBean the bean to merge with
   */
  public void mergeForeignKeyBean(ILinkPropertyInfo linkProp, KeyableBean mergedBean) {
    Key fkId = null;
    if (mergedBean != null) {
      fkId = mergedBean.getId();

      // make sure the merged bean is in the bundle.
      mergedBean = addAssociatedBean(mergedBean, linkProp);

      // copy the internal only fields from the original into the merged bean.
      KeyableBean existingBean = (KeyableBean) getFieldValue(linkProp, true);
      if (existingBean != null) {
        Iterator<IEntityPropInfoInternal> iterator = existingBean.getEntityIntrinsicType().getEntityProperties();
        while (iterator.hasNext()) {
          IEntityPropInfoInternal property = iterator.next();
          if (property.isInternalOnlyField()) {
            mergedBean.setFieldValue(property, existingBean.getFieldValue(property, true));
          }
        }
      }
    }

    // assign the (potentially) merged bean
    setFieldValue(linkProp, fkId);
  }

  protected Key getForeignKeyId(ILinkPropertyInfo field) {
    return (Key)getDataFieldValue(field);
  }

  @Override
  public boolean addArrayElement( IArrayPropertyInfo array, Bean element ) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  @Override
  public boolean removeArrayElement( IArrayPropertyInfo array, Bean element ) {
    throw new UnsupportedOperationException("Non-keyable bean can't have an array");
  }

  private IEntityPropertyInfo getEntityProperty( String field ) {
    IPropertyInfo property = getEntityIntrinsicType().getTypeInfo().getProperty(field);
    // Name-based access works only for properties declared as columns in the data model files.
    // Other properties, including those known to the type, are rejected.
    if( property instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) property).isColumnInDMFile() ) {
      return (IEntityPropertyInfo) property;
    }
    throw new IllegalArgumentException("The property \"" + getEntityIntrinsicType().getRelativeName() + '.' + 
      field + "\" only works with database-backed properties defined in the data model configuration files.");
  }

  @Override
  public Bean createNewBeanFromData(EntityBundle bundle, boolean cloneOwnedArrays) {
    return createNewBeanFromData(cloneRow(), bundle, cloneOwnedArrays);
  }

  @Override
  public Bean shallowCopy() {
    return createNewBeanFromData(getBundle(), false);
  }

  protected EntityRow cloneRow() {
    EntityRow row = (EntityRow) getDataObject().clone();
    // The clone's pending versions are committed before the reset, so the reset values become the
    // only edits and are committed again once the new bean is built.
    row.commitAllVersionsAndPushNewVersion();
    resetFieldsOnClone(row);
    return row;
  }

  protected Bean createNewBeanFromData(EntityRow row, EntityBundle bundle, boolean cloneOwnedArrays) {
    AbstractKeyableBeanProxy newBean = (AbstractKeyableBeanProxy)newBeanInstance(row, bundle);
    if (cloneOwnedArrays) {
      // clone each owned array element and point it at the new bean
      List<IArrayPropertyInfo> ownedArrays = getEntityIntrinsicType().getTypeInfo().getCachedOwnedArraysInDMFile();
      for(IArrayPropertyInfo ownedArray : ownedArrays) {
        Bean[] values = (Bean[])getFieldValue(ownedArray);
        if (values != null) {
          for ( Bean original : values ) {
            // Each owned element is cloned deeply into the target bundle and then pointed at the
            // new bean through the array's back-reference property.
            Bean clone = original.createNewBeanFromData(bundle, true);
            clone.setFieldValue( ownedArray.getAssociatedProperty(), newBean.getId());
          }
        }
      }
    }

    // Notify bean of change 
    newBean.handleChange(ChangeType.COMMIT, row.commitAllVersionsAndPushNewVersion(), null, null);
    return newBean;
  }

  /**
   * Hook for subclasses to pre-set fields to their default values when cloning.
   * @param row the row that will be used in the cloned bean. Any fields changed on this row will be changed on the new bean.
   */
  protected void resetFieldsOnClone( EntityRow row ) {
    // Entities that support LoadCommands must clear the LoadCommand ID before creating the new instance.
    IColumnPropInfoInternal loadCommandProperty = LOADCOMMANDID_DYNPROP.get( getEntityIntrinsicType() );
    if( loadCommandProperty != null ) {
      row.setColumnValue( loadCommandProperty, null );
    }
  }

  protected void handleChange(ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property, Object oldValue) {
  }

  /**
   * Operation that affects all versions of data object.
   *
   * @param property the particular property
   */
  public void commitFieldToAllVersions(IEntityPropertyInfo property) {
    // A null property is a no-op.
    if (property == null) return;

    // Immutable rows are left untouched because they may be shared. Their versions are not
    // committed here.
    if (!getDataObject().isImmutable()) {
      handleChange(ChangeType.COMMIT, getDataObject().commitFieldToAllVersions(property), null, null);
    }
  }

  public void commitAllVersionsAndPushNewVersion() {
    if (!getDataObject().isImmutable()) {
      handleChange(ChangeType.COMMIT, getDataObject().commitAllVersionsAndPushNewVersion(), null, null);
    } else {
      // An immutable row cannot take a new version, so it is copied first. The copy arrives with a
      // version already pushed.
      copyRowOnWrite();
    }
  }

  public void pushVersion() {
    if (!getDataObject().isImmutable()) {
      getDataObject().pushVersion();
      getOrCreateBeanEvents().pushVersion();
    } else {
      copyRowOnWrite();
    }
  }

  public void commitVersion() {
    if (!getDataObject().isImmutable()) {
      handleChange(ChangeType.COMMIT, getDataObject().commitVersion(), null, null);
    }
  }

    public void rollbackVersion() {
    if (!getMinimalDataObject().isImmutable()){
      BeanEvents beanEvents = getOrCreateBeanEvents();
      // Event versions are popped only above the base level, so rolling back a bean that never
      // pushed leaves an empty event store.
      if (beanEvents.getVersion() > 0) {
        beanEvents.popVersion();
      }
      handleChange(ChangeType.ROLLBACK, getDataObject().rollbackVersion(), null, null);
    }
  }

  public void rollbackCleanup() {}

  /**
   * Returns the current change version of the underlying data object.
   * 
   * @return the current change version
   */
  public int getChangeVersion() {
    return getDataObject().getVersion();
  }
  
  public void afterCommit() {
    // After a commit, a restored bean is treated like any other persisted bean.
    _restored = false;
  }

  @Override
  public boolean isBeanChanged() {
    // Includes owned-array changes. isBeanForUpdate below looks only at this bean's own row and
    // events.
    return isAnyFieldChanged() || hasEvents();
  }

  /**
   * @return true iff any field on this bean's row has changed
   */
  public boolean isAnyLocalFieldChanged() {
    return getDataObject().isAnyFieldChanged();
  }

  public boolean isBeanForUpdate() {
    return isAnyLocalFieldChanged() || hasEvents();
  }

  @Override
  public boolean isAnyFieldChanged() {
    return getDataObject().isAnyFieldChanged() || isAnyOwnedArrayChanged();
  }

  private boolean isAnyOwnedArrayChanged() {
    List<IArrayPropertyInfo> ownedArraysInDMFile = getEntityIntrinsicType().getTypeInfo().getCachedOwnedArraysInDMFile();
    for(IArrayPropertyInfo entityProperty : ownedArraysInDMFile) {
      if (isFieldChanged(entityProperty)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isFieldChanged( String field ) {
    return isFieldChanged(getEntityProperty(field));
  }

  @Override
  public boolean isFieldChanged(IEntityPropertyInfo property) {
    // Array changes are read from the bundle's change summary. This requires an EntityBundleImpl
    // bundle and a keyable bean, otherwise the casts fail.
    if ( property.isArray() ) {
      // Array changes are taken from the bundle's change summary.
      return ((EntityBundleImpl)getBundle()).getBundleChangeSummary().hasChangedElements((KeyableBean) this, property.asArray());
    } else if (property.isLink()) {
      if (property.asLink().isEdgeLink()){
        // Edge link changes are tracked on the backing array.
        return isFieldChanged(property.asLink().asEdgeLink().getArrayProperty());
      } else if (property.asLink().isOneToOneLink()) {
        // One-to-one links, like edge links, are tracked through their backing array.
        return isFieldChanged(((IOneToOnePropInfoInternal)property.asLink().asOneToOne()).getArrayProperty());
      }
    }
    return getDataObject().isFieldChanged(((IEntityPropInfoInternal) property));
  }

  /**
   * @return true iff elements of this array have been updated
   */
  @Override
  public boolean isArrayElementChanged( IArrayPropertyInfo array ) {
    return getArrayChangeSummary( array ).hasUpdates();
  }

  @Override
  public boolean isArrayElementChanged( String array ) {
    return isArrayElementChanged( getEntityProperty( array ).asArray() );
  }

  @Override
  public Bean[] getChangedArrayElements( IArrayPropertyInfo array ) {
    Collection<? extends KeyableBean> updated = getArrayChangeSummary( array ).getUpdatedElements();
    // The result is typed as KeyableBean[]. It is empty when nothing was updated.
    return updated.toArray(new KeyableBean[updated.size()]);
  }

  @Override
  public Bean[] getChangedArrayElements( String array ) {
    return getChangedArrayElements( getEntityProperty( array ).asArray() );
  }

  /**
   * @return true iff this bean has changed elements added or removed
   */
  @Override
  public boolean isArrayElementAddedOrRemoved( IArrayPropertyInfo array ) {
    BundleChanges.ArrayChanges changes = getArrayChangeSummary( array );
    return changes.hasAdditions() || changes.hasRemovals();
  }

  @Override
  public boolean isArrayElementAddedOrRemoved( String array ) {
    return isArrayElementAddedOrRemoved( getEntityProperty( array ).asArray() );
  }

  @Override
  public Bean[] getRemovedArrayElements( IArrayPropertyInfo array ) {
    Collection<? extends KeyableBean> removed = getArrayChangeSummary(array).getRemovedElements();
    return removed.toArray(new KeyableBean[removed.size()]);
  }

  @Override
  public Bean[] getRemovedArrayElements( String array ) {
    return getRemovedArrayElements( getEntityProperty( array ).asArray() );
  }

  @Override
  public Bean[] getAddedArrayElements( IArrayPropertyInfo array ) {
    Collection<? extends KeyableBean> added = getArrayChangeSummary(array).getAddedElements();
    return added.toArray(new KeyableBean[added.size()]);
  }

  @Override
  public Bean[] getAddedArrayElements(String array) {
    return getAddedArrayElements(getEntityProperty(array).asArray());
  }

  private BundleChanges.ArrayChanges getArrayChangeSummary( IArrayPropertyInfo array ) {
    BundleChanges bundleChanges = ((EntityBundleImpl)getBundle()).getBundleChangeSummary();
    return bundleChanges.getArrayChangeSummary((KeyableBean) this, array);
  }

  @Override
  public Object getOriginalValue( String field ) {
    return getOriginalValue(getEntityProperty(field));
  }

  @Override
  public Object getOriginalValue( IEntityPropertyInfo info ) {
    IEntityPropInfoInternal prop = (IEntityPropInfoInternal) info;
    if (prop.isLink() && prop.asLink().isEdgeLink()) {
      // The original value is the first element of the original backing array, loaded into a separate bundle.
      EntityBundleImpl b = new EntityBundleImpl();
      IArrayPropertyInfo arrayProp = prop.asEdgeLink().getArrayProperty();
      Object value = getOriginalVirtualArray(arrayProp, b);
      KeyableBean retValue = getFirstArrayValue(arrayProp, value);
      return retValue;
    } else if (prop.isLink() && prop.asLink().isVirtual()) {
      // No original value is available for other virtual links.
      return null;
    } else {
      Object originalValue;
      if( prop.isArray() ) {
        EntityBundleImpl b = new EntityBundleImpl();
        originalValue = getOriginalVirtualArray(prop.asArray(), b);
      } else {
        originalValue = DataTypes.get( prop ).asPersistentDataType().beanToApplication(
            this,
            prop,
            getDataObject().getOriginalValue( prop ) );
      }

      return originalValue;
    }
  }

  private KeyableBean getFirstArrayValue( IArrayPropertyInfo arrayProp, Object value ) {
    KeyableBean retValue = null;
    if (arrayProp.isCollection() && value != null) {
      IEntityCollection<?> col = (IEntityCollection) value;
       Iterator<? extends KeyableBean> iter = ( Iterator<? extends KeyableBean> )  col.iterator();
      if (iter.hasNext()) {
        retValue = iter.next();
      }
    } else {
      KeyableBean[] array = (KeyableBean[]) value;
      // A null or empty array has no first element and yields null.
      retValue = array == null || array.length == 0 ? null : array[0];
    }
    return retValue;
  }

  /**
   * Returns the original value of the array represented as the return of getFieldValue(prop), before any changes.
   * Note the objects returned are original versions of the elements loaded into <code>bundle</code>.
   */
  private Object getOriginalVirtualArray(IArrayPropertyInfo prop, EntityBundle bundle) {
    if (prop.isCollection()) {
      return getOriginalVirtualArrayCollection(prop, bundle);
    } else {
      return getOriginalVirtualArrayAsKeyableBeanArray(prop, bundle);
    }
  }

  private KeyableBean[] getOriginalVirtualArrayAsKeyableBeanArray(IArrayPropertyInfo prop, EntityBundle bundle) {
    Set<KeyableBean> originalBeans = getOriginalBeans(prop);

    // The array length equals the number of original beans. Element order follows set iteration
    // and is not defined.
    KeyableBean[] array = (KeyableBean[]) prop.getComponentEntityType().makeArrayInstance(originalBeans.size());
    int j = 0;
    for (KeyableBean bean : originalBeans) {
      array[j++] = (KeyableBean) ((BeanProxy) bean).getOriginalVersion(bundle);
    }
    return array;
  }

  private IEntityCollection getOriginalVirtualArrayCollection(IArrayPropertyInfo prop, EntityBundle bundle) {
    EntityCollectionImpl<KeyableBean> collection = new EntityCollectionImpl<KeyableBean>(this, prop);
    for (KeyableBean bean : getOriginalBeans(prop)) {
      collection.add((KeyableBean) ((BeanProxy) bean).getOriginalVersion(bundle));
    }
    return collection;
  }

  /**
   * Returns the original EntityBeans that are in the array given the change summary and the non-original beans.  This
   * will be empty for new entities.
   */
  private Set<KeyableBean> getOriginalBeans(IArrayPropertyInfo prop) {
    // The original membership is rebuilt as current elements, minus those added in this bundle,
    // plus those removed. For example, current {A, B, C} with C added and D removed gives {A, B,
    // D}. For a new entity every element counts as added, so the set ends up empty.
    Collection<? extends KeyableBean> value = prop.isCollection() ?
        (IEntityCollection<KeyableBean>) getFieldValue(prop) :
        Arrays.asList((KeyableBean []) getFieldValue(prop));
    Set<KeyableBean> originalBeans = new HashSet<KeyableBean>(value);

    BundleChanges.ArrayChanges changes = getArrayChangeSummary(prop);
    originalBeans.removeAll(changes.getAddedElements());
    originalBeans.addAll(changes.getRemovedElements());
    return originalBeans;
  }

  @Override
  public Bean getOriginalVersion() {
    // A non-keyable bean's original gets no bundle, so accessors that require a bundle will throw
    // on it.
    EntityBundle bundle = null;  // Don't want this loaded into the real bundle.
    if (this instanceof KeyableBean) {
      // Keyable beans get a separate bundle, so that the original bean and the original versions
      // of its related beans are loaded together.
      bundle = new EntityBundleImpl();
    }
    
    return getOriginalVersion(bundle);
  }

  /**
   * Returns the original entity bean, loaded into the given bundle rather than this bean's bundle.
   * Arrays or other fields that touch other entities may not point to the same entity instance
   * as the original bean this came from, which can break identity.  This is _only_ safe to use if you
   * are confident that when this original entity is being considered all the information you need
   * is set in this bean itself.
   * @param bundle bundle to load the original bean into
   * @return The original bean.
   */
  private Bean getOriginalVersion(EntityBundle bundle) {
    EntityRow row = (EntityRow) getDataObject().clone();
    // Rollback runs on a clone, so this bean's live row and pending changes are untouched.
    row.rollbackAllVersionsAndPushNewVersion();
    BeanProxy originalBean = newBeanInstance(row, bundle);

    // Load the original versions of the owned arrays into the bundle as well.
    List<IArrayPropertyInfo> ownedArrays = originalBean.getEntityIntrinsicType().getTypeInfo().getCachedOwnedArraysInDMFile();
    for (IArrayPropertyInfo ownedArray : ownedArrays) {
      getOriginalVirtualArray(ownedArray, bundle);
    }

    return originalBean;
    
  }

  @Override
  public Set getChangedFieldsIncludingOwnedArrays() {
    Set<IEntityPropertyInfo> changedFields = getDataObject().getChangedFields();
    List<IArrayPropertyInfo> ownedArrays = getEntityIntrinsicType().getTypeInfo().getCachedOwnedArraysInDMFile();
    for(IArrayPropertyInfo ownedArray : ownedArrays) {
      if (isFieldChanged(ownedArray)) {
        changedFields.add(ownedArray);
      }
    }
    return changedFields;

  }

  @Override
  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow() {
    Set changedFields = getDataObject().getChangedFields();
    return changedFields;
  }

  @Override
  public Set getChangedFieldsAsStrings() {

    Set changedProperties = getChangedFieldsIncludingOwnedArrays();
    Set<String> changedFields = new HashSet<String>();
    for (Object changedProperty : changedProperties) {
      IEntityPropertyInfo propertyInfo = (IEntityPropertyInfo) changedProperty;
      changedFields.add(propertyInfo.getName());
    }
    return changedFields;
  }

  @Override
  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( !( o instanceof BeanProxy ) ) return false;

    final BeanProxy beanProxy = (BeanProxy) o;

    // Equality and hash code both come from the row, so two proxies over equal rows are equal and
    // hash alike.
    return getMinimalDataObject().equals( beanProxy.getMinimalDataObject() );
  
  }

  @Override
  public int hashCode() {
    return getMinimalDataObject().hashCode();
  }


  @Override
  public final String toString() {
    // toString depends on the display name. On a bean with no bundle and no cached name, it throws
    // the same IllegalStateException as other bundle-bound accessors.
    return getDisplayName();
  }

  @Override
  public int compareTo( Bean o ) {
    return BeanComparator.INSTANCE.compare(this,o);
  }

  
  private void checkIsInBundle() {
    if( getBundle() == null ) {
      throw new IllegalStateException("Attempt to access bean of type \""
              + getEntityIntrinsicType().getRelativeName()
              + "\" id=" + ( getDataObject() == null ? "<null>" : getDataObject().getId() )
              + " with a null bundle" );
    }
  }

  protected void checkIsWriteable( IEntityPropertyInfo info ) {
    checkIsInBundle();
    if( !getBundle().isWriteable() ) {
      throw new IllegalStateException("Cannot modify a bean of type " + getEntityIntrinsicType().getRelativeName()
              + " that is in a readonly bundle");
    }
  }

  /**
   * Performs copy-on-write for a bean. If the bean's row is immutable, clones the row, pushes a version on the new
   * copy, and sets the row into the bean.
   */
  protected void copyRowOnWrite() {
    EntityRow row = _row;
    // push a version onto the row in case the row was immutable
    if (row.isImmutable()) {
      row = (EntityRow) row.clone();
      setDataObject(row);
      row.pushVersion();
      Profiler.peek().incrementCounter("BeanProxy_CopiedOnWrite");
    }
  }

  /**
   * Get a component by entity type, inherited from ComponentOwner.
   *
   * @param componentType The type of component to return.
   * @return An instance of the component, if it exists, or if no such component exists, null.
   */
  @Override
  public Object getComponent( IEntityType componentType ) {
    if( _components == null ) {
      return null;
    }

    for( Map.Entry<IComponentRefPropertyInfo, Object> entry : _components.entrySet() ) {
      // Returns the first component whose reference has this feature type. Map iteration order is
      // not defined when two references share a type.
      if( entry.getKey().getFeatureType().equals(componentType) ) {
        return entry.getValue();
      }
    }
    return null;
  }

  /**
   * Get a component based on its reference feature, inherited from ComponentOwner.
   *
   * @param ref The feature reference of the component.
   * @return An instance of the component, if it exists, or if no such component exists, null.
   */
  @Override
  public Object getComponent( IComponentRefPropertyInfo ref ) {
    if( _components == null ) {
      return null;
    }
    return _components.get( ref );
  }

  /**
   * Creates all component entity instances.
   */
  protected void createComponents() {
    List<IComponentRefPropertyInfo> componentRefs = getEntityIntrinsicType().getTypeInfo().getComponents();
    if( !componentRefs.isEmpty() ) {
      _components = new HashMap<IComponentRefPropertyInfo, Object>();
      for( IComponentRefPropertyInfo ref : componentRefs ) {
        _components.put( ref, createComponent( ref ) );
      }
    }
  }

  private Object createComponent( IComponentRefPropertyInfo ref ) {
    IEntityTypeInternal componentType = (IEntityTypeInternal) ref.getFeatureType();
    Class entityImplClass = componentType.getEntityImplClass();
    if( entityImplClass == null ) {
      return null; // the Gosu component class does not exist, this is fine
    }

    try {
      // A component class needs a public constructor taking the owner bean and its reference. Any
      // reflective failure is wrapped as unchecked.
      Constructor constructor = entityImplClass.getConstructor( BeanProxy.class, IComponentRefPropertyInfo.class );
      return constructor.newInstance( this, ref );
    }
    catch( Exception e ) {
      throw new RuntimeException( e );
    }
  }
}
