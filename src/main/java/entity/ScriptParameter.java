/*
 * Defines the ScriptParameter persistent entity. It publishes one property-info reference for each
 * property name, reads and writes field values through a lazily built internal interface, and
 * sends bean-level and entity-specific behaviour to implementation objects. A DelegateLoader finds
 * those objects from a static map of interface name to implementation class name. The static
 * initializer builds that map and then registers a friend accessor, which lets other code reach
 * the delegates, the internal view and empty instances. Each instance creates its delegate loader
 * and internal view on first use. The inner `_Internal` class forwards most calls back to the
 * outer bean.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ScriptParameter entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ScriptParameter")
public class ScriptParameter
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods {
  /**
   * TYPE must be declared above the property references. Java runs static initializers in textual
   * order, and TYPE is not a compile-time constant, so a reference declared above it would be
   * built with a null TYPE.
   */
  public static final EntityTypeReference<ScriptParameter> TYPE = new EntityIntrinsicTypeReference<ScriptParameter>("entity.ScriptParameter");
  /**
   * Each _PROP constant pairs TYPE with one property name. Accessors call get() on it at each use
   * to fetch the column or link info. Several of these names (BitValue through YearValue, Group,
   * User) have no accessor in this class and are only published for callers that address the
   * property by reference.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BITVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BitValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATETIMEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DatetimeValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DECIMALVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DecimalValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Group");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INTEGERVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IntegerValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MONEYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MoneyValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MONTHLYFREQUENCYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MonthlyfrequencyValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NONNEGATIVEMONEYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NonnegativemoneyValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERCENTAGEDECVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PercentagedecValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERCENTAGEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PercentageValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PHONEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PhoneValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSITIVEINTEGERVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PositiveintegerValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSITIVEMONEYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PositivemoneyValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSTALCODEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PostalCodeValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RISKVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RiskValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SPEEDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SpeedValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "User");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VARCHARVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "VarcharValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WEEKLYFREQUENCYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WeeklyfrequencyValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> YEARVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "YearValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser use the link cache and so yield ILinkPropertyInfo. Their key columns
   * CreateUserID and UpdateUserID have separate column references and are read on their own as Key
   * values.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARAMETERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARAMETERTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Stays null until the first delegated call. `__getDelegateManager` fills it, and from then on
   * the same loader serves both this bean and its `_Internal` view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on first demand by `__getInternalInterface`. Every field getter and setter below goes
   * through this object.
   */
  private com.elnovio._generated.entity.ScriptParameterInternal _internal;

  /**
   * Ties the new bean to the bundle of the transaction that is current on this thread, by passing
   * `Transaction.getCurrent()` on as the BundleProvider.
   */
  public ScriptParameter() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * The `(Void)null` cast makes overload resolution pick the empty Void constructor rather than
   * this one, so the object exists before `BeanProxy.initNewBeanInstance` sets it up in the
   * provider's bundle with an empty argument list.
   */
  public ScriptParameter(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean uninitialized: no bundle, no delegates and no internal view. The bundle
   * constructor calls it before `initNewBeanInstance`, and the friend accessor's
   * `newEmptyInstance` uses it on its own.
   */
  protected ScriptParameter(java.lang.Void dummy) {
  }

  /**
   * Called only from `__getInternalInterface`, so it runs at most once per instance unless
   * `_internal` is reset. A subclass may override it to supply a different internal view.
   */
  protected com.elnovio._generated.entity.ScriptParameterInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Returns the loader shared by every delegating method in this class and in `_Internal`.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // The loader is built lazily with whatever `__getDelegateMap()` returns. An override of that
    // method therefore takes effect only if it is in place before the first delegated call; after
    // that the cached loader is reused.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Every instance gets the same static map, so all ScriptParameter beans resolve an interface
   * name to the same implementation class.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.ScriptParameterInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once, in the static block below, before the friend accessor is registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. The nine
    // bean-level interfaces all go to AbstractEditableRetireableBeanProxy, and the two
    // ScriptParameter interfaces go to ScriptParameterImpl.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods","com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterImpl");
    mapping.put("com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterInternalMethods","com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterImpl");
    // Built from this class and the eleven entries above. Each delegating method later looks up
    // one of these key strings, so a key renamed here must also be renamed at every
    // `getImplementation` call that uses it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ScriptParameter.class,mapping);
    // Registration comes after DELEGATE_MAP is assigned, because `validateImplementations` in this
    // accessor reads the map and would otherwise see null.
    com.elnovio._generated.entity.ScriptParameterInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ScriptParameter,com.elnovio._generated.entity.ScriptParameterInternal>() {
      @Override
      public Object getImplementation( ScriptParameter dlvBean, String delegatedType ) {
        // Resolves the implementation for the named interface through the bean's lazily created
        // loader, the same path the public delegating methods use.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ScriptParameterInternal getInternalInterface( ScriptParameter dlvBean ) {
        // A null bean yields null here instead of failing on the dereference below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ScriptParameter newEmptyInstance() {
        // Goes through the Void constructor, so the instance is not attached to any bundle and
        // `initNewBeanInstance` is not run.
        return new ScriptParameter( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Casts the object that the loader returns for the KeyableBeanPublicMethods key, which the map
   * sends to AbstractEditableRetireableBeanProxy, and calls `copy` on it. The same pattern repeats
   * for every delegating method below.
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
   * Reads the BeanVersion field through the internal view and casts it. A stored value of another
   * type would fail here with ClassCastException, and the same holds for each field getter below.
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
   * Description has no column reference in this class. It is produced by the implementation mapped
   * to ScriptParameterPublicMethods, which is ScriptParameterImpl.
   */
  public java.lang.String getDescription() {
    return ((com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods"))
    .getDescription();
  }

  /**
   * Differs from `getId` below: `getID` asks the KeyableBean delegate, while `getId` reads the Id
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

  /**
   * ParameterName is read and written through the ForCodegen variants of the field methods.
   * ParameterType is read that way but written with plain `setFieldValue`, so an edit to either
   * accessor should keep its current pairing.
   */
  public java.lang.String getParameterName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(PARAMETERNAME_PROP.get());
  }

  public typekey.ScriptParameterType getParameterType() {
    return (typekey.ScriptParameterType)__getInternalInterface().getFieldValueForCodegen(PARAMETERTYPE_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Returns the raw RetiredValue column as a Long. The Boolean answer to whether the bean is
   * retired comes instead from the delegate used by `isRetired`.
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

  /**
   * Answered by the delegate mapped to KeyableBeanPublicMethods, which returns a primitive
   * boolean, unlike `isRetired` which returns a Boolean object.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Looked up under the RetireablePublicMethods key, which the map sends to the same proxy class
   * as the other bean-level keys.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  /**
   * Uses the internal KeyableBeanInternalMethods key rather than the public one, though both keys
   * map to the same proxy class.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * The refreshed bean comes back typed as KeyableBean, so callers must cast it to reach
   * ScriptParameter members.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal is carried out entirely by the KeyableBean delegate; this class keeps no state of its
   * own about it.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes through the internal view. This class has setters only for some columns: Id,
   * CreateUserID, UpdateUserID and RetiredValue have getters but no setters here.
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

  public void setParameterName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(PARAMETERNAME_PROP.get(),value);
  }

  public void setParameterType(typekey.ScriptParameterType value) {
    __getInternalInterface().setFieldValue(PARAMETERTYPE_PROP.get(),value);
  }

  /**
   * PublicID is not stored through a column reference in this class. Both reading and writing it
   * go to the KeyableBean delegate.
   */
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
   * Delegated under the VersionablePublicMethods key, the only method here that uses that
   * interface.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.ScriptParameterInternal {
    /**
     * Returns the outer bean's loader instead of building a new one, so the inner view and the
     * outer bean share a single set of implementation objects.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ScriptParameter.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // The forwarders in this class call the outer public methods, and those reach field storage
      // through `getFieldValue` and `setFieldValue`, which this class does not override. For
      // example, `getBeanVersion` here calls the outer `getBeanVersion`, which calls
      // `_Internal.getFieldValue` on the base class, so the forwarding ends there instead of
      // looping.
      return ScriptParameter.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ScriptParameter.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ScriptParameter.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ScriptParameter.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ScriptParameter.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ScriptParameter.this.getCreateUserID();
    }

    @Override
    public java.lang.String getDescription() {
      return ScriptParameter.this.getDescription();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ScriptParameter.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ScriptParameter.this.getId();
    }

    @Override
    public java.lang.String getParameterName() {
      // Keeps the ForCodegen read path of the outer getter, so the inner and outer views return
      // the same value.
      return ScriptParameter.this.getParameterName();
    }

    @Override
    public typekey.ScriptParameterType getParameterType() {
      return ScriptParameter.this.getParameterType();
    }

    @Override
    public java.lang.String getPublicID() {
      return ScriptParameter.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return ScriptParameter.this.getRetiredValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ScriptParameter.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ScriptParameter.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ScriptParameter.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ScriptParameter.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return ScriptParameter.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return ScriptParameter.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ScriptParameter.this.refresh();
    }

    @Override
    public void remove() {
      ScriptParameter.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ScriptParameter.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ScriptParameter.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ScriptParameter.this.setCreateUser(value);
    }

    @Override
    public void setParameterName(java.lang.String value) {
      ScriptParameter.this.setParameterName(value);
    }

    @Override
    public void setParameterType(typekey.ScriptParameterType value) {
      // Forwards to the outer setter, which uses plain `setFieldValue` for this typekey.
      ScriptParameter.this.setParameterType(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ScriptParameter.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ScriptParameter.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ScriptParameter.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      ScriptParameter.this.touch();
    }

    /**
     * Exists only on the internal view; the outer class has no such method. It resolves the
     * ScriptParameterInternalMethods key, which the map sends to ScriptParameterImpl, through the
     * loader shared with the outer bean.
     */
    @Override
    public java.lang.String getAccessorName() {
      return ((com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterInternalMethods"))
      .getAccessorName();
    }

  }
}
