/*
 * Builds the WorkflowWorkItem bean and splits its work between two paths. Column and link
 * accessors read and write through a lazily created internal view, keyed by the static
 * property-info references. Behavior methods look up an implementation object by interface-name
 * string in a lazily built DelegateLoader and call it. The inner _Internal view shares that loader
 * and forwards most calls back to the outer methods. The static block maps each interface name to
 * an implementation class, then registers an accessor so code outside the class can reach
 * delegates, the internal view and empty instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowWorkItem entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("WorkflowWorkItem")
public class WorkflowWorkItem
    extends com.elnovio.pl.persistence.code.BeanBase
    implements WorkItem {
  /**
   * Declared before the property references because static initializers run in textual order; each
   * *_PROP below is built from this TYPE and would receive null if it were moved beneath them.
   */
  public static final EntityTypeReference<WorkflowWorkItem> TYPE = new EntityIntrinsicTypeReference<WorkflowWorkItem>("entity.WorkflowWorkItem");
  /**
   * Accessors call get() on these references each time and pass the result to the internal view.
   * WORKFLOW_PROP is a link property and backs getWorkflow, getWorkflowID and setWorkflowID alike.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> WORKFLOW_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Workflow");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTEMPTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Attempts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVAILABLESINCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AvailableSince");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUTBY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exception");
  /**
   * Backs getId, which reads this column directly; getID instead asks the KeyableBeanPublicMethods
   * delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PRIORITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Priority");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  /**
   * Stays null until the first __getDelegateManager call, then is reused for the bean's life; the
   * inner _Internal view reaches the same loader through the outer method.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first field access; every column getter and setter goes through the object
   * cached here.
   */
  private com.elnovio._generated.entity.WorkflowWorkItemInternal _internal;

  /**
   * Binds the new bean to the bundle of the transaction current on the calling thread, by way of
   * the BundleProvider constructor.
   */
  public WorkflowWorkItem() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * The no-op constructor must run first because Java allows this(...) only as the opening
   * statement. Bean setup then happens with the provider's bundle and an empty argument list, so
   * both public constructors end up initialized.
   */
  public WorkflowWorkItem(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup at all; newEmptyInstance in the registered accessor uses it to get a bare
   * instance that skips initNewBeanInstance.
   */
  protected WorkflowWorkItem(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface on first use; overriding it changes which internal
   * view all field accessors use.
   */
  protected com.elnovio._generated.entity.WorkflowWorkItemInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, yet it builds the loader from the overridable __getDelegateMap. A subclass's map
   * therefore takes effect only if it is returned on the first call, since the loader is cached
   * afterwards.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Check-then-create with no locking: the first caller creates the view and later calls get the
   * cached one.
   */
  protected com.elnovio._generated.entity.WorkflowWorkItemInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below and shared by every instance unless __getDelegateMap
   * is overridden.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are interface names and values are implementation class names. Each delegating method
    // passes its key as a string literal, so renaming a key means changing the literal in every
    // method that uses it.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workflow.impl.WorkflowWorkItemImpl");
    // Only these two workqueue interfaces map to WorkItemImpl; the other seven keys all map to
    // WorkflowWorkItemImpl.
    mapping.put("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    mapping.put("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    // Built before the accessor is registered, so the accessor's validateImplementations refers to
    // an already assigned map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(WorkflowWorkItem.class,mapping);
    // Registers an access object giving code outside this class four things: a delegate lookup by
    // interface name, the internal view, a bare instance, and a check of the mapped
    // implementations.
    com.elnovio._generated.entity.WorkflowWorkItemInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<WorkflowWorkItem,com.elnovio._generated.entity.WorkflowWorkItemInternal>() {
      @Override
      public Object getImplementation( WorkflowWorkItem dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.WorkflowWorkItemInternal getInternalInterface( WorkflowWorkItem dlvBean ) {
        // A null bean gives null here instead of a NullPointerException from dereferencing it.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public WorkflowWorkItem newEmptyInstance() {
        // Uses the no-op constructor, so the instance has no bundle and no bean setup until the
        // caller provides them.
        return new WorkflowWorkItem( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Typical delegated call: fetch the object registered under WorkItemPublicMethods, cast it to
   * that interface, and invoke the same method. The first such call on a bean also builds its
   * DelegateLoader.
   */
  public void checkIn(java.util.Date p0, java.util.Date p1) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .checkIn(p0, p1);
  }

  public void checkOut(java.util.Date p0, int p1, long p2) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .checkOut(p0, p1, p2);
  }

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

  public void fail(java.util.Date p0, java.lang.String p1) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .fail(p0, p1);
  }

  /**
   * The stored Integer is unboxed to int on return, so a null Attempts value raises
   * NullPointerException here rather than returning 0.
   */
  public int getAttempts() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ATTEMPTS_PROP.get());
  }

  /**
   * Returns the stored BigDecimal unchanged; the AsDate and AsLong views of the same column come
   * from the WorkItemPublicMethods delegate, not from this class.
   */
  public java.math.BigDecimal getAvailableSince() {
    return (java.math.BigDecimal)__getInternalInterface().getFieldValue(AVAILABLESINCE_PROP.get());
  }

  public java.util.Date getAvailableSinceAsDate() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getAvailableSinceAsDate();
  }

  public java.lang.Long getAvailableSinceAsLong() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getAvailableSinceAsLong();
  }

  /**
   * CheckedOutBy and Exception go through the ForCodegen read and write variants; all other
   * columns use plain getFieldValue and setFieldValue.
   */
  public java.lang.String getCheckedOutBy() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CHECKEDOUTBY_PROP.get());
  }

  public java.util.Date getCreationTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATIONTIME_PROP.get());
  }

  public java.lang.String getException() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(EXCEPTION_PROP.get());
  }

  /**
   * Comes from the KeyableBeanPublicMethods delegate, while getId below reads the Id column
   * through the internal view; the two are separate paths.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.util.Date getLastUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(LASTUPDATETIME_PROP.get());
  }

  /**
   * Retry count comes from the delegate; this class holds no arithmetic tying it to the Attempts
   * column.
   */
  public java.lang.Integer getNumRetries() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getNumRetries();
  }

  public java.lang.Integer getPriority() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PRIORITY_PROP.get());
  }

  /**
   * The linked ProcessHistory is resolved by the delegate, whereas its id is a plain column read
   * by getProcessHistoryID.
   */
  public entity.ProcessHistory getProcessHistory() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getProcessHistory();
  }

  /**
   * Unboxes the stored Long, so a null ProcessHistoryID throws NullPointerException instead of
   * yielding 0.
   */
  public long getProcessHistoryID() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(PROCESSHISTORYID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public typekey.WorkItemStatusType getStatus() {
    return (typekey.WorkItemStatusType)__getInternalInterface().getFieldValue(STATUS_PROP.get());
  }

  /**
   * Reads the Workflow link as an entity; getWorkflowID below reads the same property raw and gets
   * its Key, without going through the entity.
   */
  public entity.Workflow getWorkflow() {
    return (entity.Workflow)__getInternalInterface().getFieldValue(WORKFLOW_PROP.get());
  }

  public gw.pl.persistence.core.Key getWorkflowID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getRawFieldValue(WORKFLOW_PROP.get());
  }

  /**
   * Both overloads go to the WorkItemPublicMethods delegate; the Date form passes its argument
   * through unchanged.
   */
  public void initialize() {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .initialize();
  }

  public void initialize(java.util.Date value) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .initialize(value);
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

  /**
   * Setters write straight into the bean's row through the internal view; no range or null check
   * is made in this class.
   */
  public void setAttempts(int value) {
    __getInternalInterface().setFieldValue(ATTEMPTS_PROP.get(),value);
  }

  public void setAvailableSince(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(AVAILABLESINCE_PROP.get(),value);
  }

  /**
   * Unlike setAvailableSince, this goes through the delegate, which is left to turn the Long into
   * the stored column value.
   */
  public void setAvailableSinceAsLong(java.lang.Long value) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .setAvailableSinceAsLong(value);
  }

  public void setCheckedOutBy(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CHECKEDOUTBY_PROP.get(),value);
  }

  public void setCreationTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATIONTIME_PROP.get(),value);
  }

  public void setException(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(EXCEPTION_PROP.get(),value);
  }

  public void setLastUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(LASTUPDATETIME_PROP.get(),value);
  }

  public void setPriority(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PRIORITY_PROP.get(),value);
  }

  /**
   * Accepts any Object and passes it on unchanged; getProcessHistoryID later casts the stored
   * value to Long.
   */
  public void setProcessHistoryID(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORYID_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStatus(typekey.WorkItemStatusType value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  /**
   * Writes a Key into the Workflow link property, the same property getWorkflow reads as an
   * entity.
   */
  public void setWorkflowID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(WORKFLOW_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.WorkflowWorkItemInternal {
    /**
     * Returns the outer bean's loader so this view and the bean resolve delegates through one
     * DelegateLoader instead of building a second one.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return WorkflowWorkItem.this.__getDelegateManager();
    }

    /**
     * This and the next four methods (setProcessHistory, getProfilingDescription, isCheckedOut,
     * isAvailable, isFailed) exist only on the internal view and go straight to the
     * WorkItemInternalMethods implementation.
     */
    @Override
    public void setProcessHistory(entity.ProcessHistory p0) {
      ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .setProcessHistory(p0);
    }

    @Override
    public java.lang.String getProfilingDescription() {
      return ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .getProfilingDescription();
    }

    @Override
    public boolean isCheckedOut() {
      return ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .isCheckedOut();
    }

    @Override
    public boolean isAvailable() {
      return ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .isAvailable();
    }

    @Override
    public boolean isFailed() {
      return ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .isFailed();
    }

    /**
     * From here on every method forwards to the outer bean, so routing lives in one place and
     * changing an outer method changes this view too.
     */
    @Override
    public void checkIn(java.util.Date p0, java.util.Date p1) {
      WorkflowWorkItem.this.checkIn(p0, p1);
    }

    @Override
    public void checkOut(java.util.Date p0, int p1, long p2) {
      WorkflowWorkItem.this.checkOut(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean copy() {
      return WorkflowWorkItem.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return WorkflowWorkItem.this.downcast(value);
    }

    @Override
    public void fail(java.util.Date p0, java.lang.String p1) {
      WorkflowWorkItem.this.fail(p0, p1);
    }

    /**
     * Field reads forwarded here come back through the outer __getInternalInterface, which returns
     * the cached view whose inherited getFieldValue does the read.
     */
    @Override
    public int getAttempts() {
      return WorkflowWorkItem.this.getAttempts();
    }

    @Override
    public java.math.BigDecimal getAvailableSince() {
      return WorkflowWorkItem.this.getAvailableSince();
    }

    @Override
    public java.util.Date getAvailableSinceAsDate() {
      return WorkflowWorkItem.this.getAvailableSinceAsDate();
    }

    @Override
    public java.lang.Long getAvailableSinceAsLong() {
      return WorkflowWorkItem.this.getAvailableSinceAsLong();
    }

    @Override
    public java.lang.String getCheckedOutBy() {
      return WorkflowWorkItem.this.getCheckedOutBy();
    }

    @Override
    public java.util.Date getCreationTime() {
      return WorkflowWorkItem.this.getCreationTime();
    }

    @Override
    public java.lang.String getException() {
      return WorkflowWorkItem.this.getException();
    }

    /**
     * Forwards to the delegated getID, not to the Id column, just as the outer method does.
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return WorkflowWorkItem.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return WorkflowWorkItem.this.getId();
    }

    @Override
    public java.util.Date getLastUpdateTime() {
      return WorkflowWorkItem.this.getLastUpdateTime();
    }

    @Override
    public java.lang.Integer getNumRetries() {
      return WorkflowWorkItem.this.getNumRetries();
    }

    @Override
    public java.lang.Integer getPriority() {
      return WorkflowWorkItem.this.getPriority();
    }

    @Override
    public entity.ProcessHistory getProcessHistory() {
      return WorkflowWorkItem.this.getProcessHistory();
    }

    @Override
    public long getProcessHistoryID() {
      return WorkflowWorkItem.this.getProcessHistoryID();
    }

    @Override
    public java.lang.String getPublicID() {
      return WorkflowWorkItem.this.getPublicID();
    }

    @Override
    public typekey.WorkItemStatusType getStatus() {
      return WorkflowWorkItem.this.getStatus();
    }

    @Override
    public entity.Workflow getWorkflow() {
      return WorkflowWorkItem.this.getWorkflow();
    }

    @Override
    public gw.pl.persistence.core.Key getWorkflowID() {
      return WorkflowWorkItem.this.getWorkflowID();
    }

    @Override
    public void initialize() {
      WorkflowWorkItem.this.initialize();
    }

    @Override
    public void initialize(java.util.Date value) {
      WorkflowWorkItem.this.initialize(value);
    }

    @Override
    public boolean isNew() {
      return WorkflowWorkItem.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return WorkflowWorkItem.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return WorkflowWorkItem.this.refresh();
    }

    @Override
    public void remove() {
      WorkflowWorkItem.this.remove();
    }

    /**
     * Field writes loop through the outer setter and back into the cached internal view's
     * setFieldValue.
     */
    @Override
    public void setAttempts(int value) {
      WorkflowWorkItem.this.setAttempts(value);
    }

    @Override
    public void setAvailableSince(java.math.BigDecimal value) {
      WorkflowWorkItem.this.setAvailableSince(value);
    }

    /**
     * Reaches the delegate via the outer method, keeping the Long conversion out of this view.
     */
    @Override
    public void setAvailableSinceAsLong(java.lang.Long value) {
      WorkflowWorkItem.this.setAvailableSinceAsLong(value);
    }

    @Override
    public void setCheckedOutBy(java.lang.String value) {
      WorkflowWorkItem.this.setCheckedOutBy(value);
    }

    @Override
    public void setCreationTime(java.util.Date value) {
      WorkflowWorkItem.this.setCreationTime(value);
    }

    @Override
    public void setException(java.lang.String value) {
      WorkflowWorkItem.this.setException(value);
    }

    @Override
    public void setLastUpdateTime(java.util.Date value) {
      WorkflowWorkItem.this.setLastUpdateTime(value);
    }

    @Override
    public void setPriority(java.lang.Integer value) {
      WorkflowWorkItem.this.setPriority(value);
    }

    @Override
    public void setProcessHistoryID(java.lang.Object value) {
      WorkflowWorkItem.this.setProcessHistoryID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      WorkflowWorkItem.this.setPublicID(value);
    }

    @Override
    public void setStatus(typekey.WorkItemStatusType value) {
      WorkflowWorkItem.this.setStatus(value);
    }

    @Override
    public void setWorkflowID(gw.pl.persistence.core.Key value) {
      // Writes the Key into the Workflow link through the outer setter, the same path
      // setWorkflowID uses on the bean.
      WorkflowWorkItem.this.setWorkflowID(value);
    }

  }
}
