/*
 * Defines an entity bean for a work executor: its app server name, its start, end and
 * stop-initiated times, its work queue type, its maximum worker count and its key. Column values
 * are read and written by property reference through an internal view of the bean. Bean-level
 * operations such as copy, refresh, remove and public ID handling are instead fetched by interface
 * name from a delegate loader. The delegate loader and the internal view are each built lazily on
 * first use and then kept for the life of the instance. A static block builds the delegate map and
 * registers a friend accessor, and the nested internal class forwards its calls back to the outer
 * bean, so both paths reach the same storage and delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InstrumentedWorkExecutor entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("InstrumentedWorkExecutor")
public class InstrumentedWorkExecutor
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean {
  /**
   * Resolved from the entity name string; every property reference below is built against it, so
   * it must stay declared first, because static fields initialize in textual order.
   */
  public static final EntityTypeReference<InstrumentedWorkExecutor> TYPE = new EntityIntrinsicTypeReference<InstrumentedWorkExecutor>("entity.InstrumentedWorkExecutor");
  /**
   * Each reference pairs TYPE with one property name and is resolved by calling get() inside the
   * accessors on each access; WorkQueueID alone uses the typekey variant, matching its
   * typekey.BatchProcessType value, while the rest are column references.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPSERVERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AppServerName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKQUEUEID_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "WorkQueueID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAXNUMBEROFWORKERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MaxNumberOfWorkers");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STOPINITIATED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StopInitiated");
  /**
   * Null until the first call to __getDelegateManager, then reused for every delegated call on
   * this bean and on its internal view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface; every column getter and setter in this
   * class goes through the object held here.
   */
  private com.elnovio._generated.entity.InstrumentedWorkExecutorInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so a bean created this way joins whatever
   * transaction is active on the calling thread.
   */
  public InstrumentedWorkExecutor() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public InstrumentedWorkExecutor(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Chains to the Void constructor first, which sets nothing, and only afterwards attaches the
    // instance to the provider's bundle with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds a bean that is not attached to any bundle; newEmptyInstance in the friend accessor
   * relies on it. The Void type only keeps this signature apart from the BundleProvider one, so
   * callers pass a cast null.
   */
  protected InstrumentedWorkExecutor(java.lang.Void dummy) {
  }

  /**
   * Called at most once per bean, from __getInternalInterface, which caches the result; a subclass
   * can override it to supply a different internal view.
   */
  protected com.elnovio._generated.entity.InstrumentedWorkExecutorInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so the bean and its internal view always share one loader per instance. The loader is
   * built from whatever __getDelegateMap returns at the moment of the first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Overridable hook for the map the loader is built from; this class returns the class-wide
   * static map.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * After the first call the same view is returned each time; the getters and setters depend on
   * this caching and would otherwise allocate a new _Internal on every access.
   */
  protected com.elnovio._generated.entity.InstrumentedWorkExecutorInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block below; lookups of any interface name that is not a
   * key here cannot be resolved by the loader.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. All
    // eight keys here map to the same implementation class, so every delegated method of this bean
    // lands in one type of object. Putting a key twice would silently replace the earlier value.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    mapping.put("com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods","com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorImpl");
    // Assigned before the friend accessor is registered, because that accessor's
    // validateImplementations reads DELEGATE_MAP.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(InstrumentedWorkExecutor.class,mapping);
    // Registers the accessor through which other code reaches this entity's delegates and internal
    // view and creates empty instances, without any of these being public on the bean.
    com.elnovio._generated.entity.InstrumentedWorkExecutorInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<InstrumentedWorkExecutor,com.elnovio._generated.entity.InstrumentedWorkExecutorInternal>() {
      @Override
      public Object getImplementation( InstrumentedWorkExecutor dlvBean, String delegatedType ) {
        // The lookup key is the interface name string; dlvBean is dereferenced directly, with no
        // null check of the kind getInternalInterface makes.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.InstrumentedWorkExecutorInternal getInternalInterface( InstrumentedWorkExecutor dlvBean ) {
        // A null bean gives a null internal view instead of an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public InstrumentedWorkExecutor newEmptyInstance() {
        // Goes through the Void constructor, so the returned instance has no bundle and no field
        // values set.
        return new InstrumentedWorkExecutor( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Every delegated method follows this shape: fetch the implementation by an interface name
   * string, then cast it. The string must be a key in DELEGATE_MAP, and the cast type must match
   * it.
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
   * AppServerName is the only column here read and written with the ForCodegen variants; all other
   * columns use plain getFieldValue and setFieldValue.
   */
  public java.lang.String getAppServerName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(APPSERVERNAME_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * Answered by the public-methods delegate, whereas getId below reads the ID column straight from
   * the internal view; both return a Key, by different routes.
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
   * The stored Integer is unboxed to int, so if the column holds null, this getter throws
   * NullPointerException instead of returning a value.
   */
  public int getMaxNumberOfWorkers() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(MAXNUMBEROFWORKERS_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public java.util.Date getStopInitiated() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STOPINITIATED_PROP.get());
  }

  public typekey.BatchProcessType getWorkQueueID() {
    return (typekey.BatchProcessType)__getInternalInterface().getFieldValue(WORKQUEUEID_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * isTemporary and downcast are fetched through the internal-methods key, while copy, getID,
   * isNew, refresh, remove and the public ID accessors use the public-methods key.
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

  public void setAppServerName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(APPSERVERNAME_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  /**
   * The int argument is autoboxed to Integer before it is stored.
   */
  public void setMaxNumberOfWorkers(int value) {
    __getInternalInterface().setFieldValue(MAXNUMBEROFWORKERS_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setStopInitiated(java.util.Date value) {
    __getInternalInterface().setFieldValue(STOPINITIATED_PROP.get(),value);
  }

  public void setWorkQueueID(typekey.BatchProcessType value) {
    __getInternalInterface().setFieldValue(WORKQUEUEID_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.InstrumentedWorkExecutorInternal {
    /**
     * Returns the outer bean's loader, so calls that the base class delegates from this view reach
     * the same implementation objects as calls made on the bean itself.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return InstrumentedWorkExecutor.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Each override from here on calls the same-named method on the outer bean, so the behaviour
      // is defined once and any change there applies to both views.
      return InstrumentedWorkExecutor.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return InstrumentedWorkExecutor.this.downcast(value);
    }

    @Override
    public java.lang.String getAppServerName() {
      return InstrumentedWorkExecutor.this.getAppServerName();
    }

    @Override
    public java.util.Date getEndTime() {
      return InstrumentedWorkExecutor.this.getEndTime();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return InstrumentedWorkExecutor.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return InstrumentedWorkExecutor.this.getId();
    }

    @Override
    public int getMaxNumberOfWorkers() {
      return InstrumentedWorkExecutor.this.getMaxNumberOfWorkers();
    }

    @Override
    public java.lang.String getPublicID() {
      return InstrumentedWorkExecutor.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return InstrumentedWorkExecutor.this.getStartTime();
    }

    @Override
    public java.util.Date getStopInitiated() {
      return InstrumentedWorkExecutor.this.getStopInitiated();
    }

    @Override
    public typekey.BatchProcessType getWorkQueueID() {
      return InstrumentedWorkExecutor.this.getWorkQueueID();
    }

    @Override
    public boolean isNew() {
      return InstrumentedWorkExecutor.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return InstrumentedWorkExecutor.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return InstrumentedWorkExecutor.this.refresh();
    }

    @Override
    public void remove() {
      InstrumentedWorkExecutor.this.remove();
    }

    @Override
    public void setAppServerName(java.lang.String value) {
      InstrumentedWorkExecutor.this.setAppServerName(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      InstrumentedWorkExecutor.this.setEndTime(value);
    }

    @Override
    public void setMaxNumberOfWorkers(int value) {
      InstrumentedWorkExecutor.this.setMaxNumberOfWorkers(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      InstrumentedWorkExecutor.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      InstrumentedWorkExecutor.this.setStartTime(value);
    }

    @Override
    public void setStopInitiated(java.util.Date value) {
      InstrumentedWorkExecutor.this.setStopInitiated(value);
    }

    @Override
    public void setWorkQueueID(typekey.BatchProcessType value) {
      InstrumentedWorkExecutor.this.setWorkQueueID(value);
    }

  }
}
