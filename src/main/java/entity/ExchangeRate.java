/*
 * Defines a persistent, retireable exchange-rate bean whose currency typekeys, ExchangeRateSet
 * link and rate columns are read and written through an internal interface keyed by static
 * property references. Identity, retirement, versioning and rate methods are instead looked up by
 * interface name in a fixed delegate map. The static initializer builds that map, sending the two
 * currency interfaces to ExchangeRateImpl and the bean interfaces to a retireable proxy, then
 * registers a friend accessor. The delegate loader and the internal view are built lazily and
 * cached per instance. The inner _Internal class shares that loader, forwards the entity methods
 * to the outer bean and adds two rate factory methods of its own.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ExchangeRate entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ExchangeRate")
public class ExchangeRate
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.currency.ExchangeRatePublicMethods {
  /**
   * TYPE comes first among the static fields because each _PROP reference below is constructed
   * from it during class initialization.
   */
  public static final EntityTypeReference<ExchangeRate> TYPE = new EntityIntrinsicTypeReference<ExchangeRate>("entity.ExchangeRate");
  /**
   * BaseCurrency and PriceCurrency use typekey property references and are read back as
   * typekey.Currency. Their getters and setters are plain row access, with no currency logic in
   * this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> BASECURRENCY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "BaseCurrency");
  /**
   * ExchangeRateSet is a link with a getter but no setter in this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> EXCHANGERATESET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ExchangeRateSet");
  /**
   * NormalizedRate and RateScale are ordinary columns. Rate, by contrast, has no _PROP constant
   * here and is reached only through the ExchangeRatePublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NORMALIZEDRATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NormalizedRate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PRICECURRENCY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "PriceCurrency");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RATESCALE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RateScale");
  /**
   * RetiredValue is exposed read-only as a Long column here, while isRetired asks the
   * RetireablePublicMethods delegate; this class does not compute one from the other.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call; once created, it is shared with the _Internal
   * view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Holds the single internal view returned by __getInternalInterface; all column, typekey and
   * link accessors go through it.
   */
  private com.elnovio._generated.entity.ExchangeRateInternal _internal;

  /**
   * Binds the new bean to whatever Transaction.getCurrent() returns, passing it on as the bundle
   * provider.
   */
  public ExchangeRate() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Order matters: the Void constructor builds a bare instance first, then initNewBeanInstance
   * attaches it to the provider's bundle with an empty argument list. A null provider fails at
   * getBundle() with NullPointerException.
   */
  public ExchangeRate(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves every field at its default; newEmptyInstance uses it directly, and the public
   * constructors call it before bundle setup.
   */
  protected ExchangeRate(java.lang.Void dummy) {
  }

  /**
   * Overridable hook, consulted only while _internal is null.
   */
  protected com.elnovio._generated.entity.ExchangeRateInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Caches the loader on first use. For example, getRate() first builds it from this bean and
   * __getDelegateMap(), and a following isRetired() reuses it.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Subclasses change delegates by overriding this, which must happen before the loader is first
   * built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Builds the internal view on the first call and returns the cached one afterwards; every
   * getFieldValue and setFieldValue call in the class depends on it.
   */
  protected com.elnovio._generated.entity.ExchangeRateInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Eleven interface names map to implementations: the two currency keys go to ExchangeRateImpl
    // and the other nine go to the retireable bean proxy. The key string a delegated method passes
    // must match one of these entries exactly.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // The public and internal currency interfaces are registered separately even though both name
    // ExchangeRateImpl, so getRate/setRate and the _Internal factory methods each look up their
    // own key.
    mapping.put("com.elnovio.pl.domain.currency.ExchangeRatePublicMethods","com.elnovio.pl.domain.currency.impl.ExchangeRateImpl");
    mapping.put("com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods","com.elnovio.pl.domain.currency.impl.ExchangeRateImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Only isRetired looks up this key.
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Assigned before the friend accessor is registered below, so validateImplementations runs
    // against an assigned map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ExchangeRate.class,mapping);
    // Registers the accessor through which other code obtains delegates, the internal view or a
    // bare instance of this entity.
    com.elnovio._generated.entity.ExchangeRateInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ExchangeRate,com.elnovio._generated.entity.ExchangeRateInternal>() {
      @Override
      public Object getImplementation( ExchangeRate dlvBean, String delegatedType ) {
        // There is no null check on the bean here, unlike getInternalInterface, so a null argument
        // throws NullPointerException.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ExchangeRateInternal getInternalInterface( ExchangeRate dlvBean ) {
        // Null in, null out, rather than an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ExchangeRate newEmptyInstance() {
        // The instance skips initNewBeanInstance, so this code attaches no bundle to it.
        return new ExchangeRate( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated calls look up the implementation under the interface name, cast it and invoke the
   * same method. copy uses the KeyableBeanPublicMethods key, which the map sends to the retireable
   * bean proxy.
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
   * Casts the stored typekey value to typekey.Currency; a value of another type makes this cast
   * throw ClassCastException.
   */
  public typekey.Currency getBaseCurrency() {
    return (typekey.Currency)__getInternalInterface().getFieldValue(BASECURRENCY_PROP.get());
  }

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

  public entity.ExchangeRateSet getExchangeRateSet() {
    return (entity.ExchangeRateSet)__getInternalInterface().getFieldValue(EXCHANGERATESET_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Direct column read of Id, separate from getID above, which goes through the
   * KeyableBeanPublicMethods delegate.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * Returns the stored NormalizedRate column as is; getRate in this class does not read it but
   * asks the delegate.
   */
  public java.math.BigDecimal getNormalizedRate() {
    return (java.math.BigDecimal)__getInternalInterface().getFieldValue(NORMALIZEDRATE_PROP.get());
  }

  public typekey.Currency getPriceCurrency() {
    return (typekey.Currency)__getInternalInterface().getFieldValue(PRICECURRENCY_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Served by ExchangeRateImpl via the ExchangeRatePublicMethods key, so what it returns is
   * decided there, not by any column accessor in this class.
   */
  public java.math.BigDecimal getRate() {
    return ((com.elnovio.pl.domain.currency.ExchangeRatePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.currency.ExchangeRatePublicMethods"))
    .getRate();
  }

  /**
   * Returned boxed as Integer, so a null field value passes through; setRateScale, however,
   * accepts only a primitive int.
   */
  public java.lang.Integer getRateScale() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(RATESCALE_PROP.get());
  }

  /**
   * Read-only here, since no setter for RetiredValue exists in this class.
   */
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

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Returns a boxed Boolean from the RetireablePublicMethods delegate; a caller unboxing a null
   * result into boolean gets NullPointerException.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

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
   * Typekey setters pass the Currency straight to setFieldValue under the matching typekey
   * reference.
   */
  public void setBaseCurrency(typekey.Currency value) {
    __getInternalInterface().setFieldValue(BASECURRENCY_PROP.get(),value);
  }

  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Writes the NormalizedRate column only; it does not go through setRate or the ExchangeRateImpl
   * delegate.
   */
  public void setNormalizedRate(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(NORMALIZEDRATE_PROP.get(),value);
  }

  public void setPriceCurrency(typekey.Currency value) {
    __getInternalInterface().setFieldValue(PRICECURRENCY_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Sends the value to ExchangeRateImpl through the ExchangeRatePublicMethods key; whatever it
   * stores is decided by that implementation, not by this class.
   */
  public void setRate(java.math.BigDecimal value) {
    ((com.elnovio.pl.domain.currency.ExchangeRatePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.currency.ExchangeRatePublicMethods"))
    .setRate(value);
  }

  /**
   * Takes a primitive int, autoboxed to Integer for setFieldValue, while getRateScale returns
   * Integer; a null scale cannot be set through this method.
   */
  public void setRateScale(int value) {
    __getInternalInterface().setFieldValue(RATESCALE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Only touch uses the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.ExchangeRateInternal {
    /**
     * Shares the outer bean's cached loader, so the view and the entity resolve delegates
     * identically.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ExchangeRate.this.__getDelegateManager();
    }

    /**
     * Forwarding overrides call the outer method, which for column properties comes back through
     * this view's getFieldValue or setFieldValue.
     */
    @Override
    public entity.KeyableBean copy() {
      return ExchangeRate.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ExchangeRate.this.downcast(value);
    }

    @Override
    public typekey.Currency getBaseCurrency() {
      return ExchangeRate.this.getBaseCurrency();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ExchangeRate.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ExchangeRate.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ExchangeRate.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ExchangeRate.this.getCreateUserID();
    }

    @Override
    public entity.ExchangeRateSet getExchangeRateSet() {
      return ExchangeRate.this.getExchangeRateSet();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ExchangeRate.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ExchangeRate.this.getId();
    }

    @Override
    public java.math.BigDecimal getNormalizedRate() {
      return ExchangeRate.this.getNormalizedRate();
    }

    @Override
    public typekey.Currency getPriceCurrency() {
      return ExchangeRate.this.getPriceCurrency();
    }

    @Override
    public java.lang.String getPublicID() {
      return ExchangeRate.this.getPublicID();
    }

    @Override
    public java.math.BigDecimal getRate() {
      return ExchangeRate.this.getRate();
    }

    @Override
    public java.lang.Integer getRateScale() {
      return ExchangeRate.this.getRateScale();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return ExchangeRate.this.getRetiredValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ExchangeRate.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ExchangeRate.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ExchangeRate.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ExchangeRate.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return ExchangeRate.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return ExchangeRate.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ExchangeRate.this.refresh();
    }

    @Override
    public void remove() {
      ExchangeRate.this.remove();
    }

    @Override
    public void setBaseCurrency(typekey.Currency value) {
      ExchangeRate.this.setBaseCurrency(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ExchangeRate.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ExchangeRate.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ExchangeRate.this.setCreateUser(value);
    }

    @Override
    public void setNormalizedRate(java.math.BigDecimal value) {
      ExchangeRate.this.setNormalizedRate(value);
    }

    @Override
    public void setPriceCurrency(typekey.Currency value) {
      ExchangeRate.this.setPriceCurrency(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ExchangeRate.this.setPublicID(value);
    }

    @Override
    public void setRate(java.math.BigDecimal value) {
      ExchangeRate.this.setRate(value);
    }

    /**
     * Keeps the same int signature as the outer setter, so boxing happens there.
     */
    @Override
    public void setRateScale(int value) {
      ExchangeRate.this.setRateScale(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ExchangeRate.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ExchangeRate.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      ExchangeRate.this.touch();
    }

    /**
     * Exists only on the internal view, not on the public class, and goes straight to the
     * ExchangeRateInternalMethods key, which the map sends to ExchangeRateImpl.
     */
    @Override
    public entity.ExchangeRate createInverseRate() {
      return ((com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods"))
      .createInverseRate();
    }

    /**
     * Also internal-only; it passes the BigDecimal argument unchanged to the same delegate key, so
     * its result comes from ExchangeRateImpl.
     */
    @Override
    public entity.ExchangeRate createNewCustomWithRate(java.math.BigDecimal value) {
      return ((com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods"))
      .createNewCustomWithRate(value);
    }

  }
}
