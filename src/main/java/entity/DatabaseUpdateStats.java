/*
 * Implements the DatabaseUpdateStats entity as a bean class. Its stored properties, such as times,
 * description, thread count, schema versions and the TableUpdateStats array, are read and written
 * through a lazily created internal interface, keyed by the _PROP references. Bean-level
 * operations such as copy, refresh, remove, touch and the ID methods are looked up by interface
 * name in a DelegateLoader built from the static DELEGATE_MAP. The static block builds that map
 * and registers a friend accessor, and the inner _Internal class forwards its methods back to the
 * outer bean.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DatabaseUpdateStats entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DatabaseUpdateStats")
public class DatabaseUpdateStats
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Static fields initialize in textual order, so TYPE must stay above every _PROP field; a
   * property reference declared before it would be built with a null TYPE.
   */
  public static final EntityTypeReference<DatabaseUpdateStats> TYPE = new EntityIntrinsicTypeReference<DatabaseUpdateStats>("entity.DatabaseUpdateStats");
  /**
   * Each _PROP field pairs TYPE with a property name string. Accessors call get() on it to obtain
   * the property info they pass to the internal interface's field read or write.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link property while CreateUserID just below is a column. getCreateUser casts
   * the stored value to entity.User, and getCreateUserID casts it to a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * TableUpdateStats is an array property; getTableUpdateStats reads and casts it to
   * TableUpdateStats[], and this class declares no setter or add method for it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TABLEUPDATESTATS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "TableUpdateStats");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * These two property names start with a lower-case letter, and their accessors keep that
   * spelling: getincrementalThresholdPercent, setupdateStatisticsSQL.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INCREMENTALTHRESHOLDPERCENT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "incrementalThresholdPercent");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATESTATISTICSSQL_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "updateStatisticsSQL");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INCREMENTAL_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Incremental");
  /**
   * ExtensionsSchemaVersion through PlatformMinorSchemaVersion have setters in this class but no
   * getters.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTENSIONSSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExtensionsSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAJORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MajorSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MINORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MinorSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMTHREADS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumThreads");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMAJORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMajorSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMINORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMinorSchemaVersion");
  /**
   * Null until the first __getDelegateManager call, then holds the loader built from this bean and
   * DELEGATE_MAP. _Internal reads it through the same method, so both views share one loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call; after that every field accessor reuses the
   * same _Internal instance.
   */
  private com.elnovio._generated.entity.DatabaseUpdateStatsInternal _internal;

  /**
   * Takes the bundle provider from Transaction.getCurrent(), so a bean built this way is
   * initialized in the current transaction's bundle by the next constructor.
   */
  public DatabaseUpdateStats() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then initNewBeanInstance with the provider's bundle and
   * an empty argument list.
   */
  public DatabaseUpdateStats(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    // getBundle is called directly on bundleProvider, so a null provider throws
    // NullPointerException before any initialization happens.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no initialization at all. The Void parameter only gives this constructor a distinct
   * signature, and the callers here always pass null; newEmptyInstance uses it to get a bean that
   * skips initNewBeanInstance.
   */
  protected DatabaseUpdateStats(java.lang.Void dummy) {
  }

  /**
   * Returns a new _Internal bound to this instance. __getInternalInterface stores the result, so
   * on a given bean this runs on the first accessor call only.
   */
  protected com.elnovio._generated.entity.DatabaseUpdateStatsInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so subclasses cannot swap the loader logic. They can only change the map it is built
   * from, by overriding __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Check-then-create: the loader is built on first use and the same one is returned afterwards.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map, so every instance's loader is built from the same
   * interface-to-implementation mapping.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazy creation like the delegate manager. Every field getter and setter goes through here, so
   * the first accessor call on a bean creates its _Internal.
   */
  protected com.elnovio._generated.entity.DatabaseUpdateStatsInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, inside the static block below. That block runs after the _PROP
   * initializers above because it comes later in the file.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. The key
    // strings used in the delegated methods below, such as the KeyableBeanPublicMethods name, must
    // appear here exactly for the lookup to find them. All eight entries name
    // AbstractEditableBeanProxy.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // DELEGATE_MAP is set before the friend accessor is registered, so the accessor's
    // validateImplementations never sees the field unassigned.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DatabaseUpdateStats.class,mapping);
    // Registers an accessor that exposes this class's protected members to other code:
    // implementation lookup by interface name, the internal interface, an uninitialized instance
    // and map validation.
    com.elnovio._generated.entity.DatabaseUpdateStatsInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DatabaseUpdateStats,com.elnovio._generated.entity.DatabaseUpdateStatsInternal>() {
      @Override
      public Object getImplementation( DatabaseUpdateStats dlvBean, String delegatedType ) {
        // Goes through __getDelegateManager rather than the field, so the loader is created if
        // this bean has not used it yet.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DatabaseUpdateStatsInternal getInternalInterface( DatabaseUpdateStats dlvBean ) {
        // A null bean yields a null internal interface instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DatabaseUpdateStats newEmptyInstance() {
        // Uses the Void constructor, so the returned bean has had no initNewBeanInstance call and
        // no bundle assigned by this class.
        return new DatabaseUpdateStats( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods fetch the implementation registered under an interface-name key, cast it to
   * that interface and call the same-named method. For this key the map names
   * AbstractEditableBeanProxy.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods key rather than KeyableBeanPublicMethods; isTemporary
   * below uses the same key.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Field getters read the raw value through the internal interface and cast it. A stored value of
   * another type would throw ClassCastException at the cast, not inside the read.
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
   * Description alone uses getFieldValueForCodegen, and setDescription uses
   * setFieldValueForCodegen, where every other field uses getFieldValue and setFieldValue.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * getID is delegated to KeyableBeanPublicMethods, whereas getId just below reads the Id column
   * directly through ID_PROP; the two take different paths.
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
   * PublicID has no _PROP field here; both getPublicID and setPublicID go through the
   * KeyableBeanPublicMethods delegate.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public entity.TableUpdateStats[] getTableUpdateStats() {
    return (entity.TableUpdateStats[])__getInternalInterface().getFieldValue(TABLEUPDATESTATS_PROP.get());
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
   * Returns the Integer wrapper, while setincrementalThresholdPercent takes a primitive int.
   */
  public java.lang.Integer getincrementalThresholdPercent() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(INCREMENTALTHRESHOLDPERCENT_PROP.get());
  }

  public java.lang.String getupdateStatisticsSQL() {
    return (java.lang.String)__getInternalInterface().getFieldValue(UPDATESTATISTICSSQL_PROP.get());
  }

  /**
   * Returns a Boolean wrapper, while setIncremental takes a primitive boolean, so null can be read
   * back but not written through that setter.
   */
  public java.lang.Boolean isIncremental() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(INCREMENTAL_PROP.get());
  }

  /**
   * isNew and isTemporary return primitive boolean from the delegate, unlike the wrapper types the
   * field getters return.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * refresh returns a KeyableBean from the delegate rather than this instance's type, so callers
   * cast if they need DatabaseUpdateStats.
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
   * Field setters pass the _PROP's property info and the value to the internal interface; there is
   * no validation in this class.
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

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setExtensionsSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(EXTENSIONSSCHEMAVERSION_PROP.get(),value);
  }

  /**
   * The primitive boolean parameter means callers cannot clear Incremental to null through this
   * setter.
   */
  public void setIncremental(boolean value) {
    __getInternalInterface().setFieldValue(INCREMENTAL_PROP.get(),value);
  }

  public void setMajorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(MAJORSCHEMAVERSION_PROP.get(),value);
  }

  public void setMinorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(MINORSCHEMAVERSION_PROP.get(),value);
  }

  public void setNumThreads(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(NUMTHREADS_PROP.get(),value);
  }

  public void setPlatformMajorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PLATFORMMAJORSCHEMAVERSION_PROP.get(),value);
  }

  public void setPlatformMinorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PLATFORMMINORSCHEMAVERSION_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The int parameter rules out passing null; an Integer argument is unboxed at the call and
   * throws NullPointerException if it is null.
   */
  public void setincrementalThresholdPercent(int value) {
    __getInternalInterface().setFieldValue(INCREMENTALTHRESHOLDPERCENT_PROP.get(),value);
  }

  public void setupdateStatisticsSQL(java.lang.String value) {
    __getInternalInterface().setFieldValue(UPDATESTATISTICSSQL_PROP.get(),value);
  }

  /**
   * The only method here that uses the VersionablePublicMethods key; its implementation comes from
   * the same DELEGATE_MAP entry set.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.DatabaseUpdateStatsInternal {
    /**
     * Returns the outer bean's loader instead of building its own, so delegated calls made through
     * either view reach the same implementations.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return DatabaseUpdateStats.this.__getDelegateManager();
    }

    /**
     * Each override below forwards to the outer method of the same name. Field reads and writes
     * made through this view therefore still go through the outer accessors and their _PROP
     * lookups.
     */
    @Override
    public entity.KeyableBean copy() {
      return DatabaseUpdateStats.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DatabaseUpdateStats.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return DatabaseUpdateStats.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return DatabaseUpdateStats.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return DatabaseUpdateStats.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return DatabaseUpdateStats.this.getCreateUserID();
    }

    @Override
    public java.lang.String getDescription() {
      return DatabaseUpdateStats.this.getDescription();
    }

    @Override
    public java.util.Date getEndTime() {
      return DatabaseUpdateStats.this.getEndTime();
    }

    /**
     * getID and getId forward separately, keeping the delegate path and the column read distinct
     * in this view too.
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return DatabaseUpdateStats.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return DatabaseUpdateStats.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return DatabaseUpdateStats.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return DatabaseUpdateStats.this.getStartTime();
    }

    @Override
    public entity.TableUpdateStats[] getTableUpdateStats() {
      return DatabaseUpdateStats.this.getTableUpdateStats();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return DatabaseUpdateStats.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return DatabaseUpdateStats.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return DatabaseUpdateStats.this.getUpdateUserID();
    }

    @Override
    public java.lang.Integer getincrementalThresholdPercent() {
      return DatabaseUpdateStats.this.getincrementalThresholdPercent();
    }

    @Override
    public java.lang.String getupdateStatisticsSQL() {
      return DatabaseUpdateStats.this.getupdateStatisticsSQL();
    }

    /**
     * Forwarding keeps the outer signatures exactly, including Boolean returns paired with
     * primitive setter parameters.
     */
    @Override
    public java.lang.Boolean isIncremental() {
      return DatabaseUpdateStats.this.isIncremental();
    }

    @Override
    public boolean isNew() {
      return DatabaseUpdateStats.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DatabaseUpdateStats.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return DatabaseUpdateStats.this.refresh();
    }

    @Override
    public void remove() {
      DatabaseUpdateStats.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      DatabaseUpdateStats.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      DatabaseUpdateStats.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      DatabaseUpdateStats.this.setCreateUser(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      DatabaseUpdateStats.this.setDescription(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      DatabaseUpdateStats.this.setEndTime(value);
    }

    @Override
    public void setExtensionsSchemaVersion(java.lang.Integer value) {
      DatabaseUpdateStats.this.setExtensionsSchemaVersion(value);
    }

    /**
     * The primitive parameter is passed straight on, so this view also cannot set Incremental to
     * null.
     */
    @Override
    public void setIncremental(boolean value) {
      DatabaseUpdateStats.this.setIncremental(value);
    }

    @Override
    public void setMajorSchemaVersion(java.lang.Integer value) {
      DatabaseUpdateStats.this.setMajorSchemaVersion(value);
    }

    @Override
    public void setMinorSchemaVersion(java.lang.Integer value) {
      DatabaseUpdateStats.this.setMinorSchemaVersion(value);
    }

    @Override
    public void setPlatformMajorSchemaVersion(java.lang.Integer value) {
      DatabaseUpdateStats.this.setPlatformMajorSchemaVersion(value);
    }

    @Override
    public void setPlatformMinorSchemaVersion(java.lang.Integer value) {
      DatabaseUpdateStats.this.setPlatformMinorSchemaVersion(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      DatabaseUpdateStats.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      DatabaseUpdateStats.this.setStartTime(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      DatabaseUpdateStats.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      DatabaseUpdateStats.this.setUpdateUser(value);
    }

    /**
     * Passes the int through unchanged to the outer setter, which writes it via
     * INCREMENTALTHRESHOLDPERCENT_PROP.
     */
    @Override
    public void setincrementalThresholdPercent(int value) {
      DatabaseUpdateStats.this.setincrementalThresholdPercent(value);
    }

    @Override
    public void setupdateStatisticsSQL(java.lang.String value) {
      DatabaseUpdateStats.this.setupdateStatisticsSQL(value);
    }

    @Override
    public void touch() {
      // Forwards to the outer touch, which looks up the VersionablePublicMethods implementation
      // through the shared loader.
      DatabaseUpdateStats.this.touch();
    }

  }
}
