/*
 * ScheduledJob is a persistent bean that pairs a batch process type with its schedule strings,
 * next run time and version. Field values are read and written through a lazily built internal
 * view keyed by the static property references. Key, copy, refresh, removal and versioning calls
 * are resolved by interface name through a DelegateLoader built from DELEGATE_MAP. The static
 * initializer builds that map and registers a friend accessor for outside access to delegates, the
 * internal view and bare instances. The bean and its _Internal view share one loader and one view.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ScheduledJob entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ScheduledJob")
public class ScheduledJob
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Type handle used to build every property reference below. It comes first, so it is set before
   * any of them.
   */
  public static final EntityTypeReference<ScheduledJob> TYPE = new EntityIntrinsicTypeReference<ScheduledJob>("entity.ScheduledJob");
  /**
   * Column named "ID". getId reads it directly, while getID asks the KeyableBeanPublicMethods
   * delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * NextTime holds a Long. getNextTime returns it boxed, while setNextTime takes a primitive long.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NEXTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NextTime");
  /**
   * Typekey property; getProcessType casts the value read through it to BatchProcessType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PROCESSTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ProcessType");
  /**
   * Version is a separate property from BeanVersion, and each has its own getter and setter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Version");
  /**
   * ActualSchedule and ConfigSchedule are string columns, read and written through the ForCodegen
   * field methods.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTUALSCHEDULE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ActualSchedule");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONFIGSCHEDULE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ConfigSchedule");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * Link properties (CreateUser, UpdateUser) hold User beans; the ID columns beside them have
   * getters only.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until __getDelegateManager first runs, then reused for every delegated call on this
   * instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until __getInternalInterface first runs, then reused for every field read and write.
   */
  private com.elnovio._generated.entity.ScheduledJobInternal _internal;

  /**
   * Uses the current transaction as the bundle provider.
   */
  public ScheduledJob() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * First builds the bare object through the Void constructor, then registers it as a new bean in
   * the provider's bundle with an empty argument list.
   */
  public ScheduledJob(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves both cached fields null and does no bundle setup; newEmptyInstance relies on this.
   */
  protected ScheduledJob(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface, which caches the result.
   */
  protected com.elnovio._generated.entity.ScheduledJobInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Built on the first call from this bean and __getDelegateMap, then cached. It is final, so the
   * mapping can change only through __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared map; the loader captures whatever this returns on its first build.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Created once and cached, so the bean's accessors and _Internal's forwarders all use the same
   * view.
   */
  protected com.elnovio._generated.entity.ScheduledJobInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below and shared by all instances.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Each key must match exactly the interface name a delegating method passes to
    // getImplementation.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // All eight names map to AbstractEditableBeanProxy. No entity-specific implementation appears,
    // so every delegated call here is served by that proxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Assigned before the accessor is registered, so validateImplementations always sees the
    // finished map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ScheduledJob.class,mapping);
    // Gives code outside this class access to a ScheduledJob's private members.
    com.elnovio._generated.entity.ScheduledJobInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ScheduledJob,com.elnovio._generated.entity.ScheduledJobInternal>() {
      @Override
      public Object getImplementation( ScheduledJob dlvBean, String delegatedType ) {
        // The bean must not be null; lookup goes through that bean's own loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ScheduledJobInternal getInternalInterface( ScheduledJob dlvBean ) {
        // A null bean gives a null view rather than an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ScheduledJob newEmptyInstance() {
        // The returned bean is not registered in any bundle.
        return new ScheduledJob( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the shared map's class names, independent of any instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegating methods get the loader, look up the implementation by interface name, cast it and
   * call the matching method; the result is typed as KeyableBean.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the internal key interface; it maps to the same proxy as the public one.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Read with getFieldValueForCodegen, the same way as ConfigSchedule.
   */
  public java.lang.String getActualSchedule() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ACTUALSCHEDULE_PROP.get());
  }

  /**
   * Non-string getters read with getFieldValue and cast to the declared type; a mismatched stored
   * type fails with ClassCastException.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.lang.String getConfigSchedule() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CONFIGSCHEDULE_PROP.get());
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
   * Delegated lookup, in contrast to getId, which reads the "ID" column directly.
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
   * Returns the boxed Long as stored, so a null stored value reaches the caller as null.
   */
  public java.lang.Long getNextTime() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(NEXTTIME_PROP.get());
  }

  /**
   * Cast to the BatchProcessType typekey.
   */
  public typekey.BatchProcessType getProcessType() {
    return (typekey.BatchProcessType)__getInternalInterface().getFieldValue(PROCESSTYPE_PROP.get());
  }

  /**
   * PublicID has no property reference here; its getter and setter both go to the key delegate.
   */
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
   * Reads Version, not BeanVersion.
   */
  public java.lang.Integer getVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(VERSION_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Comes from the internal key interface, while isNew comes from the public one.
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

  /**
   * Served by the shared proxy through the public key interface.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes with setFieldValueForCodegen, pairing with the getter's ForCodegen read.
   */
  public void setActualSchedule(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ACTUALSCHEDULE_PROP.get(),value);
  }

  /**
   * Other setters write with setFieldValue through the cached view.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setConfigSchedule(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CONFIGSCHEDULE_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * The primitive long is autoboxed before storage, so null cannot be set through this method.
   */
  public void setNextTime(long value) {
    __getInternalInterface().setFieldValue(NEXTTIME_PROP.get(),value);
  }

  /**
   * Stores the typekey as given.
   */
  public void setProcessType(typekey.BatchProcessType value) {
    __getInternalInterface().setFieldValue(PROCESSTYPE_PROP.get(),value);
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
   * Sets Version only; BeanVersion has its own setter.
   */
  public void setVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(VERSION_PROP.get(),value);
  }

  /**
   * Only this method uses the VersionablePublicMethods name.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ScheduledJobInternal {
    /**
     * Returns the outer bean's loader, so both views share one set of implementation objects.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ScheduledJob.this.__getDelegateManager();
    }

    /**
     * Each method here forwards to the same method on the outer ScheduledJob, so behaviour changes
     * belong there.
     */
    @Override
    public entity.KeyableBean copy() {
      return ScheduledJob.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ScheduledJob.this.downcast(value);
    }

    @Override
    public java.lang.String getActualSchedule() {
      return ScheduledJob.this.getActualSchedule();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ScheduledJob.this.getBeanVersion();
    }

    @Override
    public java.lang.String getConfigSchedule() {
      return ScheduledJob.this.getConfigSchedule();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ScheduledJob.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ScheduledJob.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ScheduledJob.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ScheduledJob.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ScheduledJob.this.getId();
    }

    /**
     * Forwarded reads return to this same view: the outer getter calls getFieldValue on the cached
     * _Internal.
     */
    @Override
    public java.lang.Long getNextTime() {
      return ScheduledJob.this.getNextTime();
    }

    @Override
    public typekey.BatchProcessType getProcessType() {
      return ScheduledJob.this.getProcessType();
    }

    @Override
    public java.lang.String getPublicID() {
      return ScheduledJob.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ScheduledJob.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ScheduledJob.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ScheduledJob.this.getUpdateUserID();
    }

    @Override
    public java.lang.Integer getVersion() {
      return ScheduledJob.this.getVersion();
    }

    @Override
    public boolean isNew() {
      return ScheduledJob.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ScheduledJob.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ScheduledJob.this.refresh();
    }

    @Override
    public void remove() {
      ScheduledJob.this.remove();
    }

    @Override
    public void setActualSchedule(java.lang.String value) {
      ScheduledJob.this.setActualSchedule(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ScheduledJob.this.setBeanVersion(value);
    }

    @Override
    public void setConfigSchedule(java.lang.String value) {
      ScheduledJob.this.setConfigSchedule(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ScheduledJob.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ScheduledJob.this.setCreateUser(value);
    }

    /**
     * Keeps the primitive parameter, so the no-null rule of the outer setter holds here too.
     */
    @Override
    public void setNextTime(long value) {
      ScheduledJob.this.setNextTime(value);
    }

    @Override
    public void setProcessType(typekey.BatchProcessType value) {
      ScheduledJob.this.setProcessType(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ScheduledJob.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ScheduledJob.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ScheduledJob.this.setUpdateUser(value);
    }

    @Override
    public void setVersion(java.lang.Integer value) {
      ScheduledJob.this.setVersion(value);
    }

    /**
     * Forwards to the outer touch, which resolves VersionablePublicMethods through the shared
     * loader.
     */
    @Override
    public void touch() {
      ScheduledJob.this.touch();
    }

  }
}
