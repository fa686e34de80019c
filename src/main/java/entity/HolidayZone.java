/*
 * Models the HolidayZone persistent entity as a bean class. Its column and typekey properties are
 * read and written through an internal view, and its other behaviour is looked up by interface
 * name from a per-instance delegate loader. Getters and setters pass the property info from the
 * static *_PROP references to getFieldValue or setFieldValue on the lazily built _Internal object.
 * Delegated calls such as copy, getID, getZoneKey, setZone and touch name an interface key that
 * DELEGATE_MAP, built once in the static block, maps to HolidayZoneImpl. The same block registers
 * a friend accessor that gives outside code the internal view, the delegates and empty instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The HolidayZone entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("HolidayZone")
public class HolidayZone
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.calendar.HolidayZonePublicMethods {
  /**
   * Declared before the property references because static fields are initialised in textual order
   * and every *_PROP below is built from this type.
   */
  public static final EntityTypeReference<HolidayZone> TYPE = new EntityIntrinsicTypeReference<HolidayZone>("entity.HolidayZone");
  /**
   * Each *_PROP pairs this entity type with a property name. Accessors call get() on it at every
   * access to obtain the property info they hand to the internal view, and column, typekey and
   * link properties each use their own cache class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Code");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HOLIDAY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Holiday");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ZONETYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ZoneType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link property that yields a User, while CreateUserID is the plain key column
   * beside it. The UpdateUser pair below is split the same way.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * getId reads this column straight from the row, whereas getID, with the capitalised name, goes
   * to the KeyableBeanPublicMethods delegate, so the two take different paths.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call, then kept for the life of this bean. _Internal
   * reuses it rather than building its own.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  private com.elnovio._generated.entity.HolidayZoneInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so the new bean is initialised against
   * that transaction's bundle.
   */
  public HolidayZone() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Java requires this(...) to come first, so the empty Void constructor runs before
   * BeanProxy.initNewBeanInstance initialises the bean with the provider's bundle and an empty
   * argument list.
   */
  public HolidayZone(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no set-up of its own. The (Void) null cast used to reach it is required because a bare
   * null would match both this constructor and the BundleProvider one, and the call would not
   * compile.
   */
  protected HolidayZone(java.lang.Void dummy) {
  }

  /**
   * Called at most once per bean, by __getInternalInterface. A subclass can override it to supply
   * another view.
   */
  protected com.elnovio._generated.entity.HolidayZoneInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * The first call builds the loader from this bean and __getDelegateMap(), and later calls return
   * that same loader. The method is final, so subclasses cannot change how the loader is obtained.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * All instances share the one static map. An override only takes effect if it is in place before
   * the loader is first built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.HolidayZoneInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once, in the static block below, and shared by every instance and by the friend
   * accessor.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names; all ten
    // entries point at HolidayZoneImpl. The strings passed to getImplementation in the methods
    // below must match these keys exactly.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("com.elnovio.pl.domain.calendar.HolidayZonePublicMethods","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("com.elnovio.pl.domain.calendar.impl.HolidayZoneInternalMethods","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.calendar.impl.HolidayZoneImpl");
    // Built before the friend accessor is registered, so validateImplementations never reads an
    // unassigned map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(HolidayZone.class,mapping);
    // Runs once, when the class is initialised, giving HolidayZoneInternalAccess an object that
    // can call this class's protected helpers on any HolidayZone passed to it.
    com.elnovio._generated.entity.HolidayZoneInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<HolidayZone,com.elnovio._generated.entity.HolidayZoneInternal>() {
      @Override
      public Object getImplementation( HolidayZone dlvBean, String delegatedType ) {
        // Goes through the bean's own loader, creating it on first use, so outside callers and the
        // bean's methods share one loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.HolidayZoneInternal getInternalInterface( HolidayZone dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public HolidayZone newEmptyInstance() {
        // Uses the Void constructor, so the instance gets no bundle and no BeanProxy
        // initialisation.
        return new HolidayZone( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated operations cast whatever the loader returns for the named key to that interface and
   * call the matching method. A mismatch between the key string and the cast is not caught at
   * compile time.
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
   * Field getters read through the internal view with the property's info and cast the result to
   * the declared type. BeanVersion comes back as a boxed Integer, so unboxing a null value would
   * throw.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * String columns such as Code use the ForCodegen variants of the read and write, unlike the
   * other properties here.
   */
  public java.lang.String getCode() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CODE_PROP.get());
  }

  public typekey.Country getCountry() {
    return (typekey.Country)__getInternalInterface().getFieldValue(COUNTRY_PROP.get());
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

  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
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
   * ZoneKey has no property reference in this class and is obtained only from the
   * HolidayZonePublicMethods delegate.
   */
  public com.elnovio.pl.domain.geodata.zone.ZoneKey getZoneKey() {
    return ((com.elnovio.pl.domain.calendar.HolidayZonePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.calendar.HolidayZonePublicMethods"))
    .getZoneKey();
  }

  public typekey.ZoneType getZoneType() {
    return (typekey.ZoneType)__getInternalInterface().getFieldValue(ZONETYPE_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * isTemporary uses the KeyableBeanInternalMethods key, while isNew uses the public one.
   */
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
   * Setters mirror the getters: the value goes to setFieldValue with the same property info that
   * the getter reads.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCode(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CODE_PROP.get(),value);
  }

  public void setCountry(typekey.Country value) {
    __getInternalInterface().setFieldValue(COUNTRY_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * PublicID has no column reference here, so both its getter and its setter go to the
   * KeyableBeanPublicMethods delegate.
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
   * The outer class has no public getZone. The value is read back only through _Internal.getZone,
   * and both directions go to delegates rather than to a field here.
   */
  public void setZone(entity.Zone value) {
    ((com.elnovio.pl.domain.calendar.HolidayZonePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.calendar.HolidayZonePublicMethods"))
    .setZone(value);
  }

  public void setZoneType(typekey.ZoneType value) {
    __getInternalInterface().setFieldValue(ZONETYPE_PROP.get(),value);
  }

  /**
   * touch is the only method here that uses the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.HolidayZoneInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the entity share one delegate
     * manager.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return HolidayZone.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // This override and the ones after it, up to touch, only forward to the same method on the
      // outer bean. Any change in behaviour belongs in the outer method.
      return HolidayZone.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return HolidayZone.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return HolidayZone.this.getBeanVersion();
    }

    @Override
    public java.lang.String getCode() {
      return HolidayZone.this.getCode();
    }

    @Override
    public typekey.Country getCountry() {
      return HolidayZone.this.getCountry();
    }

    @Override
    public java.util.Date getCreateTime() {
      return HolidayZone.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return HolidayZone.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return HolidayZone.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return HolidayZone.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return HolidayZone.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return HolidayZone.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return HolidayZone.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return HolidayZone.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return HolidayZone.this.getUpdateUserID();
    }

    @Override
    public com.elnovio.pl.domain.geodata.zone.ZoneKey getZoneKey() {
      return HolidayZone.this.getZoneKey();
    }

    @Override
    public typekey.ZoneType getZoneType() {
      return HolidayZone.this.getZoneType();
    }

    @Override
    public boolean isNew() {
      return HolidayZone.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return HolidayZone.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return HolidayZone.this.refresh();
    }

    @Override
    public void remove() {
      HolidayZone.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      HolidayZone.this.setBeanVersion(value);
    }

    @Override
    public void setCode(java.lang.String value) {
      HolidayZone.this.setCode(value);
    }

    @Override
    public void setCountry(typekey.Country value) {
      HolidayZone.this.setCountry(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      HolidayZone.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      HolidayZone.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      HolidayZone.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      HolidayZone.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      HolidayZone.this.setUpdateUser(value);
    }

    @Override
    public void setZone(entity.Zone value) {
      HolidayZone.this.setZone(value);
    }

    @Override
    public void setZoneType(typekey.ZoneType value) {
      HolidayZone.this.setZoneType(value);
    }

    @Override
    public void touch() {
      HolidayZone.this.touch();
    }

    @Override
    public entity.Zone getZone() {
      // The only _Internal member that does not forward to the outer bean. Because the outer class
      // declares no getZone, this call goes straight to the HolidayZoneInternalMethods delegate
      // through the shared loader.
      return ((com.elnovio.pl.domain.calendar.impl.HolidayZoneInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.calendar.impl.HolidayZoneInternalMethods"))
      .getZone();
    }

  }
}
