/*
 * Represents one load-operation record as a persistent bean. It holds start and end times, row and
 * error counts, an ID range, a table name, links to users and a load step, and arrays of
 * callbacks, insert-selects, integrity checks and statistics selects. Field reads and writes go
 * through a lazily built internal view to its getFieldValue and setFieldValue, keyed by the static
 * property references. Identity, copy, refresh, remove and version calls go instead to an
 * implementation object that a lazily built DelegateLoader finds through DELEGATE_MAP. A static
 * block builds that map and registers a friend accessor, so other code can reach a bean's
 * delegates, its internal view and bare instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadOperation entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadOperation")
public class LoadOperation
    extends com.elnovio.pl.persistence.code.BeanBase
    implements TimedLoaderObject {
  /**
   * Static fields initialize in textual order, so TYPE must stay above every _PROP field. Each
   * property cache is built from TYPE and would receive null if it came first.
   */
  public static final EntityTypeReference<LoadOperation> TYPE = new EntityIntrinsicTypeReference<LoadOperation>("entity.LoadOperation");
  /**
   * Each _PROP reference pairs TYPE with a property name, and the accessors call get() on it at
   * every read or write to obtain the property info that keys the row value. Column, link and
   * array properties each use their own cache class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  /**
   * Only setLoadStep uses this link; the class has no getter for it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADSTEP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadStep");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AFFECTEDROWCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * This array property and the other three (InsertSelects, IntegrityChecks,
   * UpdateStatisticsSelects) are read here but have no setters.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> CALLBACKS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Callbacks");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  /**
   * CreateUserID and UpdateUserID can be read here but not set, while CreateUser and UpdateUser
   * are set as links.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorCount");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HIGHESTID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "HighestID");
  /**
   * The Id column is read directly by getId, while getID takes a different path through the
   * keyable delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> INSERTSELECTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "InsertSelects");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> INTEGRITYCHECKS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "IntegrityChecks");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOWESTID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LowestID");
  /**
   * TableName is the only LoadOperation property whose getter and setter use the ForCodegen
   * variants of the field accessors.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> UPDATESTATISTICSSELECTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "UpdateStatisticsSelects");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call, then kept for the bean's lifetime.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call, then reused by every field accessor.
   */
  private com.elnovio._generated.entity.LoadOperationInternal _internal;

  /**
   * Passes whatever Transaction.getCurrent() returns as the bundle provider. If that is null, the
   * next constructor fails when it calls getBundle.
   */
  public LoadOperation() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, so instance fields are set up before
   * BeanProxy.initNewBeanInstance receives the bean, the provider's bundle and an empty argument
   * list.
   */
  public LoadOperation(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup; the Void parameter only sets this overload apart. newEmptyInstance uses it to
   * get a bean that skips initNewBeanInstance and has no bundle attached.
   */
  protected LoadOperation(java.lang.Void dummy) {
  }

  /**
   * Called at most once per bean, from __getInternalInterface. A subclass may override it to
   * supply another view.
   */
  protected com.elnovio._generated.entity.LoadOperationInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so every subclass keeps this lazy creation. The first call builds a DelegateLoader from
   * this bean and __getDelegateMap(), and later calls return that same loader.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Overridable, but because the loader is cached its result is read only once per bean, at the
   * first __getDelegateManager call.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Every getter and setter routes through here. The first call creates the view and stores it in
   * _internal, so later calls share one instance.
   */
  protected com.elnovio._generated.entity.LoadOperationInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned in the static block below, which runs after all the _PROP fields above have been
   * initialized.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are delegated interface names and values are implementation class names. All eight keys
    // name the same class, so one implementation serves bean, bundle, comparison, keyable and
    // versioning calls alike. The strings that the methods below pass to getImplementation are
    // these same keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Binds the name mapping to LoadOperation.class; accessors and the friend accessor read it
    // afterwards.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadOperation.class,mapping);
    // Registers, once at class initialization, the accessor through which other code reaches a
    // bean's delegates and internal view and creates empty instances.
    com.elnovio._generated.entity.LoadOperationInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadOperation,com.elnovio._generated.entity.LoadOperationInternal>() {
      @Override
      public Object getImplementation( LoadOperation dlvBean, String delegatedType ) {
        // Looks the type up on the bean's own DelegateLoader, creating that loader if needed. A
        // null bean throws here, unlike in getInternalInterface.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadOperationInternal getInternalInterface( LoadOperation dlvBean ) {
        // A null bean yields a null view instead of an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadOperation newEmptyInstance() {
        // Uses the Void constructor, so the instance skips initNewBeanInstance and gets no bundle
        // from this call.
        return new LoadOperation( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods share one shape: ask the DelegateLoader for the implementation registered
   * under an interface name, cast it to that interface, and call the method of the same name. If
   * the returned object does not implement the interface, the cast throws ClassCastException.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods entry, as isTemporary does. The other keyable calls use
   * KeyableBeanPublicMethods.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Field getters cast the stored value to the declared type and return wrapper types, so a null
   * stored value comes back as null. A stored value of another type throws ClassCastException.
   */
  public java.lang.Long getAffectedRowCount() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(AFFECTEDROWCOUNT_PROP.get());
  }

  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * Returns the array object that getFieldValue yields, cast to LoadCallback[]; this class does
   * not copy it.
   */
  public entity.LoadCallback[] getCallbacks() {
    return (entity.LoadCallback[])__getInternalInterface().getFieldValue(CALLBACKS_PROP.get());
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

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.Integer getErrorCount() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ERRORCOUNT_PROP.get());
  }

  public java.lang.Integer getExecutionOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXECUTIONORDER_PROP.get());
  }

  public java.lang.Integer getHighestID() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(HIGHESTID_PROP.get());
  }

  /**
   * Reaches the key through the keyable delegate, while getId below reads ID_PROP directly; the
   * two take different paths.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.LoadInsertSelect[] getInsertSelects() {
    return (entity.LoadInsertSelect[])__getInternalInterface().getFieldValue(INSERTSELECTS_PROP.get());
  }

  public entity.LoadIntegrityCheck[] getIntegrityChecks() {
    return (entity.LoadIntegrityCheck[])__getInternalInterface().getFieldValue(INTEGRITYCHECKS_PROP.get());
  }

  public java.lang.Integer getLowestID() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(LOWESTID_PROP.get());
  }

  /**
   * PublicID has no _PROP field, so both its getter and setPublicID go through the keyable
   * delegate.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  /**
   * Uses getFieldValueForCodegen, paired with setFieldValueForCodegen in setTableName, rather than
   * the getFieldValue path that the other columns use.
   */
  public java.lang.String getTableName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public entity.LoadUpdateStatisticsSelect[] getUpdateStatisticsSelects() {
    return (entity.LoadUpdateStatisticsSelect[])__getInternalInterface().getFieldValue(UPDATESTATISTICSSELECTS_PROP.get());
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
   * Returns nothing; any effect comes from the keyable delegate acting on this bean.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * The long parameter is boxed to Long before storage, so this setter cannot store null even
   * though getAffectedRowCount can return it.
   */
  public void setAffectedRowCount(long value) {
    __getInternalInterface().setFieldValue(AFFECTEDROWCOUNT_PROP.get(),value);
  }

  /**
   * Takes Integer rather than int, so unlike the int setters it accepts null.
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

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  /**
   * The int is boxed to Integer. The same holds for setExecutionOrder, setHighestID and
   * setLowestID, so none of these four can clear the field to null.
   */
  public void setErrorCount(int value) {
    __getInternalInterface().setFieldValue(ERRORCOUNT_PROP.get(),value);
  }

  public void setExecutionOrder(int value) {
    __getInternalInterface().setFieldValue(EXECUTIONORDER_PROP.get(),value);
  }

  public void setHighestID(int value) {
    __getInternalInterface().setFieldValue(HIGHESTID_PROP.get(),value);
  }

  /**
   * The only write path for the LoadStep link in this class.
   */
  public void setLoadStep(entity.LoadStep value) {
    __getInternalInterface().setFieldValue(LOADSTEP_PROP.get(),value);
  }

  public void setLowestID(int value) {
    __getInternalInterface().setFieldValue(LOWESTID_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setTableName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(TABLENAME_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only method here that uses the VersionablePublicMethods entry of DELEGATE_MAP.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.LoadOperationInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean share one DelegateLoader and one
     * set of delegates instead of building a second.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return LoadOperation.this.__getDelegateManager();
    }

    /**
     * Every override below forwards to the outer method of the same name. The outer field
     * accessors call getFieldValue and setFieldValue, which this class inherits and does not
     * forward.
     */
    @Override
    public entity.KeyableBean copy() {
      return LoadOperation.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadOperation.this.downcast(value);
    }

    /**
     * Forwards to the outer getter, which reads the value back through this same view's inherited
     * getFieldValue.
     */
    @Override
    public java.lang.Long getAffectedRowCount() {
      return LoadOperation.this.getAffectedRowCount();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return LoadOperation.this.getBeanVersion();
    }

    @Override
    public entity.LoadCallback[] getCallbacks() {
      return LoadOperation.this.getCallbacks();
    }

    @Override
    public java.util.Date getCreateTime() {
      return LoadOperation.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return LoadOperation.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return LoadOperation.this.getCreateUserID();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadOperation.this.getEndTime();
    }

    @Override
    public java.lang.Integer getErrorCount() {
      return LoadOperation.this.getErrorCount();
    }

    @Override
    public java.lang.Integer getExecutionOrder() {
      return LoadOperation.this.getExecutionOrder();
    }

    @Override
    public java.lang.Integer getHighestID() {
      return LoadOperation.this.getHighestID();
    }

    /**
     * Both key getters are forwarded, keeping the split between the delegate path (getID) and the
     * column path (getId).
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadOperation.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadOperation.this.getId();
    }

    @Override
    public entity.LoadInsertSelect[] getInsertSelects() {
      return LoadOperation.this.getInsertSelects();
    }

    @Override
    public entity.LoadIntegrityCheck[] getIntegrityChecks() {
      return LoadOperation.this.getIntegrityChecks();
    }

    @Override
    public java.lang.Integer getLowestID() {
      return LoadOperation.this.getLowestID();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadOperation.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadOperation.this.getStartTime();
    }

    @Override
    public java.lang.String getTableName() {
      return LoadOperation.this.getTableName();
    }

    @Override
    public entity.LoadUpdateStatisticsSelect[] getUpdateStatisticsSelects() {
      return LoadOperation.this.getUpdateStatisticsSelects();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return LoadOperation.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return LoadOperation.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return LoadOperation.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return LoadOperation.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadOperation.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadOperation.this.refresh();
    }

    @Override
    public void remove() {
      LoadOperation.this.remove();
    }

    /**
     * Forwards the primitive long unchanged; boxing happens in the outer setter.
     */
    @Override
    public void setAffectedRowCount(long value) {
      LoadOperation.this.setAffectedRowCount(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      LoadOperation.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      LoadOperation.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      LoadOperation.this.setCreateUser(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadOperation.this.setEndTime(value);
    }

    @Override
    public void setErrorCount(int value) {
      LoadOperation.this.setErrorCount(value);
    }

    @Override
    public void setExecutionOrder(int value) {
      LoadOperation.this.setExecutionOrder(value);
    }

    @Override
    public void setHighestID(int value) {
      LoadOperation.this.setHighestID(value);
    }

    /**
     * Gives holders of the internal view the same write access to LoadStep as the outer setter.
     */
    @Override
    public void setLoadStep(entity.LoadStep value) {
      LoadOperation.this.setLoadStep(value);
    }

    @Override
    public void setLowestID(int value) {
      LoadOperation.this.setLowestID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadOperation.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadOperation.this.setStartTime(value);
    }

    @Override
    public void setTableName(java.lang.String value) {
      LoadOperation.this.setTableName(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      LoadOperation.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      LoadOperation.this.setUpdateUser(value);
    }

    /**
     * Reaches the versioning delegate through the outer bean, which uses the shared loader.
     */
    @Override
    public void touch() {
      LoadOperation.this.touch();
    }

  }
}
