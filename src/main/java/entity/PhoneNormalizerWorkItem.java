/*
 * Models a work item as a persisted bean whose column values sit behind an internal interface and
 * whose behaviour comes from implementation objects looked up by interface name. Field getters and
 * setters read and write through __getInternalInterface using the static property references.
 * Methods such as checkIn, checkOut, fail, copy, refresh and getID fetch a delegate from the
 * DelegateLoader and forward their arguments to it. The static block builds the
 * name-to-implementation table and registers an accessor through which other code reaches the
 * delegate lookup, the internal view and bare instances. The loader and the internal view are each
 * created per instance on first use and then reused. The inner _Internal view sends four state
 * queries to the internal delegate and routes every other call back to the outer bean.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The PhoneNormalizerWorkItem entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("PhoneNormalizerWorkItem")
public class PhoneNormalizerWorkItem
    extends com.elnovio.pl.persistence.code.BeanBase
    implements WorkItem {
  /**
   * Entity type reference looked up by the entity's name. Each property cache below is keyed by
   * it, so it must be initialized first, which the order of static fields in this class
   * guarantees.
   */
  public static final EntityTypeReference<PhoneNormalizerWorkItem> TYPE = new EntityIntrinsicTypeReference<PhoneNormalizerWorkItem>("entity.PhoneNormalizerWorkItem");
  /**
   * Column property references resolved from TYPE and a property name. Accessors call get() on
   * every use rather than keeping the info object. The strings must match the entity's property
   * names as they stand, e.g. "Targetids" backs getTargetIDs.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETIDS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetids");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTEMPTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Attempts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVAILABLESINCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AvailableSince");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUTBY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENTITYTYPENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EntityTypeName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exception");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PRIORITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Priority");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  /**
   * Status and QueueType are typekey properties, so they use the typekey cache and hold typekey
   * values such as WorkItemStatusType rather than plain column values.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> QUEUETYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "QueueType");
  /**
   * Null until the first __getDelegateManager call, then reused by every delegated method on this
   * instance, including those reached through _Internal.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call; every field getter and setter below goes
   * through it.
   */
  private com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal _internal;

  /**
   * Binds the new bean to the current transaction, which is passed as its bundle provider.
   */
  public PhoneNormalizerWorkItem() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * First runs the Void constructor to get an empty object, then attaches it to the provider's
   * bundle through initNewBeanInstance with an empty argument list. Both lazy fields stay null
   * until first use.
   */
  public PhoneNormalizerWorkItem(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast selects the Void overload; a bare null would be ambiguous with the BundleProvider
    // constructor.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup and leaves the object attached to no bundle; used by the constructor above and
   * by newEmptyInstance.
   */
  protected PhoneNormalizerWorkItem(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called in this class only by __getInternalInterface. It is
   * protected, so a subclass can supply its own view.
   */
  protected com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Built on first demand from this instance and __getDelegateMap, so a subclass that overrides
    // __getDelegateMap changes which implementations are loaded.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map, so every instance of this class resolves delegates through the
   * same name-to-implementation table.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block below, before the friend accessor is registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: entity.PhoneNormalizerWorkItem.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Seven bean-level interfaces all resolve to the keyable bean proxy, which therefore serves
    // copy, refresh, remove, getID, getPublicID, isNew, isTemporary and downcast.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    // The public and internal work-queue interfaces both resolve to the work item implementation,
    // which serves check-in, check-out, fail, retries, process history and the AvailableSince
    // conversions.
    mapping.put("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    mapping.put("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    // Assigned before the accessor below is registered, so that accessor's validateImplementations
    // never reads a null DELEGATE_MAP.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(PhoneNormalizerWorkItem.class,mapping);
    // Registers an accessor that gives other code reach to this entity's protected hooks: delegate
    // lookup, the internal view, a bare instance and validation of the delegate map.
    com.elnovio._generated.entity.PhoneNormalizerWorkItemInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<PhoneNormalizerWorkItem,com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal>() {
      @Override
      public Object getImplementation( PhoneNormalizerWorkItem dlvBean, String delegatedType ) {
        // Looks up the implementation by interface name through the bean's own lazily built
        // loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal getInternalInterface( PhoneNormalizerWorkItem dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public PhoneNormalizerWorkItem newEmptyInstance() {
        // Uses the Void constructor, so the instance has no bundle and both lazy fields are null.
        return new PhoneNormalizerWorkItem( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the static map shared by all instances, not any single bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Fetches the WorkItemPublicMethods delegate by name on each call and forwards both dates
   * unchanged. Every other delegated method below follows the same pattern with its own interface
   * key.
   */
  public void checkIn(java.util.Date p0, java.util.Date p1) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .checkIn(p0, p1);
  }

  /**
   * Forwards the date, int and long in the same order; their meaning is defined by the delegate.
   */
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
   * Reads the TargetIDs column through the internal view and casts the result; a stored value of
   * another type would raise ClassCastException here.
   */
  public java.lang.String getTargetIDs() {
    return (java.lang.String)__getInternalInterface().getFieldValue(TARGETIDS_PROP.get());
  }

  /**
   * The Integer cast is auto-unboxed to int, so a null column value raises NullPointerException
   * here.
   */
  public int getAttempts() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ATTEMPTS_PROP.get());
  }

  /**
   * Returns the raw stored value. The AsDate and AsLong variants below are produced by the
   * work-queue delegate rather than read from the column.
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
   * Uses the codegen read variant, as do EntityTypeName and Exception; the other columns use plain
   * getFieldValue.
   */
  public java.lang.String getCheckedOutBy() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CHECKEDOUTBY_PROP.get());
  }

  public java.util.Date getCreationTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATIONTIME_PROP.get());
  }

  public java.lang.String getEntityTypeName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ENTITYTYPENAME_PROP.get());
  }

  public java.lang.String getException() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(EXCEPTION_PROP.get());
  }

  /**
   * The key comes from the keyable bean delegate, unlike getId below, which reads the Id column
   * directly.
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
   * The retry count comes from the delegate; this class does not derive it from the Attempts
   * column.
   */
  public java.lang.Integer getNumRetries() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getNumRetries();
  }

  /**
   * Returned boxed, so a null value passes through without unboxing.
   */
  public java.lang.Integer getPriority() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PRIORITY_PROP.get());
  }

  /**
   * The entity is resolved by the delegate, while getProcessHistoryID below returns the raw
   * column.
   */
  public entity.ProcessHistory getProcessHistory() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getProcessHistory();
  }

  /**
   * Unboxes the Long to long, so a null column raises NullPointerException.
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
   * Both overloads, with and without a date, forward to the same delegate.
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

  /**
   * Served by the internal keyable methods interface, although this class exposes it as public.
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

  /**
   * The int is autoboxed before it is stored, so this setter cannot write null.
   */
  public void setAttempts(int value) {
    __getInternalInterface().setFieldValue(ATTEMPTS_PROP.get(),value);
  }

  /**
   * Writes the column directly, while setAvailableSinceAsLong below goes through the delegate.
   */
  public void setAvailableSince(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(AVAILABLESINCE_PROP.get(),value);
  }

  /**
   * Handled entirely by the delegate rather than written here; compare setAvailableSince, which
   * stores the BigDecimal itself.
   */
  public void setAvailableSinceAsLong(java.lang.Long value) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .setAvailableSinceAsLong(value);
  }

  /**
   * Uses the codegen write variant, matching getCheckedOutBy.
   */
  public void setCheckedOutBy(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CHECKEDOUTBY_PROP.get(),value);
  }

  public void setCreationTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATIONTIME_PROP.get(),value);
  }

  public void setEntityTypeName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ENTITYTYPENAME_PROP.get(),value);
  }

  public void setException(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(EXCEPTION_PROP.get(),value);
  }

  public void setLastUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(LASTUPDATETIME_PROP.get(),value);
  }

  /**
   * Writes through the internal work-queue interface, while getProcessHistory reads through the
   * public one; DELEGATE_MAP maps both to the same implementation class.
   */
  public void setProcessHistory(entity.ProcessHistory value) {
    ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
    .setProcessHistory(value);
  }

  /**
   * Accepts any object and passes it to the column unchanged; getProcessHistoryID later casts the
   * stored value to Long.
   */
  public void setProcessHistoryID(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORYID_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Writes the typekey column named by QUEUETYPE_PROP.
   */
  public void setQueueType(typekey.BatchProcessType value) {
    __getInternalInterface().setFieldValue(QUEUETYPE_PROP.get(),value);
  }

  /**
   * Writes the status typekey directly; this class performs no transition checks.
   */
  public void setStatus(typekey.WorkItemStatusType value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean share one DelegateLoader instead
     * of building a second.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return PhoneNormalizerWorkItem.this.__getDelegateManager();
    }

    @Override
    public java.lang.String getProfilingDescription() {
      // The profiling description and the three state checks below exist only on this internal
      // view and go straight to the internal work-queue delegate.
      return ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .getProfilingDescription();
    }

    @Override
    public boolean isCheckedOut() {
      // Answered by the delegate, not computed here from Status or CheckedOutBy.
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
     * The remaining methods call back into the outer instance, so an override in a subclass of
     * PhoneNormalizerWorkItem is also honoured through this view.
     */
    @Override
    public void checkIn(java.util.Date p0, java.util.Date p1) {
      PhoneNormalizerWorkItem.this.checkIn(p0, p1);
    }

    @Override
    public void checkOut(java.util.Date p0, int p1, long p2) {
      PhoneNormalizerWorkItem.this.checkOut(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean copy() {
      return PhoneNormalizerWorkItem.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return PhoneNormalizerWorkItem.this.downcast(value);
    }

    @Override
    public void fail(java.util.Date p0, java.lang.String p1) {
      PhoneNormalizerWorkItem.this.fail(p0, p1);
    }

    /**
     * Inherits the outer getter's unboxing, so a null Attempts column raises NullPointerException
     * here too.
     */
    @Override
    public int getAttempts() {
      return PhoneNormalizerWorkItem.this.getAttempts();
    }

    @Override
    public java.math.BigDecimal getAvailableSince() {
      return PhoneNormalizerWorkItem.this.getAvailableSince();
    }

    @Override
    public java.util.Date getAvailableSinceAsDate() {
      return PhoneNormalizerWorkItem.this.getAvailableSinceAsDate();
    }

    @Override
    public java.lang.Long getAvailableSinceAsLong() {
      return PhoneNormalizerWorkItem.this.getAvailableSinceAsLong();
    }

    @Override
    public java.lang.String getCheckedOutBy() {
      return PhoneNormalizerWorkItem.this.getCheckedOutBy();
    }

    @Override
    public java.util.Date getCreationTime() {
      return PhoneNormalizerWorkItem.this.getCreationTime();
    }

    @Override
    public java.lang.String getEntityTypeName() {
      return PhoneNormalizerWorkItem.this.getEntityTypeName();
    }

    @Override
    public java.lang.String getException() {
      return PhoneNormalizerWorkItem.this.getException();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return PhoneNormalizerWorkItem.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return PhoneNormalizerWorkItem.this.getId();
    }

    @Override
    public java.util.Date getLastUpdateTime() {
      return PhoneNormalizerWorkItem.this.getLastUpdateTime();
    }

    @Override
    public java.lang.Integer getNumRetries() {
      return PhoneNormalizerWorkItem.this.getNumRetries();
    }

    @Override
    public java.lang.Integer getPriority() {
      return PhoneNormalizerWorkItem.this.getPriority();
    }

    @Override
    public entity.ProcessHistory getProcessHistory() {
      return PhoneNormalizerWorkItem.this.getProcessHistory();
    }

    @Override
    public long getProcessHistoryID() {
      // Follows the same null-unboxing rule as the outer getter.
      return PhoneNormalizerWorkItem.this.getProcessHistoryID();
    }

    @Override
    public java.lang.String getPublicID() {
      return PhoneNormalizerWorkItem.this.getPublicID();
    }

    @Override
    public typekey.WorkItemStatusType getStatus() {
      return PhoneNormalizerWorkItem.this.getStatus();
    }

    @Override
    public void initialize() {
      PhoneNormalizerWorkItem.this.initialize();
    }

    @Override
    public void initialize(java.util.Date value) {
      PhoneNormalizerWorkItem.this.initialize(value);
    }

    @Override
    public boolean isNew() {
      return PhoneNormalizerWorkItem.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return PhoneNormalizerWorkItem.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return PhoneNormalizerWorkItem.this.refresh();
    }

    @Override
    public void remove() {
      PhoneNormalizerWorkItem.this.remove();
    }

    @Override
    public void setAttempts(int value) {
      PhoneNormalizerWorkItem.this.setAttempts(value);
    }

    @Override
    public void setAvailableSince(java.math.BigDecimal value) {
      PhoneNormalizerWorkItem.this.setAvailableSince(value);
    }

    @Override
    public void setAvailableSinceAsLong(java.lang.Long value) {
      PhoneNormalizerWorkItem.this.setAvailableSinceAsLong(value);
    }

    @Override
    public void setCheckedOutBy(java.lang.String value) {
      PhoneNormalizerWorkItem.this.setCheckedOutBy(value);
    }

    @Override
    public void setCreationTime(java.util.Date value) {
      PhoneNormalizerWorkItem.this.setCreationTime(value);
    }

    @Override
    public void setEntityTypeName(java.lang.String value) {
      PhoneNormalizerWorkItem.this.setEntityTypeName(value);
    }

    @Override
    public void setException(java.lang.String value) {
      PhoneNormalizerWorkItem.this.setException(value);
    }

    @Override
    public void setLastUpdateTime(java.util.Date value) {
      PhoneNormalizerWorkItem.this.setLastUpdateTime(value);
    }

    @Override
    public void setProcessHistory(entity.ProcessHistory value) {
      PhoneNormalizerWorkItem.this.setProcessHistory(value);
    }

    /**
     * Forwards any object to the outer setter without conversion.
     */
    @Override
    public void setProcessHistoryID(java.lang.Object value) {
      PhoneNormalizerWorkItem.this.setProcessHistoryID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      PhoneNormalizerWorkItem.this.setPublicID(value);
    }

    @Override
    public void setQueueType(typekey.BatchProcessType value) {
      PhoneNormalizerWorkItem.this.setQueueType(value);
    }

    @Override
    public void setStatus(typekey.WorkItemStatusType value) {
      // Delegates only to setStatus, so a status write through either view reaches the same
      // column.
      PhoneNormalizerWorkItem.this.setStatus(value);
    }

  }
}
