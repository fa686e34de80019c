/*
 * Defines a persisted workflow-step statistics bean whose field values are read and written
 * through an internal interface keyed by cached property references, while bean-level behaviour is
 * looked up by interface name in a delegate map. The static initializer builds that map, in which
 * every listed interface points to the same implementation class. It also registers a friend
 * accessor so other code can reach delegates, the internal interface and empty instances. The
 * delegate loader and the internal interface are each created lazily on first use and then shared
 * by the outer bean and its inner _Internal view, whose methods all call back into the outer
 * instance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowStepStats entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("WorkflowStepStats")
public class WorkflowStepStats
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods {
  /**
   * Declared before the property references because Java runs static initializers in textual
   * order, and each reference below is built from TYPE; moving it lower would hand them a null
   * type.
   */
  public static final EntityTypeReference<WorkflowStepStats> TYPE = new EntityIntrinsicTypeReference<WorkflowStepStats>("entity.WorkflowStepStats");
  /**
   * Each reference holds the entity type and a property name, and accessors call get() on it at
   * use time; the string must match the property name in the entity metadata exactly, including
   * case.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKFLOWTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "WorkflowType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ELAPSEDTIMEMAX_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ElapsedTimeMax");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ELAPSEDTIMEMEAN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ElapsedTimeMean");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ELAPSEDTIMEMIN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ElapsedTimeMin");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ELAPSEDTIMESTDDEV_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ElapsedTimeStdDev");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECTIMEMEAN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecTimeMean");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECTIMEMIN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecTimeMin");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECTIMESTDDEV_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecTimeStdDev");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTIONS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Executions");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STEPNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StepName");
  /**
   * The property name here starts with a lowercase letter, and its accessors getexecTimeMax and
   * setexecTimeMax keep that spelling, so renaming either side alone breaks the lookup.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECTIMEMAX_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "execTimeMax");
  /**
   * Among the shown accessors, only setServerID uses this reference.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerID");
  /**
   * Created on the first __getDelegateManager call and reused afterwards; the inner _Internal view
   * also returns this same loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Filled on the first __getInternalInterface call from __createInternalInterface, so every field
   * accessor on one bean goes through one _Internal instance.
   */
  private com.elnovio._generated.entity.WorkflowStepStatsInternal _internal;

  /**
   * Binds the new bean to whatever bundle the current transaction supplies by passing it to the
   * BundleProvider constructor.
   */
  public WorkflowStepStats() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * The Void constructor runs first and does nothing, then initNewBeanInstance registers this bean
   * with the provider's bundle, passing an empty argument list.
   */
  public WorkflowStepStats(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds a bare instance with no bundle registration; the null Void argument only selects this
   * overload, as used by the BundleProvider constructor and by newEmptyInstance.
   */
  protected WorkflowStepStats(java.lang.Void dummy) {
  }

  /**
   * Factory called once by __getInternalInterface; being protected, a subclass can return its own
   * internal view.
   */
  protected com.elnovio._generated.entity.WorkflowStepStatsInternal __createInternalInterface() {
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
   * Returns the shared static map, so every instance of this class resolves delegates from the
   * same table.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Returns the cached view, creating it on first call; the field accessors below rely on this and
   * never touch _internal directly.
   */
  protected com.elnovio._generated.entity.WorkflowStepStatsInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once in the static block below, after the mapping is filled.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Maps an interface name to an implementation class name; all eight entries below name the
    // same WorkflowStepStatsImpl class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    mapping.put("com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowStepStatsImpl");
    // The keys used by the delegating methods further down, such as the KeyableBeanPublicMethods
    // name, must appear here for getImplementation to find an implementation.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(WorkflowStepStats.class,mapping);
    // Registering in the static block means the accessor is set up as soon as this class is
    // initialized, before other code can ask it for instances or delegates.
    com.elnovio._generated.entity.WorkflowStepStatsInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<WorkflowStepStats,com.elnovio._generated.entity.WorkflowStepStatsInternal>() {
      @Override
      public Object getImplementation( WorkflowStepStats dlvBean, String delegatedType ) {
        // Resolves the implementation for the given interface name through the bean's lazily
        // created loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.WorkflowStepStatsInternal getInternalInterface( WorkflowStepStats dlvBean ) {
        // A null bean yields null instead of failing on the call below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public WorkflowStepStats newEmptyInstance() {
        // Uses the Void constructor, so the returned instance has no bundle and no bean
        // initialization.
        return new WorkflowStepStats( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validation runs over the static map, so it checks this class's whole mapping, not any
        // one bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Looks up the KeyableBeanPublicMethods delegate by its name string and casts it; the string
   * must equal the key put into the mapping.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Unlike copy, this resolves the KeyableBeanInternalMethods delegate.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Reads the column value through the internal interface and casts it to Long; a null stored
   * value passes the cast as null, while a value of another type would throw ClassCastException.
   */
  public java.lang.Long getElapsedTimeMax() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(ELAPSEDTIMEMAX_PROP.get());
  }

  public java.lang.Long getElapsedTimeMean() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(ELAPSEDTIMEMEAN_PROP.get());
  }

  public java.lang.Long getElapsedTimeMin() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(ELAPSEDTIMEMIN_PROP.get());
  }

  public java.lang.Long getElapsedTimeStdDev() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(ELAPSEDTIMESTDDEV_PROP.get());
  }

  /**
   * Same pattern as the Long getters, cast to Date.
   */
  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.Long getExecTimeMean() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(EXECTIMEMEAN_PROP.get());
  }

  public java.lang.Long getExecTimeMin() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(EXECTIMEMIN_PROP.get());
  }

  public java.lang.Long getExecTimeStdDev() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(EXECTIMESTDDEV_PROP.get());
  }

  /**
   * Executions and ProcessVersion are read as Integer, not Long.
   */
  public java.lang.Integer getExecutions() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXECUTIONS_PROP.get());
  }

  /**
   * getID asks the KeyableBeanPublicMethods delegate for the key, while getId below reads the Id
   * column directly.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Reads the Id column through ID_PROP, without going through any delegate.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.Integer getProcessVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PROCESSVERSION_PROP.get());
  }

  /**
   * Public ID is served by the delegate rather than a property reference, as is setPublicID.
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
   * Reads through getFieldValueForCodegen, as do setStepName and setServerID, whereas the other
   * accessors use getFieldValue.
   */
  public java.lang.String getStepName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(STEPNAME_PROP.get());
  }

  /**
   * The stored value is cast to the Workflow typekey.
   */
  public typekey.Workflow getWorkflowType() {
    return (typekey.Workflow)__getInternalInterface().getFieldValue(WORKFLOWTYPE_PROP.get());
  }

  /**
   * Reads the property declared as execTimeMax, keeping its lowercase spelling.
   */
  public java.lang.Long getexecTimeMax() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(EXECTIMEMAX_PROP.get());
  }

  /**
   * Answered by the KeyableBeanPublicMethods delegate.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Answered by the KeyableBeanInternalMethods delegate, unlike isNew.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * Resolved by the WorkflowStepStatsPublicMethods delegate, the only interface in the mapping
   * specific to this entity.
   */
  public java.lang.String localizedStepName() {
    return ((com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods"))
    .localizedStepName();
  }

  /**
   * Same delegate as the no-argument form, passing the requested language through.
   */
  public java.lang.String localizedStepName(com.elnovio.commons.metadata.i18n.config.GWLanguage value) {
    return ((com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods"))
    .localizedStepName(value);
  }

  /**
   * Returns whatever the KeyableBeanPublicMethods delegate's refresh gives back.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal goes to the KeyableBeanPublicMethods delegate; nothing in this class changes its own
   * fields first.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the value through the internal interface under the ElapsedTimeMax property reference.
   */
  public void setElapsedTimeMax(java.lang.Long value) {
    __getInternalInterface().setFieldValue(ELAPSEDTIMEMAX_PROP.get(),value);
  }

  public void setElapsedTimeMean(java.lang.Long value) {
    __getInternalInterface().setFieldValue(ELAPSEDTIMEMEAN_PROP.get(),value);
  }

  public void setElapsedTimeMin(java.lang.Long value) {
    __getInternalInterface().setFieldValue(ELAPSEDTIMEMIN_PROP.get(),value);
  }

  public void setElapsedTimeStdDev(java.lang.Long value) {
    __getInternalInterface().setFieldValue(ELAPSEDTIMESTDDEV_PROP.get(),value);
  }

  /**
   * Same write path as the Long setters, with a Date value.
   */
  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setExecTimeMean(java.lang.Long value) {
    __getInternalInterface().setFieldValue(EXECTIMEMEAN_PROP.get(),value);
  }

  public void setExecTimeMin(java.lang.Long value) {
    __getInternalInterface().setFieldValue(EXECTIMEMIN_PROP.get(),value);
  }

  public void setExecTimeStdDev(java.lang.Long value) {
    __getInternalInterface().setFieldValue(EXECTIMESTDDEV_PROP.get(),value);
  }

  /**
   * Written as Integer, matching getExecutions.
   */
  public void setExecutions(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(EXECUTIONS_PROP.get(),value);
  }

  public void setProcessVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PROCESSVERSION_PROP.get(),value);
  }

  /**
   * Goes to the KeyableBeanPublicMethods delegate instead of writing a column through a property
   * reference.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setServerID(java.lang.String value) {
    // Writes through setFieldValueForCodegen, like setStepName.
    __getInternalInterface().setFieldValueForCodegen(SERVERID_PROP.get(),value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  /**
   * Uses setFieldValueForCodegen, pairing with getStepName's read path.
   */
  public void setStepName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(STEPNAME_PROP.get(),value);
  }

  public void setWorkflowType(typekey.Workflow value) {
    __getInternalInterface().setFieldValue(WORKFLOWTYPE_PROP.get(),value);
  }

  /**
   * Writes the execTimeMax property under its lowercase name.
   */
  public void setexecTimeMax(java.lang.Long value) {
    __getInternalInterface().setFieldValue(EXECTIMEMAX_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.WorkflowStepStatsInternal {
    /**
     * Returns the outer bean's loader, so the outer bean and this view share one set of delegate
     * instances.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return WorkflowStepStats.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Forwards to the outer bean, so any change to an outer method applies equally through this
      // view.
      return WorkflowStepStats.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return WorkflowStepStats.this.downcast(value);
    }

    @Override
    public java.lang.Long getElapsedTimeMax() {
      return WorkflowStepStats.this.getElapsedTimeMax();
    }

    @Override
    public java.lang.Long getElapsedTimeMean() {
      return WorkflowStepStats.this.getElapsedTimeMean();
    }

    @Override
    public java.lang.Long getElapsedTimeMin() {
      return WorkflowStepStats.this.getElapsedTimeMin();
    }

    @Override
    public java.lang.Long getElapsedTimeStdDev() {
      return WorkflowStepStats.this.getElapsedTimeStdDev();
    }

    @Override
    public java.util.Date getEndTime() {
      return WorkflowStepStats.this.getEndTime();
    }

    @Override
    public java.lang.Long getExecTimeMean() {
      return WorkflowStepStats.this.getExecTimeMean();
    }

    @Override
    public java.lang.Long getExecTimeMin() {
      return WorkflowStepStats.this.getExecTimeMin();
    }

    @Override
    public java.lang.Long getExecTimeStdDev() {
      return WorkflowStepStats.this.getExecTimeStdDev();
    }

    @Override
    public java.lang.Integer getExecutions() {
      return WorkflowStepStats.this.getExecutions();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Forwards to the outer delegate-backed getID, not the column-backed getId.
      return WorkflowStepStats.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      // Forwards to the outer getId, which reads the Id column.
      return WorkflowStepStats.this.getId();
    }

    @Override
    public java.lang.Integer getProcessVersion() {
      return WorkflowStepStats.this.getProcessVersion();
    }

    @Override
    public java.lang.String getPublicID() {
      return WorkflowStepStats.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return WorkflowStepStats.this.getStartTime();
    }

    @Override
    public java.lang.String getStepName() {
      return WorkflowStepStats.this.getStepName();
    }

    @Override
    public typekey.Workflow getWorkflowType() {
      return WorkflowStepStats.this.getWorkflowType();
    }

    @Override
    public java.lang.Long getexecTimeMax() {
      return WorkflowStepStats.this.getexecTimeMax();
    }

    @Override
    public boolean isNew() {
      return WorkflowStepStats.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      // Reaches the outer isTemporary, which uses the internal-methods delegate.
      return WorkflowStepStats.this.isTemporary();
    }

    @Override
    public java.lang.String localizedStepName() {
      return WorkflowStepStats.this.localizedStepName();
    }

    @Override
    public java.lang.String localizedStepName(com.elnovio.commons.metadata.i18n.config.GWLanguage value) {
      // Passes the language unchanged to the outer overload.
      return WorkflowStepStats.this.localizedStepName(value);
    }

    @Override
    public entity.KeyableBean refresh() {
      return WorkflowStepStats.this.refresh();
    }

    @Override
    public void remove() {
      // Forwards to the outer remove, which hands off to the delegate.
      WorkflowStepStats.this.remove();
    }

    @Override
    public void setElapsedTimeMax(java.lang.Long value) {
      WorkflowStepStats.this.setElapsedTimeMax(value);
    }

    @Override
    public void setElapsedTimeMean(java.lang.Long value) {
      WorkflowStepStats.this.setElapsedTimeMean(value);
    }

    @Override
    public void setElapsedTimeMin(java.lang.Long value) {
      WorkflowStepStats.this.setElapsedTimeMin(value);
    }

    @Override
    public void setElapsedTimeStdDev(java.lang.Long value) {
      WorkflowStepStats.this.setElapsedTimeStdDev(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      WorkflowStepStats.this.setEndTime(value);
    }

    @Override
    public void setExecTimeMean(java.lang.Long value) {
      WorkflowStepStats.this.setExecTimeMean(value);
    }

    @Override
    public void setExecTimeMin(java.lang.Long value) {
      WorkflowStepStats.this.setExecTimeMin(value);
    }

    @Override
    public void setExecTimeStdDev(java.lang.Long value) {
      WorkflowStepStats.this.setExecTimeStdDev(value);
    }

    @Override
    public void setExecutions(java.lang.Integer value) {
      WorkflowStepStats.this.setExecutions(value);
    }

    @Override
    public void setProcessVersion(java.lang.Integer value) {
      WorkflowStepStats.this.setProcessVersion(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      // Forwards to the outer setPublicID, so this too reaches the delegate rather than a column.
      WorkflowStepStats.this.setPublicID(value);
    }

    @Override
    public void setServerID(java.lang.String value) {
      // Forwards to the outer setServerID, which writes via setFieldValueForCodegen.
      WorkflowStepStats.this.setServerID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      WorkflowStepStats.this.setStartTime(value);
    }

    @Override
    public void setStepName(java.lang.String value) {
      WorkflowStepStats.this.setStepName(value);
    }

    @Override
    public void setWorkflowType(typekey.Workflow value) {
      WorkflowStepStats.this.setWorkflowType(value);
    }

    @Override
    public void setexecTimeMax(java.lang.Long value) {
      // Forwards to the outer setexecTimeMax, keeping the lowercase property name.
      WorkflowStepStats.this.setexecTimeMax(value);
    }

  }
}
