/*
 * Holds one exchange-rate set as a bean. Column values live in the bean's row. Other behaviour
 * goes to implementation classes chosen by interface name. Property getters and setters read and
 * write fields through the internal interface, which is built on first use and keyed by the static
 * *_PROP references. Methods such as getExchangeRate, copy or touch fetch an implementation from
 * the delegate loader by interface name and cast it to that interface. The static block builds
 * DELEGATE_MAP and registers a friend accessor, through which other code reaches the delegates,
 * the internal view or a bare instance. The inner _Internal class sends most calls back to the
 * outer bean, shares its loader and adds calculateExchangeRateMap.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ExchangeRateSet entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ExchangeRateSet")
public class ExchangeRateSet
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods {
  /**
   * Names the entity type by its full name. Every property reference below is built from it, so it
   * has to be declared before them, as it is, for static initialisation to see it set.
   */
  public static final EntityTypeReference<ExchangeRateSet> TYPE = new EntityIntrinsicTypeReference<ExchangeRateSet>("entity.ExchangeRateSet");
  /**
   * Each *_PROP constant pairs TYPE with a property name and is resolved through get() on every
   * accessor call. The name string must match the entity's property exactly, or the lookup cannot
   * find it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EFFECTIVEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EffectiveDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXPIREDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExpireDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MARKETRATES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MarketRates");
  /**
   * ExchangeRates is the only array property here. It uses the array cache class, and
   * addToExchangeRates and getExchangeRates go through it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> EXCHANGERATES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "ExchangeRates");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are link properties read back as User beans. CreateUserID and
   * UpdateUserID are separate column properties read as Keys.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Created on the first call to __getDelegateManager and reused after that, so every delegated
   * method of this bean and of its _Internal view goes through this one loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Built on the first call to __getInternalInterface. Every field getter and setter in this class
   * goes through it.
   */
  private com.elnovio._generated.entity.ExchangeRateSetInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so this constructor works only where
   * Transaction.getCurrent() yields one.
   */
  public ExchangeRateSet() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public ExchangeRateSet(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Runs the empty constructor first, which sets nothing. It then initialises the new instance
    // in the provider's bundle with an empty argument list. A null bundleProvider fails with
    // NullPointerException on the getBundle call.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no initialisation and never calls initNewBeanInstance. newEmptyInstance in the friend
   * accessor relies on it to get a bare instance.
   */
  protected ExchangeRateSet(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view. It is kept apart from __getInternalInterface so that the view
   * is created only once, and a subclass can override it to return its own view.
   */
  protected com.elnovio._generated.entity.ExchangeRateSetInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the class-wide map. A subclass may override this to supply another map, but the
   * override takes effect only if it is in place before the loader is first built, because the
   * loader is cached in _delegateManager.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the view on the first call and caches it, so every later call returns the same object.
   */
  protected com.elnovio._generated.entity.ExchangeRateSetInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps fully qualified interface names to implementation class names. It is filled once in the
   * static block below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys must match the strings passed to getImplementation in the methods below, for example
    // KeyableBeanPublicMethods for copy, getID and remove. Bean-level interfaces map to
    // AbstractEditableRetireableBeanProxy, and the two exchange-rate interfaces map to
    // ExchangeRateSetImpl.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods","com.elnovio.pl.domain.currency.impl.ExchangeRateSetImpl");
    mapping.put("com.elnovio.pl.domain.currency.impl.ExchangeRateSetInternalMethods","com.elnovio.pl.domain.currency.impl.ExchangeRateSetImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Assigned before the accessor is registered, so validateImplementations, which reads
    // DELEGATE_MAP, cannot run while it is still unset.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ExchangeRateSet.class,mapping);
    // Registers the hooks other code uses to reach this bean's delegates, its internal view and a
    // bare instance. On the bean itself these are reachable only through protected methods.
    com.elnovio._generated.entity.ExchangeRateSetInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ExchangeRateSet,com.elnovio._generated.entity.ExchangeRateSetInternal>() {
      @Override
      public Object getImplementation( ExchangeRateSet dlvBean, String delegatedType ) {
        // Looks the implementation up through the bean's own cached loader, so the caller gets
        // what the bean's delegated methods would use.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ExchangeRateSetInternal getInternalInterface( ExchangeRateSet dlvBean ) {
        // A null bean yields a null view instead of an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ExchangeRateSet newEmptyInstance() {
        // Goes through the no-op constructor, so the instance is neither placed in a bundle nor
        // initialised.
        return new ExchangeRateSet( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the whole class map rather than one bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Appends the rate through the internal view's array support for the ExchangeRates property.
   * Unlike the rate lookups below, it does not go to ExchangeRateSetImpl.
   */
  public void addToExchangeRates(entity.ExchangeRate value) {
    __getInternalInterface().addArrayElement(EXCHANGERATES_PROP.get(),value);
  }

  /**
   * Looks up the implementation registered for KeyableBeanPublicMethods, which is
   * AbstractEditableRetireableBeanProxy in the map, and casts it to that interface. The string key
   * and the cast type must name the same interface, or the cast fails at run time.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Field getters read the row through the internal view and cast the stored value to the declared
   * return type.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Description and Name are read and written through getFieldValueForCodegen and
   * setFieldValueForCodegen, not the plain getFieldValue path the other columns use.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  /**
   * Both currency lookups go to ExchangeRateSetImpl through ExchangeRateSetPublicMethods. p0 and
   * p1 are passed on in the same order, so swapping the arguments asks for a different pair.
   */
  public java.math.BigDecimal getExchangeRate(typekey.Currency p0, typekey.Currency p1) {
    return ((com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods"))
    .getExchangeRate(p0, p1);
  }

  public entity.ExchangeRate getExchangeRateEntity(typekey.Currency p0, typekey.Currency p1) {
    return ((com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods"))
    .getExchangeRateEntity(p0, p1);
  }

  /**
   * Reads the ExchangeRates array property and casts it to an ExchangeRate array.
   */
  public entity.ExchangeRate[] getExchangeRates() {
    return (entity.ExchangeRate[])__getInternalInterface().getFieldValue(EXCHANGERATES_PROP.get());
  }

  /**
   * getID is answered by the KeyableBeanPublicMethods delegate, while getId below reads the Id
   * column directly through the internal view.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  /**
   * The public ID is not a column here. Both reading and writing it go to the
   * KeyableBeanPublicMethods delegate.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  public java.util.Date getUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATETIME_PROP.get());
  }

  public entity.User getUpdateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(UPDATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getUpdateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(UPDATEUSERID_PROP.get());
  }

  /**
   * The stored Boolean is unboxed into the primitive return. An unset MarketRates value therefore
   * throws NullPointerException here, even though setMarketRates accepts null.
   */
  public boolean isMarketRates() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(MARKETRATES_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Answered by the RetireablePublicMethods delegate rather than by reading a column in this
   * class. It returns a boxed Boolean.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  /**
   * Reached through the internal KeyableBeanInternalMethods interface, yet exposed as public on
   * the bean.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * Returns the KeyableBean that the delegate hands back from its refresh.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the version column directly. touch below goes to the VersionablePublicMethods delegate
   * instead.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  /**
   * EffectiveDate and ExpireDate are written independently. This class does not compare them.
   */
  public void setEffectiveDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(EFFECTIVEDATE_PROP.get(),value);
  }

  public void setExpireDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(EXPIREDATE_PROP.get(),value);
  }

  /**
   * Takes a Boolean, so null can be stored, and isMarketRates then throws when it reads it.
   */
  public void setMarketRates(java.lang.Boolean value) {
    __getInternalInterface().setFieldValue(MARKETRATES_PROP.get(),value);
  }

  public void setName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Goes to the VersionablePublicMethods implementation, which the map sets to
   * AbstractEditableRetireableBeanProxy.
   */
  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.ExchangeRateSetInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean share one loader and resolve
     * delegates the same way.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ExchangeRateSet.this.__getDelegateManager();
    }

    @Override
    public void addToExchangeRates(entity.ExchangeRate value) {
      // The view's entity methods forward to the outer bean. Because those methods are public and
      // not final, an override in a subclass of ExchangeRateSet also applies to calls made through
      // the view.
      ExchangeRateSet.this.addToExchangeRates(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return ExchangeRateSet.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ExchangeRateSet.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ExchangeRateSet.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ExchangeRateSet.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ExchangeRateSet.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ExchangeRateSet.this.getCreateUserID();
    }

    @Override
    public java.lang.String getDescription() {
      return ExchangeRateSet.this.getDescription();
    }

    @Override
    public java.math.BigDecimal getExchangeRate(typekey.Currency p0, typekey.Currency p1) {
      // Forwards with p0 and p1 in the same order to the outer method, which asks
      // ExchangeRateSetImpl.
      return ExchangeRateSet.this.getExchangeRate(p0, p1);
    }

    @Override
    public entity.ExchangeRate getExchangeRateEntity(typekey.Currency p0, typekey.Currency p1) {
      return ExchangeRateSet.this.getExchangeRateEntity(p0, p1);
    }

    @Override
    public entity.ExchangeRate[] getExchangeRates() {
      return ExchangeRateSet.this.getExchangeRates();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ExchangeRateSet.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ExchangeRateSet.this.getId();
    }

    @Override
    public java.lang.String getName() {
      return ExchangeRateSet.this.getName();
    }

    @Override
    public java.lang.String getPublicID() {
      return ExchangeRateSet.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return ExchangeRateSet.this.getRetiredValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ExchangeRateSet.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ExchangeRateSet.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ExchangeRateSet.this.getUpdateUserID();
    }

    @Override
    public boolean isMarketRates() {
      return ExchangeRateSet.this.isMarketRates();
    }

    @Override
    public boolean isNew() {
      return ExchangeRateSet.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      // Forwards to the outer bean, which asks the RetireablePublicMethods delegate.
      return ExchangeRateSet.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return ExchangeRateSet.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ExchangeRateSet.this.refresh();
    }

    @Override
    public void remove() {
      ExchangeRateSet.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ExchangeRateSet.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ExchangeRateSet.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ExchangeRateSet.this.setCreateUser(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      ExchangeRateSet.this.setDescription(value);
    }

    @Override
    public void setEffectiveDate(java.util.Date value) {
      // Forwards to the outer setter, which writes EffectiveDate through this same view.
      ExchangeRateSet.this.setEffectiveDate(value);
    }

    @Override
    public void setExpireDate(java.util.Date value) {
      ExchangeRateSet.this.setExpireDate(value);
    }

    @Override
    public void setMarketRates(java.lang.Boolean value) {
      ExchangeRateSet.this.setMarketRates(value);
    }

    @Override
    public void setName(java.lang.String value) {
      ExchangeRateSet.this.setName(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ExchangeRateSet.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ExchangeRateSet.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ExchangeRateSet.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      ExchangeRateSet.this.touch();
    }

    @Override
    public java.util.Map<com.elnovio.pl.domain.currency.CurrencyPair,entity.ExchangeRate> calculateExchangeRateMap() {
      // Only the internal view offers this method. It goes to ExchangeRateSetImpl through
      // ExchangeRateSetInternalMethods and returns rate entities keyed by CurrencyPair.
      return ((com.elnovio.pl.domain.currency.impl.ExchangeRateSetInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.currency.impl.ExchangeRateSetInternalMethods"))
      .calculateExchangeRateMap();
    }

  }
}
