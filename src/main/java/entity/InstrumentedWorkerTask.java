/*
 * Defines an entity bean that records one worker task's figures: work item counts (checked out,
 * processed, failed, skipped and processed after errors), exception counts, work and management
 * elapsed times, profiler data as a Blob, an executor ID, and custom instrumentation data as a
 * string. Column values are read and written by property reference through a lazily built internal
 * view. Bean-level, profiler and custom-instrumentation calls are fetched by interface name from a
 * delegate map, whose eleven entries all resolve to one implementation class. A static block
 * builds that map and registers a friend accessor for outside code. The nested internal class
 * forwards to the outer bean and adds complete, which only the internal-methods delegate serves.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InstrumentedWorkerTask entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("InstrumentedWorkerTask")
public class InstrumentedWorkerTask
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods {
  /**
   * Must precede the property references that follow, since they are built against it during
   * static initialization, which runs in textual order.
   */
  public static final EntityTypeReference<InstrumentedWorkerTask> TYPE = new EntityIntrinsicTypeReference<InstrumentedWorkerTask>("entity.InstrumentedWorkerTask");
  /**
   * Each reference pairs TYPE with one property name and is resolved by calling get() on every
   * access; all twenty references here are column references, and none uses the typekey variant.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CDCS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Cdcs");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CUSTOMINSTRUMENTATIONDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CustomInstrumentationData");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTIONS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exceptions");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Holds the executor's key as a plain number; getInstrumentedWorkExecutor asks a delegate for
   * the executor entity itself instead of reading this column.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INSTRUMENTEDWORKEXECUTORID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "InstrumentedWorkExecutorID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MANAGEMENTELAPSED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ManagementElapsed");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORPHANSADOPTED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OrphansAdopted");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  /**
   * RanToCompletion is read through isRanToCompletion rather than a get-prefixed getter and is
   * unboxed to boolean there.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RANTOCOMPLETION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RanToCompletion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKELAPSED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkElapsed");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSCHECKEDOUT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsCheckedOut");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSFAILED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsFailed");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSPROCESSEDAFTERCDC_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsProcessedAfterCdc");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSPROCESSEDAFTERERROR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsProcessedAfterError");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSPROCESSED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsProcessed");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSSKIPPED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkitemsSkipped");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONSECUTIVEEXCEPTIONS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ConsecutiveExceptions");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INSTANCENUMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "InstanceNumber");
  /**
   * Null until the first call to __getDelegateManager, then shared by the bean and its internal
   * view for the rest of the instance's life.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface; every column accessor goes through the
   * object held here.
   */
  private com.elnovio._generated.entity.InstrumentedWorkerTaskInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so the new task joins the transaction
   * active on the calling thread.
   */
  public InstrumentedWorkerTask() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public InstrumentedWorkerTask(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Chains to the Void constructor, which sets nothing, then attaches the instance to the
    // provider's bundle with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean outside any bundle; newEmptyInstance in the friend accessor depends on it. The
   * Void type only separates this signature from the BundleProvider one.
   */
  protected InstrumentedWorkerTask(java.lang.Void dummy) {
  }

  /**
   * Called at most once per bean, because __getInternalInterface caches its result; a subclass may
   * override it to return its own view.
   */
  protected com.elnovio._generated.entity.InstrumentedWorkerTaskInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so exactly one loader per bean serves both the outer class and _Internal; it is built
   * from the map __getDelegateMap returns at first use.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Overridable source of the map the loader is built from; this class returns the static map.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Returns the cached view after the first call; the accessors rely on this and would otherwise
   * allocate a new _Internal on each field access.
   */
  protected com.elnovio._generated.entity.InstrumentedWorkerTaskInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block; an interface name that is not a key here cannot be resolved
   * by the loader.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names; all
    // eleven keys map to the same implementation class. Putting a key twice would replace the
    // earlier entry without warning.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    // The two profiler interfaces are routed to the same implementation as the bean interfaces;
    // this routing is how the profiler methods below, such as getProfilerStacks and getName, are
    // answered.
    mapping.put("gw.api.profiler.ProfilerDataSource","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    mapping.put("com.elnovio.commons.profiler.ProfilerDataSourceInternal","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskImpl");
    // Assigned before the friend accessor is registered, because that accessor's
    // validateImplementations reads it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(InstrumentedWorkerTask.class,mapping);
    // Registers the accessor that gives other code this entity's delegates and internal view, and
    // empty instances, without exposing them as public bean methods.
    com.elnovio._generated.entity.InstrumentedWorkerTaskInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<InstrumentedWorkerTask,com.elnovio._generated.entity.InstrumentedWorkerTaskInternal>() {
      @Override
      public Object getImplementation( InstrumentedWorkerTask dlvBean, String delegatedType ) {
        // Looks up the implementation by interface name string; dlvBean is dereferenced without
        // the null check that getInternalInterface applies.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.InstrumentedWorkerTaskInternal getInternalInterface( InstrumentedWorkerTask dlvBean ) {
        // A null bean maps to a null internal view rather than an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public InstrumentedWorkerTask newEmptyInstance() {
        // Uses the Void constructor, so the instance has no bundle and no column values set.
        return new InstrumentedWorkerTask( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods fetch the implementation by an interface name string, then cast it; the
   * string must be a DELEGATE_MAP key, and the cast type must agree with it.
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
   * The profiler queries in this class, this one among them, are fetched through the
   * ProfilerDataSource key, and the bean adds no logic of its own to them.
   */
  public gw.api.profiler.GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getAggregatedQuerySummaries();
  }

  /**
   * Returned boxed, so a null column value reaches the caller as null, whereas the int-typed
   * getters such as getConsecutiveExceptions unbox and would throw on null.
   */
  public java.lang.Integer getCdcs() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(CDCS_PROP.get());
  }

  /**
   * The stored Integer is unboxed to int, so a null column value throws NullPointerException here.
   */
  public int getConsecutiveExceptions() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(CONSECUTIVEEXCEPTIONS_PROP.get());
  }

  /**
   * Both this method and getOrCreateCustomInstrumentation take a map from field name to
   * WorkQueueInstrumentationFieldType and are answered by the public-methods delegate registered
   * for this entity.
   */
  public gw.processes.WorkQueueInstrumentation getCustomInstrumentation(java.util.Map<java.lang.String,gw.processes.WorkQueueInstrumentationFieldType> value) {
    return ((com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods"))
    .getCustomInstrumentation(value);
  }

  /**
   * CustomInstrumentationData is the only column here read and written with the ForCodegen
   * variants; every other column uses plain getFieldValue and setFieldValue.
   */
  public java.lang.String getCustomInstrumentationData() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CUSTOMINSTRUMENTATIONDATA_PROP.get());
  }

  /**
   * Fetched through the internal profiler interface key, which is a separate DELEGATE_MAP entry
   * from ProfilerDataSource even though both resolve to the same class.
   */
  public gw.api.profiler.DbmsReportZipProvider getDbmsCounterZipProvider(java.lang.String value) {
    return ((com.elnovio.commons.profiler.ProfilerDataSourceInternal)__getDelegateManager()
    .getImplementation("com.elnovio.commons.profiler.ProfilerDataSourceInternal"))
    .getDbmsCounterZipProvider(value);
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.Integer getExceptions() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXCEPTIONS_PROP.get());
  }

  /**
   * Answered by the public-methods delegate, while getId below reads the ID column directly from
   * the internal view; both yield a Key.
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
   * Unboxes the stored Integer, so a null InstanceNumber throws here.
   */
  public int getInstanceNumber() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(INSTANCENUMBER_PROP.get());
  }

  /**
   * Returns the executor entity from a delegate, while getInstrumentedWorkExecutorID returns only
   * the stored long.
   */
  public entity.InstrumentedWorkExecutor getInstrumentedWorkExecutor() {
    return ((com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods"))
    .getInstrumentedWorkExecutor();
  }

  /**
   * The stored Long is unboxed to long, so a null column value throws NullPointerException.
   */
  public long getInstrumentedWorkExecutorID() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(INSTRUMENTEDWORKEXECUTORID_PROP.get());
  }

  /**
   * The name comes from the ProfilerDataSource delegate; no column of this entity is read here.
   */
  public java.lang.String getName() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getName();
  }

  public gw.processes.WorkQueueInstrumentation getOrCreateCustomInstrumentation(java.util.Map<java.lang.String,gw.processes.WorkQueueInstrumentationFieldType> value) {
    return ((com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods"))
    .getOrCreateCustomInstrumentation(value);
  }

  public java.lang.Integer getOrphansAdopted() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ORPHANSADOPTED_PROP.get());
  }

  /**
   * Kept boxed, so a task without a process history ID returns null rather than throwing.
   */
  public java.lang.Long getProcessHistoryID() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(PROCESSHISTORYID_PROP.get());
  }

  /**
   * Returns the Blob held in the column as is; any decoding of profiler data happens in the
   * profiler delegate methods.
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
   * Overload taking a single ProfilerStack; like the no-argument form, it is passed straight to
   * the ProfilerDataSource delegate.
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

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  /**
   * The stored Long is unboxed to long, so a null WorkElapsed throws here; getManagementElapsed,
   * by contrast, returns a boxed Long.
   */
  public long getWorkElapsed() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(WORKELAPSED_PROP.get());
  }

  public java.lang.Integer getWorkitemsCheckedOut() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(WORKITEMSCHECKEDOUT_PROP.get());
  }

  public java.lang.Integer getWorkitemsFailed() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(WORKITEMSFAILED_PROP.get());
  }

  /**
   * The getter unboxes to int while setWorkitemsProcessed accepts an Integer and stores it as
   * given, so a null written through the setter throws when it is read back here.
   */
  public int getWorkitemsProcessed() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(WORKITEMSPROCESSED_PROP.get());
  }

  public java.lang.Integer getWorkitemsProcessedAfterCdc() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(WORKITEMSPROCESSEDAFTERCDC_PROP.get());
  }

  public java.lang.Integer getWorkitemsProcessedAfterError() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(WORKITEMSPROCESSEDAFTERERROR_PROP.get());
  }

  /**
   * Unboxes to int, pairing with setWorkitemsSkipped, which also takes an int, so values written
   * through that setter are never null.
   */
  public int getWorkitemsSkipped() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(WORKITEMSSKIPPED_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Unboxes the stored Boolean, so a null RanToCompletion throws NullPointerException instead of
   * reading as false.
   */
  public boolean isRanToCompletion() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(RANTOCOMPLETION_PROP.get());
  }

  /**
   * isTemporary and downcast use the internal-methods key; copy, getID, isNew, refresh, remove and
   * the public ID accessors use the public-methods key.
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

  public void setCdcs(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(CDCS_PROP.get(),value);
  }

  public void setConsecutiveExceptions(int value) {
    __getInternalInterface().setFieldValue(CONSECUTIVEEXCEPTIONS_PROP.get(),value);
  }

  /**
   * Returns the boolean produced by the public-methods delegate; the bean neither inspects nor
   * changes it.
   */
  public boolean setCustomInstrumentation(gw.processes.WorkQueueInstrumentation value) {
    return ((com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods"))
    .setCustomInstrumentation(value);
  }

  public void setCustomInstrumentationData(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CUSTOMINSTRUMENTATIONDATA_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setExceptions(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(EXCEPTIONS_PROP.get(),value);
  }

  public void setInstanceNumber(int value) {
    __getInternalInterface().setFieldValue(INSTANCENUMBER_PROP.get(),value);
  }

  /**
   * The long is autoboxed to Long before it is stored in the column.
   */
  public void setInstrumentedWorkExecutorID(long value) {
    __getInternalInterface().setFieldValue(INSTRUMENTEDWORKEXECUTORID_PROP.get(),value);
  }

  /**
   * Takes a primitive long, so this setter cannot store null, although getManagementElapsed
   * returns a boxed Long.
   */
  public void setManagementElapsed(long value) {
    __getInternalInterface().setFieldValue(MANAGEMENTELAPSED_PROP.get(),value);
  }

  public void setOrphansAdopted(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(ORPHANSADOPTED_PROP.get(),value);
  }

  public void setProcessHistoryID(java.lang.Long value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORYID_PROP.get(),value);
  }

  public void setProfilerData(gw.lang.Blob value) {
    __getInternalInterface().setFieldValue(PROFILERDATA_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setRanToCompletion(boolean value) {
    __getInternalInterface().setFieldValue(RANTOCOMPLETION_PROP.get(),value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setWorkElapsed(long value) {
    __getInternalInterface().setFieldValue(WORKELAPSED_PROP.get(),value);
  }

  public void setWorkitemsCheckedOut(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(WORKITEMSCHECKEDOUT_PROP.get(),value);
  }

  public void setWorkitemsFailed(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(WORKITEMSFAILED_PROP.get(),value);
  }

  /**
   * Stores the Integer as given, including null; getWorkitemsProcessed unboxes it on the way out.
   */
  public void setWorkitemsProcessed(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(WORKITEMSPROCESSED_PROP.get(),value);
  }

  public void setWorkitemsProcessedAfterCdc(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(WORKITEMSPROCESSEDAFTERCDC_PROP.get(),value);
  }

  public void setWorkitemsProcessedAfterError(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(WORKITEMSPROCESSEDAFTERERROR_PROP.get(),value);
  }

  public void setWorkitemsSkipped(int value) {
    __getInternalInterface().setFieldValue(WORKITEMSSKIPPED_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  public java.lang.Long getManagementElapsed() {
    // Returns the stored Long without unboxing, so a null value passes through to the caller,
    // unlike the long-typed getWorkElapsed.
    return (java.lang.Long)__getInternalInterface().getFieldValue(MANAGEMENTELAPSED_PROP.get());
  }

  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.InstrumentedWorkerTaskInternal {
    /**
     * Hands back the outer bean's loader, so calls that the base class delegates from this view
     * reach the same implementation objects as calls made on the bean.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return InstrumentedWorkerTask.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Every override from here calls the same-named method on the outer bean, so behaviour lives
      // in one place and any change there applies to both views.
      return InstrumentedWorkerTask.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return InstrumentedWorkerTask.this.downcast(value);
    }

    @Override
    public gw.api.profiler.GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
      return InstrumentedWorkerTask.this.getAggregatedQuerySummaries();
    }

    @Override
    public java.lang.Integer getCdcs() {
      return InstrumentedWorkerTask.this.getCdcs();
    }

    @Override
    public int getConsecutiveExceptions() {
      return InstrumentedWorkerTask.this.getConsecutiveExceptions();
    }

    @Override
    public gw.processes.WorkQueueInstrumentation getCustomInstrumentation(java.util.Map<java.lang.String,gw.processes.WorkQueueInstrumentationFieldType> value) {
      return InstrumentedWorkerTask.this.getCustomInstrumentation(value);
    }

    @Override
    public java.lang.String getCustomInstrumentationData() {
      return InstrumentedWorkerTask.this.getCustomInstrumentationData();
    }

    @Override
    public gw.api.profiler.DbmsReportZipProvider getDbmsCounterZipProvider(java.lang.String value) {
      return InstrumentedWorkerTask.this.getDbmsCounterZipProvider(value);
    }

    @Override
    public java.util.Date getEndTime() {
      return InstrumentedWorkerTask.this.getEndTime();
    }

    @Override
    public java.lang.Integer getExceptions() {
      return InstrumentedWorkerTask.this.getExceptions();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return InstrumentedWorkerTask.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return InstrumentedWorkerTask.this.getId();
    }

    @Override
    public int getInstanceNumber() {
      return InstrumentedWorkerTask.this.getInstanceNumber();
    }

    @Override
    public entity.InstrumentedWorkExecutor getInstrumentedWorkExecutor() {
      return InstrumentedWorkerTask.this.getInstrumentedWorkExecutor();
    }

    @Override
    public long getInstrumentedWorkExecutorID() {
      return InstrumentedWorkerTask.this.getInstrumentedWorkExecutorID();
    }

    @Override
    public java.lang.String getName() {
      // Forwarded like the rest; the outer method in turn asks the ProfilerDataSource delegate, so
      // the name comes from the same object the profiler queries use.
      return InstrumentedWorkerTask.this.getName();
    }

    @Override
    public gw.processes.WorkQueueInstrumentation getOrCreateCustomInstrumentation(java.util.Map<java.lang.String,gw.processes.WorkQueueInstrumentationFieldType> value) {
      return InstrumentedWorkerTask.this.getOrCreateCustomInstrumentation(value);
    }

    @Override
    public java.lang.Integer getOrphansAdopted() {
      return InstrumentedWorkerTask.this.getOrphansAdopted();
    }

    @Override
    public java.lang.Long getProcessHistoryID() {
      return InstrumentedWorkerTask.this.getProcessHistoryID();
    }

    @Override
    public gw.lang.Blob getProfilerData() {
      return InstrumentedWorkerTask.this.getProfilerData();
    }

    @Override
    public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource() {
      return InstrumentedWorkerTask.this.getProfilerFrameGroupSource();
    }

    @Override
    public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource(gw.api.profiler.ProfilerStack value) {
      return InstrumentedWorkerTask.this.getProfilerFrameGroupSource(value);
    }

    @Override
    public gw.api.profiler.ProfilerStack[] getProfilerStacks() {
      return InstrumentedWorkerTask.this.getProfilerStacks();
    }

    @Override
    public java.lang.String getPublicID() {
      return InstrumentedWorkerTask.this.getPublicID();
    }

    @Override
    public gw.api.profiler.StackQuerySummary[] getStackQuerySummaries() {
      return InstrumentedWorkerTask.this.getStackQuerySummaries();
    }

    @Override
    public gw.api.profiler.GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(java.lang.String value) {
      return InstrumentedWorkerTask.this.getStackQuerySummariesNear(value);
    }

    @Override
    public gw.api.profiler.ProfilerStackGroup[] getStacksGroupedByName() {
      return InstrumentedWorkerTask.this.getStacksGroupedByName();
    }

    @Override
    public java.util.Date getStartTime() {
      return InstrumentedWorkerTask.this.getStartTime();
    }

    @Override
    public long getWorkElapsed() {
      return InstrumentedWorkerTask.this.getWorkElapsed();
    }

    @Override
    public java.lang.Integer getWorkitemsCheckedOut() {
      return InstrumentedWorkerTask.this.getWorkitemsCheckedOut();
    }

    @Override
    public java.lang.Integer getWorkitemsFailed() {
      return InstrumentedWorkerTask.this.getWorkitemsFailed();
    }

    @Override
    public int getWorkitemsProcessed() {
      // Forwards to the outer getter, so the int unboxing and its failure on a null value apply to
      // calls made through this view as well.
      return InstrumentedWorkerTask.this.getWorkitemsProcessed();
    }

    @Override
    public java.lang.Integer getWorkitemsProcessedAfterCdc() {
      return InstrumentedWorkerTask.this.getWorkitemsProcessedAfterCdc();
    }

    @Override
    public java.lang.Integer getWorkitemsProcessedAfterError() {
      return InstrumentedWorkerTask.this.getWorkitemsProcessedAfterError();
    }

    @Override
    public int getWorkitemsSkipped() {
      return InstrumentedWorkerTask.this.getWorkitemsSkipped();
    }

    @Override
    public boolean isNew() {
      return InstrumentedWorkerTask.this.isNew();
    }

    @Override
    public boolean isRanToCompletion() {
      return InstrumentedWorkerTask.this.isRanToCompletion();
    }

    @Override
    public boolean isTemporary() {
      return InstrumentedWorkerTask.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return InstrumentedWorkerTask.this.refresh();
    }

    @Override
    public void remove() {
      InstrumentedWorkerTask.this.remove();
    }

    @Override
    public void setCdcs(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setCdcs(value);
    }

    @Override
    public void setConsecutiveExceptions(int value) {
      InstrumentedWorkerTask.this.setConsecutiveExceptions(value);
    }

    @Override
    public boolean setCustomInstrumentation(gw.processes.WorkQueueInstrumentation value) {
      return InstrumentedWorkerTask.this.setCustomInstrumentation(value);
    }

    @Override
    public void setCustomInstrumentationData(java.lang.String value) {
      InstrumentedWorkerTask.this.setCustomInstrumentationData(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      InstrumentedWorkerTask.this.setEndTime(value);
    }

    @Override
    public void setExceptions(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setExceptions(value);
    }

    @Override
    public void setInstanceNumber(int value) {
      InstrumentedWorkerTask.this.setInstanceNumber(value);
    }

    @Override
    public void setInstrumentedWorkExecutorID(long value) {
      InstrumentedWorkerTask.this.setInstrumentedWorkExecutorID(value);
    }

    @Override
    public void setManagementElapsed(long value) {
      InstrumentedWorkerTask.this.setManagementElapsed(value);
    }

    @Override
    public void setOrphansAdopted(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setOrphansAdopted(value);
    }

    @Override
    public void setProcessHistoryID(java.lang.Long value) {
      InstrumentedWorkerTask.this.setProcessHistoryID(value);
    }

    @Override
    public void setProfilerData(gw.lang.Blob value) {
      InstrumentedWorkerTask.this.setProfilerData(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      InstrumentedWorkerTask.this.setPublicID(value);
    }

    @Override
    public void setRanToCompletion(boolean value) {
      InstrumentedWorkerTask.this.setRanToCompletion(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      InstrumentedWorkerTask.this.setStartTime(value);
    }

    @Override
    public void setWorkElapsed(long value) {
      InstrumentedWorkerTask.this.setWorkElapsed(value);
    }

    @Override
    public void setWorkitemsCheckedOut(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setWorkitemsCheckedOut(value);
    }

    @Override
    public void setWorkitemsFailed(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setWorkitemsFailed(value);
    }

    @Override
    public void setWorkitemsProcessed(java.lang.Integer value) {
      // Passes the Integer unchanged to the outer setter, which stores it without a null check.
      InstrumentedWorkerTask.this.setWorkitemsProcessed(value);
    }

    @Override
    public void setWorkitemsProcessedAfterCdc(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setWorkitemsProcessedAfterCdc(value);
    }

    @Override
    public void setWorkitemsProcessedAfterError(java.lang.Integer value) {
      InstrumentedWorkerTask.this.setWorkitemsProcessedAfterError(value);
    }

    @Override
    public void setWorkitemsSkipped(int value) {
      InstrumentedWorkerTask.this.setWorkitemsSkipped(value);
    }

    /**
     * complete is the one method here that does not forward to the outer bean. It fetches the
     * internal-methods implementation from the shared loader and passes it the Date, and no public
     * method on the bean exposes it.
     */
    @Override
    public void complete(java.util.Date value) {
      ((com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods"))
      .complete(value);
    }

  }
}
