/*
 * Entity bean for a set of work items whose state is split two ways: column values are read and
 * written through a lazily created internal interface using cached property infos. Bean behaviour
 * such as identity, copying, removal and cancellation is looked up by interface name in a lazily
 * built DelegateLoader and then cast to that interface. The static initializer builds DELEGATE_MAP
 * and then registers a friend accessor that gives other code a bean's delegates and internal
 * interface and lets it create empty instances. The nested _Internal forwards every call back to
 * the owning bean, so both views share one loader and one field store.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkItemSet entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("WorkItemSet")
public class WorkItemSet
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods {
  /**
   * Every property info below is built against this reference, and static fields initialize in
   * textual order, so it is set before they are.
   */
  public static final EntityTypeReference<WorkItemSet> TYPE = new EntityIntrinsicTypeReference<WorkItemSet>("entity.WorkItemSet");
  /**
   * Cached column infos keyed by this type and a property name; each getter and setter calls get()
   * on one of them to obtain the info passed to getFieldValue or setFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * The lookup uses these strings as spelled, so Numopscanceled and Numopsfailed differ in case
   * from NumOpsCompleted and NumTotalOps.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMOPSCANCELED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Numopscanceled");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMOPSCOMPLETED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumOpsCompleted");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMOPSFAILED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Numopsfailed");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMTOTALOPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumTotalOps");
  /**
   * State and WorkItemSetType are typekey property infos rather than column infos, and their
   * setters take typekey values.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKITEMSETTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "WorkItemSetType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistory");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * Created on first use by __getDelegateManager and returned to _Internal as well.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on first use by __getInternalInterface; every field read and write goes through it.
   */
  private com.elnovio._generated.entity.WorkItemSetInternal _internal;

  /**
   * Binds the new bean to the current transaction by passing Transaction.getCurrent() as the
   * BundleProvider.
   */
  public WorkItemSet() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public WorkItemSet(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // A bare null would match the BundleProvider constructor too, hence the Void cast. The empty
    // constructor runs first, then BeanProxy.initNewBeanInstance attaches the bean to the
    // provider's bundle with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds a bare shell with no bundle and no initialization; the Void parameter only separates
   * this constructor from the public ones, and newEmptyInstance calls it with null.
   */
  protected WorkItemSet(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; __getInternalInterface calls it once and caches the result.
   */
  protected com.elnovio._generated.entity.WorkItemSetInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so a subclass can change which map is used only by overriding __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Built from the map on the first delegated call and reused by every later one.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Overridable source of the delegate map; here it is always the shared static DELEGATE_MAP.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.WorkItemSetInternal __getInternalInterface() {
    // The first call creates the view and later calls return the same object, so all field reads
    // and writes pass through one instance.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Shared by all instances and assigned once in the static initializer below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names; the
    // delegating methods below look up these same key strings.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // All eight entries name WorkItemSetImpl, so each delegated interface is served by that one
    // class.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    mapping.put("com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods","com.elnovio.pl.domain.workitemset.impl.WorkItemSetImpl");
    // Assigned before the accessor is registered, whose validateImplementations reads it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(WorkItemSet.class,mapping);
    // Registers hooks that let code outside this class reach a bean's delegates and internal
    // interface and create instances without a bundle.
    com.elnovio._generated.entity.WorkItemSetInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<WorkItemSet,com.elnovio._generated.entity.WorkItemSetInternal>() {
      @Override
      public Object getImplementation( WorkItemSet dlvBean, String delegatedType ) {
        // Resolves the delegate by interface name through the bean's own lazily built loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.WorkItemSetInternal getInternalInterface( WorkItemSet dlvBean ) {
        // A null bean yields null instead of failing on the dereference.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public WorkItemSet newEmptyInstance() {
        // Uses the Void constructor, so the instance is not attached to any bundle.
        return new WorkItemSet( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the static map as a whole, independent of any bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * The loader returns the implementation registered for WorkItemSetPublicMethods, which is cast
   * to that interface and called; the other delegating methods follow this same lookup, cast and
   * call pattern with their own key.
   */
  public void cancelUnprocessedWorkItems() {
    ((com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workitemset.WorkItemSetPublicMethods"))
    .cancelUnprocessedWorkItems();
  }

  /**
   * Delegated to the KeyableBeanPublicMethods implementation; the copy comes back typed as
   * KeyableBean.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods key rather than the public one, as isTemporary does.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Reads the EndTime field and casts it; a null field value stays null through the cast.
   */
  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * getID goes through the delegate, while getId below reads the ID column directly; both return a
   * Key.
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
   * Counter getters return a boxed Integer, so a null field value comes back as null, and unboxing
   * it in arithmetic would throw a NullPointerException.
   */
  public java.lang.Integer getNumopscanceled() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMOPSCANCELED_PROP.get());
  }

  public java.lang.Integer getNumopsfailed() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMOPSFAILED_PROP.get());
  }

  public java.lang.Integer getNumOpsCompleted() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMOPSCOMPLETED_PROP.get());
  }

  public java.lang.Integer getNumTotalOps() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMTOTALOPS_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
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

  /**
   * Delegated; the refreshed bean is returned typed as KeyableBean.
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
   * Writes straight to the NumTotalOps field rather than going through the loader.
   */
  public void setNumTotalOps(int value) {
    __getInternalInterface().setFieldValue(NUMTOTALOPS_PROP.get(),value);
  }

  /**
   * Stores the long under the ProcessHistory property.
   */
  public void setProcessHistory(long value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORY_PROP.get(),value);
  }

  /**
   * The public ID is set through the delegate rather than written to a field here.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  /**
   * Writes a typekey value through the State typekey property info.
   */
  public void setState(typekey.WorkItemSetState value) {
    __getInternalInterface().setFieldValue(STATE_PROP.get(),value);
  }

  /**
   * Takes a BatchProcessType typekey and stores it under WorkItemSetType.
   */
  public void setWorkItemSetType(typekey.BatchProcessType value) {
    __getInternalInterface().setFieldValue(WORKITEMSETTYPE_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.WorkItemSetInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the bean share one loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return WorkItemSet.this.__getDelegateManager();
    }

    @Override
    public void cancelUnprocessedWorkItems() {
      // Each forwarder calls the matching outer method, so a call through the internal interface
      // takes the same path as the public one: a field write or a delegate lookup.
      WorkItemSet.this.cancelUnprocessedWorkItems();
    }

    @Override
    public entity.KeyableBean copy() {
      return WorkItemSet.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return WorkItemSet.this.downcast(value);
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return WorkItemSet.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      // Keeps the getID/getId split: this forwarder reaches the direct column read.
      return WorkItemSet.this.getId();
    }

    @Override
    public java.lang.Integer getNumOpsCompleted() {
      return WorkItemSet.this.getNumOpsCompleted();
    }

    @Override
    public java.lang.Integer getNumTotalOps() {
      return WorkItemSet.this.getNumTotalOps();
    }

    @Override
    public java.lang.String getPublicID() {
      return WorkItemSet.this.getPublicID();
    }

    @Override
    public boolean isNew() {
      return WorkItemSet.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return WorkItemSet.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return WorkItemSet.this.refresh();
    }

    @Override
    public void remove() {
      WorkItemSet.this.remove();
    }

    @Override
    public void setNumTotalOps(int value) {
      // Passes the int on unchanged to the outer setter, which writes the field.
      WorkItemSet.this.setNumTotalOps(value);
    }

    @Override
    public void setProcessHistory(long value) {
      WorkItemSet.this.setProcessHistory(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      WorkItemSet.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      WorkItemSet.this.setStartTime(value);
    }

    @Override
    public void setState(typekey.WorkItemSetState value) {
      WorkItemSet.this.setState(value);
    }

    @Override
    public void setWorkItemSetType(typekey.BatchProcessType value) {
      WorkItemSet.this.setWorkItemSetType(value);
    }

  }
}
