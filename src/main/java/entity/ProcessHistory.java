/*
 * Stores one process-history record as a persistent bean. Column values such as dates, operation
 * counts, failure reason, server and lease ids and the profiler blob are read and written through
 * a lazily built internal interface, keyed by the property references below. Bean-level behaviour
 * (identity, copy, refresh, remove, profiler queries) is looked up by interface name in
 * DELEGATE_MAP and served by a per-bean delegate loader. The static initializer builds that map
 * and registers a friend accessor, so other code can reach the internal interface, empty instances
 * and delegate implementations. The nested _Internal class forwards its accessors back to the
 * outer bean's methods, so both views share one field path.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ProcessHistory entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ProcessHistory")
public class ProcessHistory
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, gw.api.profiler.ProfilerDataSource {
  /**
   * Each _PROP reference below is built from this TYPE plus a property name string, so renaming a
   * property means changing the matching string here as well.
   */
  public static final EntityTypeReference<ProcessHistory> TYPE = new EntityIntrinsicTypeReference<ProcessHistory>("entity.ProcessHistory");
  /**
   * Accessors call get() on these references at every read and write, and pass the resulting
   * property info to getFieldValue or setFieldValue. The name string must match the entity's
   * property name exactly.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COMPLETEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompleteDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FAILEDOPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FailedOps");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FAILUREREASON_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FailureReason");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INTERNALFAILURE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "InternalFailure");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NOTIFICATIONSENT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NotificationSent");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OPSPERFORMED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OpsPerformed");
  /**
   * ProcessType is the one property held by a typekey reference rather than a column reference,
   * which matches its typekey.BatchProcessType getter and setter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PROCESSTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ProcessType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RANTOCOMPLETION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RanToCompletion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETURNVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReturnValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SCHEDULED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Scheduled");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LEASEID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LeaseId");
  /**
   * Null until the first __getDelegateManager call. After that, this one loader serves every
   * delegated call on this bean and on its _Internal view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call. After that, it is the single internal view
   * that all field getters and setters go through.
   */
  private com.elnovio._generated.entity.ProcessHistoryInternal _internal;

  /**
   * Takes its bundle from the current transaction, so it should only be used where
   * Transaction.getCurrent() yields a usable bundle provider.
   */
  public ProcessHistory() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Builds a new bean inside the given provider's bundle. Field state is set up by
   * initNewBeanInstance with an empty argument list, not by this constructor's own body.
   */
  public ProcessHistory(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast to Void picks the no-op constructor; a bare null would be ambiguous between the
    // BundleProvider and Void overloads. This keeps construction from recursing and lets
    // initialization happen only in the next line.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves every field unset, with no bundle and no initialization. newEmptyInstance uses it for
   * instances whose state is filled in elsewhere.
   */
  protected ProcessHistory(java.lang.Void dummy) {
  }

  /**
   * Subclasses can override this factory to supply a different internal view.
   * __getInternalInterface calls it only once per bean.
   */
  protected com.elnovio._generated.entity.ProcessHistoryInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so the loader logic cannot be replaced. The map it is built from still comes from the
   * overridable __getDelegateMap, but that is read only when the loader is first created.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      // The loader is bound to this bean and to the map returned at this moment. A later change to
      // __getDelegateMap has no effect on a bean whose loader already exists.
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map. Every instance of this class resolves delegates from the same
   * name-to-implementation table.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.ProcessHistoryInternal __getInternalInterface() {
    // Lazy creation means no internal view exists until some field accessor or friend access needs
    // it.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once in the static block below, so it is ready before any instance can call
   * __getDelegateMap.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. Every
    // getImplementation string in this class must equal one of these keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // All ten entries point to the same ProcessHistoryImpl class. For example, getName asks for
    // gw.api.profiler.ProfilerDataSource, which maps to ProcessHistoryImpl, and copy asks for
    // KeyableBeanPublicMethods, which also maps to ProcessHistoryImpl.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("gw.api.profiler.ProfilerDataSource","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    mapping.put("com.elnovio.commons.profiler.ProfilerDataSourceInternal","com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryImpl");
    // Freezes the table into a DelegateMap tied to ProcessHistory.class. Mappings added to the
    // HashMap after this line would not be seen by it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ProcessHistory.class,mapping);
    // Registers, once at class initialization, the accessor through which other code reaches this
    // bean's delegates, internal view and empty instances. It runs before any instance exists.
    com.elnovio._generated.entity.ProcessHistoryInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ProcessHistory,com.elnovio._generated.entity.ProcessHistoryInternal>() {
      @Override
      public Object getImplementation( ProcessHistory dlvBean, String delegatedType ) {
        // Resolves a delegate by interface name through the bean's own loader, creating that
        // loader if the bean has not used it yet.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ProcessHistoryInternal getInternalInterface( ProcessHistory dlvBean ) {
        // A null bean yields a null internal interface instead of an exception, so callers must
        // handle null themselves.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ProcessHistory newEmptyInstance() {
        // Uses the Void constructor, so the returned bean has no bundle and no initialization; it
        // skips initNewBeanInstance entirely.
        return new ProcessHistory( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the shared static map, not any one bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Copy, identity, refresh, remove and isNew are all routed through the KeyableBeanPublicMethods
   * entry and never read columns here.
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
   * The profiler queries below are answered by the ProfilerDataSource delegate. They are computed
   * there rather than read from a column of this bean.
   */
  public gw.api.profiler.GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getAggregatedQuerySummaries();
  }

  /**
   * Field getters read through the internal view and cast the stored value. A stored value of
   * another type would raise ClassCastException here, not at write time.
   */
  public java.util.Date getCompleteDate() {
    return (java.util.Date)__getInternalInterface().getFieldValue(COMPLETEDATE_PROP.get());
  }

  public java.util.Date getCreationDate() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATIONDATE_PROP.get());
  }

  /**
   * This is the only method resolved through the ProfilerDataSourceInternal entry.
   */
  public gw.api.profiler.DbmsReportZipProvider getDbmsCounterZipProvider(java.lang.String value) {
    return ((com.elnovio.commons.profiler.ProfilerDataSourceInternal)__getDelegateManager()
    .getImplementation("com.elnovio.commons.profiler.ProfilerDataSourceInternal"))
    .getDbmsCounterZipProvider(value);
  }

  public java.lang.Integer getFailedOps() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(FAILEDOPS_PROP.get());
  }

  /**
   * The five String columns (Description, FailureReason, LeaseId, ReturnValue, ServerId) use the
   * ForCodegen get and set variants, while the other columns use plain getFieldValue and
   * setFieldValue.
   */
  public java.lang.String getFailureReason() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FAILUREREASON_PROP.get());
  }

  /**
   * getID goes through the KeyableBeanPublicMethods delegate, while getId below reads the ID
   * column directly. The two are separate paths to a key.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Reads the raw ID column through ID_PROP, bypassing the delegate that getID uses.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * Name comes from the profiler delegate, not from any column of this entity.
   */
  public java.lang.String getName() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getName();
  }

  /**
   * Returns Integer, so the result can be null when the column holds no value; callers should not
   * unbox it blindly.
   */
  public java.lang.Integer getOpsPerformed() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(OPSPERFORMED_PROP.get());
  }

  public typekey.BatchProcessType getProcessType() {
    return (typekey.BatchProcessType)__getInternalInterface().getFieldValue(PROCESSTYPE_PROP.get());
  }

  /**
   * Returns the stored blob cast to gw.lang.Blob. The two setProfilerData overloads write the same
   * property.
   */
  public gw.lang.Blob getProfilerData() {
    return (gw.lang.Blob)__getInternalInterface().getFieldValue(PROFILERDATA_PROP.get());
  }

  public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerFrameGroupSource();
  }

  /**
   * This overload passes the given stack to the delegate, while the no-argument version takes
   * none.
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

  /**
   * The public id is read and written through the KeyableBeanPublicMethods delegate, not through a
   * _PROP reference.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getReturnValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(RETURNVALUE_PROP.get());
  }

  public java.lang.String getServerId() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SERVERID_PROP.get());
  }

  public gw.api.profiler.StackQuerySummary[] getStackQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStackQuerySummaries();
  }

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

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Returns a boxed Boolean, so null is possible when the column is empty.
   */
  public java.lang.Boolean isRanToCompletion() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(RANTOCOMPLETION_PROP.get());
  }

  public boolean isScheduled() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(SCHEDULED_PROP.get());
  }

  /**
   * isTemporary and downcast are resolved through the KeyableBeanInternalMethods entry rather than
   * the public-methods one.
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
   * Removal is handled entirely by the delegate. This class keeps no state of its own about
   * removed beans.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Setters write through the same internal view and property references as the getters, so a
   * value written here is what the matching getter returns.
   */
  public void setCompleteDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(COMPLETEDATE_PROP.get(),value);
  }

  public void setCreationDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATIONDATE_PROP.get(),value);
  }

  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public void setFailedOps(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(FAILEDOPS_PROP.get(),value);
  }

  public void setFailureReason(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(FAILUREREASON_PROP.get(),value);
  }

  /**
   * The primitive argument is autoboxed on write, while getInternalFailure returns Boolean. The
   * same holds for NotificationSent, RanToCompletion and Scheduled.
   */
  public void setInternalFailure(boolean value) {
    __getInternalInterface().setFieldValue(INTERNALFAILURE_PROP.get(),value);
  }

  public void setLeaseId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(LEASEID_PROP.get(),value);
  }

  public void setNotificationSent(boolean value) {
    __getInternalInterface().setFieldValue(NOTIFICATIONSENT_PROP.get(),value);
  }

  public void setOpsPerformed(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(OPSPERFORMED_PROP.get(),value);
  }

  public void setProcessType(typekey.BatchProcessType value) {
    __getInternalInterface().setFieldValue(PROCESSTYPE_PROP.get(),value);
  }

  /**
   * Accepts any Object for the profiler blob property. _Internal's setProfilerData forwards to
   * this overload.
   */
  public void setProfilerData(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PROFILERDATA_PROP.get(),value);
  }

  /**
   * Same property as the Object overload; Java picks this one at compile time for Blob arguments.
   */
  public void setProfilerData(gw.lang.Blob value) {
    __getInternalInterface().setFieldValue(PROFILERDATA_PROP.get(),value);
  }

  /**
   * Writes the public id through the delegate, matching getPublicID's read path.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setRanToCompletion(boolean value) {
    __getInternalInterface().setFieldValue(RANTOCOMPLETION_PROP.get(),value);
  }

  public void setReturnValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(RETURNVALUE_PROP.get(),value);
  }

  public void setScheduled(boolean value) {
    __getInternalInterface().setFieldValue(SCHEDULED_PROP.get(),value);
  }

  public void setServerId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SERVERID_PROP.get(),value);
  }

  public void setStartDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTDATE_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  /**
   * Returns a boxed Boolean, unlike setInternalFailure, which takes a primitive.
   */
  public java.lang.Boolean getInternalFailure() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(INTERNALFAILURE_PROP.get());
  }

  public java.lang.Boolean getNotificationSent() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(NOTIFICATIONSENT_PROP.get());
  }

  /**
   * Read with the ForCodegen variant, like the other String columns.
   */
  public java.lang.String getLeaseId() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(LEASEID_PROP.get());
  }

  /**
   * Backs __getInternalInterface. It inherits field access from KeyableBeanInternalBase and
   * forwards its entity accessors to the outer bean, so both views go through one set of methods.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.ProcessHistoryInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returns the outer bean's loader instead of building its own, so delegate lookups made
      // through this view reach the same loader the outer bean uses.
      return ProcessHistory.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      return ProcessHistory.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ProcessHistory.this.downcast(value);
    }

    @Override
    public java.util.Date getCompleteDate() {
      return ProcessHistory.this.getCompleteDate();
    }

    @Override
    public java.util.Date getCreationDate() {
      return ProcessHistory.this.getCreationDate();
    }

    @Override
    public java.lang.Integer getFailedOps() {
      return ProcessHistory.this.getFailedOps();
    }

    @Override
    public java.lang.String getFailureReason() {
      return ProcessHistory.this.getFailureReason();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Forwards to the delegated getID, while getId below forwards to the raw column read.
      return ProcessHistory.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ProcessHistory.this.getId();
    }

    @Override
    public java.lang.Integer getOpsPerformed() {
      return ProcessHistory.this.getOpsPerformed();
    }

    @Override
    public typekey.BatchProcessType getProcessType() {
      return ProcessHistory.this.getProcessType();
    }

    @Override
    public gw.lang.Blob getProfilerData() {
      return ProcessHistory.this.getProfilerData();
    }

    @Override
    public java.lang.String getPublicID() {
      return ProcessHistory.this.getPublicID();
    }

    @Override
    public java.lang.String getReturnValue() {
      return ProcessHistory.this.getReturnValue();
    }

    @Override
    public java.lang.String getServerId() {
      return ProcessHistory.this.getServerId();
    }

    @Override
    public java.util.Date getStartDate() {
      return ProcessHistory.this.getStartDate();
    }

    @Override
    public boolean isNew() {
      return ProcessHistory.this.isNew();
    }

    @Override
    public java.lang.Boolean isRanToCompletion() {
      return ProcessHistory.this.isRanToCompletion();
    }

    @Override
    public boolean isScheduled() {
      return ProcessHistory.this.isScheduled();
    }

    @Override
    public boolean isTemporary() {
      return ProcessHistory.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ProcessHistory.this.refresh();
    }

    @Override
    public void remove() {
      ProcessHistory.this.remove();
    }

    @Override
    public void setCompleteDate(java.util.Date value) {
      ProcessHistory.this.setCompleteDate(value);
    }

    @Override
    public void setCreationDate(java.util.Date value) {
      ProcessHistory.this.setCreationDate(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      ProcessHistory.this.setDescription(value);
    }

    @Override
    public void setFailedOps(java.lang.Integer value) {
      ProcessHistory.this.setFailedOps(value);
    }

    @Override
    public void setFailureReason(java.lang.String value) {
      ProcessHistory.this.setFailureReason(value);
    }

    @Override
    public void setInternalFailure(boolean value) {
      ProcessHistory.this.setInternalFailure(value);
    }

    @Override
    public void setLeaseId(java.lang.String value) {
      ProcessHistory.this.setLeaseId(value);
    }

    @Override
    public void setNotificationSent(boolean value) {
      ProcessHistory.this.setNotificationSent(value);
    }

    @Override
    public void setOpsPerformed(java.lang.Integer value) {
      ProcessHistory.this.setOpsPerformed(value);
    }

    @Override
    public void setProcessType(typekey.BatchProcessType value) {
      ProcessHistory.this.setProcessType(value);
    }

    /**
     * Forwards to the outer Object overload, so values set here go through the same setFieldValue
     * call as the outer setter.
     */
    @Override
    public void setProfilerData(java.lang.Object value) {
      ProcessHistory.this.setProfilerData(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ProcessHistory.this.setPublicID(value);
    }

    @Override
    public void setRanToCompletion(boolean value) {
      ProcessHistory.this.setRanToCompletion(value);
    }

    @Override
    public void setReturnValue(java.lang.String value) {
      ProcessHistory.this.setReturnValue(value);
    }

    @Override
    public void setScheduled(boolean value) {
      ProcessHistory.this.setScheduled(value);
    }

    @Override
    public void setServerId(java.lang.String value) {
      ProcessHistory.this.setServerId(value);
    }

    @Override
    public void setStartDate(java.util.Date value) {
      ProcessHistory.this.setStartDate(value);
    }

    /**
     * Offered only on the internal view. It is resolved through the ProcessHistoryInternalMethods
     * entry, which maps to ProcessHistoryImpl like every other entry.
     */
    @Override
    public gw.api.tools.ProcessID getProcessID() {
      return ((com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods"))
      .getProcessID();
    }

    /**
     * Delegated to ProcessHistoryInternalMethods instead of calling setFailureReason, so whatever
     * it does to the value before storing it lives in that implementation.
     */
    @Override
    public void truncateAndSetFailureReason(java.lang.String value) {
      ((com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods"))
      .truncateAndSetFailureReason(value);
    }

  }
}
