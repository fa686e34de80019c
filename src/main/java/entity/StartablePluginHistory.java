/*
 * Exposes an entity holding a plugin name, start and complete dates, a server id and a
 * profiler-data blob as a class whose column accessors go through a lazily built internal
 * interface. Bean lifecycle, versioning and profiler queries are instead resolved by interface
 * name in a DelegateLoader built from DELEGATE_MAP. All of that map's entries point at
 * StartablePluginHistoryImpl, so stack and query-summary views are answered by that one class. A
 * static block fills the map and registers a friend accessor. The private _Internal class shares
 * the outer loader and forwards back to the outer methods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The StartablePluginHistory entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("StartablePluginHistory")
public class StartablePluginHistory
    extends com.elnovio.pl.persistence.code.BeanBase
    implements InboundHistory, gw.api.profiler.ProfilerDataSource {
  /**
   * The type handle is found by the entity name string, and every property reference below is
   * built against it.
   */
  public static final EntityTypeReference<StartablePluginHistory> TYPE = new EntityIntrinsicTypeReference<StartablePluginHistory>("entity.StartablePluginHistory");
  /**
   * Each accessor calls get() on one of these caches at call time. Most of them are column caches;
   * CreateUser and UpdateUser use link caches.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COMPLETEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompleteDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLUGINNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PluginName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * This is a link reference whose getter returns a User, while CREATEUSERID_PROP reads the key
   * column. The UpdateUser pair below follows the same split.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Created on the first __getDelegateManager call and reused afterwards, including for calls made
   * through _Internal.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Built on first use by __getInternalInterface; all column reads and writes in this class pass
   * through it.
   */
  private com.elnovio._generated.entity.StartablePluginHistoryInternal _internal;

  public StartablePluginHistory() {
    // Uses the current transaction as the bundle provider, tying the new bean to the transaction
    // that is current on the calling thread.
    this(gw.transaction.Transaction.getCurrent());
  }

  public StartablePluginHistory(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Runs the empty Void constructor first, then attaches the bean to the provider's bundle with
    // an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup. newEmptyInstance uses it to get an instance that skips initNewBeanInstance.
   */
  protected StartablePluginHistory(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.StartablePluginHistoryInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // A null field means no loader yet. The loader combines this bean with the map from
    // __getDelegateMap, so overriding that method changes every delegated call's target.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.StartablePluginHistoryInternal __getInternalInterface() {
    // The first call creates and stores the view, and later calls return the same object.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below, before the friend accessor can use it.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All ten interface names map to the same StartablePluginHistoryImpl, so bean-level,
    // versioning and profiler calls share one implementation class. A newly delegated interface
    // needs its name added here before it can resolve.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("gw.api.profiler.ProfilerDataSource","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    mapping.put("com.elnovio.commons.profiler.ProfilerDataSourceInternal","com.elnovio.pl.domain.profiler.impl.StartablePluginHistoryImpl");
    // The map is built into DELEGATE_MAP before registration, so the accessor below never sees an
    // unset map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(StartablePluginHistory.class,mapping);
    // Registers the accessor through which code outside this class reaches the protected loader,
    // the internal view and the Void constructor.
    com.elnovio._generated.entity.StartablePluginHistoryInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<StartablePluginHistory,com.elnovio._generated.entity.StartablePluginHistoryInternal>() {
      @Override
      public Object getImplementation( StartablePluginHistory dlvBean, String delegatedType ) {
        // The lookup string must match one of the ten keys above. For example,
        // "gw.api.profiler.ProfilerDataSource" names StartablePluginHistoryImpl.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.StartablePluginHistoryInternal getInternalInterface( StartablePluginHistory dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public StartablePluginHistory newEmptyInstance() {
        // Returns an instance with no initNewBeanInstance call and no bundle attached by this
        // class.
        return new StartablePluginHistory( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the class-wide mapping, not one bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * copy, refresh, remove, isNew, getID, getPublicID and setPublicID use the
   * KeyableBeanPublicMethods key; downcast and isTemporary use the internal keyable key. Both keys
   * resolve to StartablePluginHistoryImpl.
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
   * The profiler queries use the ProfilerDataSource key. Only getDbmsCounterZipProvider uses
   * ProfilerDataSourceInternal, although both keys name the same class.
   */
  public gw.api.profiler.GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getAggregatedQuerySummaries();
  }

  public java.lang.Integer getBeanVersion() {
    // Returns a boxed Integer, so a null BeanVersion comes back as null rather than failing.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCompleteDate() {
    return (java.util.Date)__getInternalInterface().getFieldValue(COMPLETEDATE_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    // The link value is cast to User; getCreateUserID reads the key column separately.
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * The string argument is passed unchanged to the internal profiler interface of the delegate.
   */
  public gw.api.profiler.DbmsReportZipProvider getDbmsCounterZipProvider(java.lang.String value) {
    return ((com.elnovio.commons.profiler.ProfilerDataSourceInternal)__getDelegateManager()
    .getImplementation("com.elnovio.commons.profiler.ProfilerDataSourceInternal"))
    .getDbmsCounterZipProvider(value);
  }

  /**
   * Differs from getId below: this key comes from the keyable-bean delegate, whereas getId reads
   * the Id column directly.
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
   * Name is resolved by the ProfilerDataSource delegate rather than read from a column in this
   * class.
   */
  public java.lang.String getName() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getName();
  }

  public java.lang.String getPluginName() {
    // The string columns, PluginName and ServerId, use the ForCodegen read and write variants; the
    // other columns use getFieldValue and setFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(PLUGINNAME_PROP.get());
  }

  public gw.lang.Blob getProfilerData() {
    // The stored value is cast to Blob; decoding the profiler data is left to the delegate's query
    // methods.
    return (gw.lang.Blob)__getInternalInterface().getFieldValue(PROFILERDATA_PROP.get());
  }

  public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerFrameGroupSource();
  }

  /**
   * This overload takes a specific ProfilerStack, while the one above takes none; both resolve
   * through the same delegate key.
   */
  public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource(gw.api.profiler.ProfilerStack value) {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerFrameGroupSource(value);
  }

  public gw.api.profiler.ProfilerStack[] getProfilerStacks() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerStacks();
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getServerId() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SERVERID_PROP.get());
  }

  public gw.api.profiler.StackQuerySummary[] getStackQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStackQuerySummaries();
  }

  /**
   * Takes a string and returns the same element type as getAggregatedQuerySummaries; matching on
   * the string is done by the delegate.
   */
  public gw.api.profiler.GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(java.lang.String value) {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStackQuerySummariesNear(value);
  }

  public gw.api.profiler.ProfilerStackGroup[] getStacksGroupedByName() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStacksGroupedByName();
  }

  public java.util.Date getStartDate() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTDATE_PROP.get());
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

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  public void setBeanVersion(java.lang.Integer value) {
    // Writes the version column directly, whereas touch goes through the VersionablePublicMethods
    // delegate.
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCompleteDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(COMPLETEDATE_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    // Stores a User through the link reference, not through the CreateUserID column reference.
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setPluginName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(PLUGINNAME_PROP.get(),value);
  }

  public void setProfilerData(java.lang.Object value) {
    // Both setProfilerData overloads write the same property. This one accepts any Object without
    // a compile-time check, while the next takes a Blob.
    __getInternalInterface().setFieldValue(PROFILERDATA_PROP.get(),value);
  }

  public void setProfilerData(gw.lang.Blob value) {
    __getInternalInterface().setFieldValue(PROFILERDATA_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setServerId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SERVERID_PROP.get(),value);
  }

  public void setStartDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTDATE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.StartablePluginHistoryInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returns the outer loader, so both views resolve delegates through a single loader per
      // bean.
      return StartablePluginHistory.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      return StartablePluginHistory.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return StartablePluginHistory.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return StartablePluginHistory.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCompleteDate() {
      return StartablePluginHistory.this.getCompleteDate();
    }

    @Override
    public java.util.Date getCreateTime() {
      return StartablePluginHistory.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return StartablePluginHistory.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return StartablePluginHistory.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return StartablePluginHistory.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return StartablePluginHistory.this.getId();
    }

    @Override
    public java.lang.String getName() {
      // Forwards to the outer getName, which asks the profiler delegate rather than reading a
      // column.
      return StartablePluginHistory.this.getName();
    }

    @Override
    public java.lang.String getPluginName() {
      return StartablePluginHistory.this.getPluginName();
    }

    @Override
    public gw.lang.Blob getProfilerData() {
      return StartablePluginHistory.this.getProfilerData();
    }

    @Override
    public java.lang.String getPublicID() {
      return StartablePluginHistory.this.getPublicID();
    }

    @Override
    public java.lang.String getServerId() {
      return StartablePluginHistory.this.getServerId();
    }

    @Override
    public java.util.Date getStartDate() {
      return StartablePluginHistory.this.getStartDate();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return StartablePluginHistory.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return StartablePluginHistory.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return StartablePluginHistory.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return StartablePluginHistory.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return StartablePluginHistory.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return StartablePluginHistory.this.refresh();
    }

    @Override
    public void remove() {
      StartablePluginHistory.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      // Forwards to the outer setter, which writes the column directly without going through
      // touch.
      StartablePluginHistory.this.setBeanVersion(value);
    }

    @Override
    public void setCompleteDate(java.util.Date value) {
      StartablePluginHistory.this.setCompleteDate(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      StartablePluginHistory.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      StartablePluginHistory.this.setCreateUser(value);
    }

    @Override
    public void setPluginName(java.lang.String value) {
      StartablePluginHistory.this.setPluginName(value);
    }

    @Override
    public void setProfilerData(java.lang.Object value) {
      // Because this override takes Object, a Blob passed through this view also lands here and is
      // stored unchanged.
      StartablePluginHistory.this.setProfilerData(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      StartablePluginHistory.this.setPublicID(value);
    }

    @Override
    public void setServerId(java.lang.String value) {
      StartablePluginHistory.this.setServerId(value);
    }

    @Override
    public void setStartDate(java.util.Date value) {
      StartablePluginHistory.this.setStartDate(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      StartablePluginHistory.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      StartablePluginHistory.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Forwards to the outer touch, which reaches the versioning delegate.
      StartablePluginHistory.this.touch();
    }

  }
}
