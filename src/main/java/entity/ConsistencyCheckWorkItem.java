/*
 * Holds a persistent consistency-check work item: column, typekey and link values are read and
 * written through an internal interface keyed by property-info constants, while work-queue and
 * bean-lifecycle behaviour is forwarded to implementation objects looked up by interface name. A
 * static initializer builds the table that maps each interface to its implementation. It also
 * registers a friend accessor so other code can reach the delegates, the internal view and an
 * uninitialized instance. Each bean creates one DelegateLoader and one _Internal view on first use
 * and reuses them. The view's overrides each call back into the outer bean, so both paths share
 * the same row and delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ConsistencyCheckWorkItem entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ConsistencyCheckWorkItem")
public class ConsistencyCheckWorkItem
    extends com.elnovio.pl.persistence.code.BeanBase
    implements WorkItem, WorkItemSetItem {
  /**
   * Type reference that every _PROP constant below is bound to. It must be declared first: Java
   * runs static field initializers in textual order, so TYPE is already set when the next
   * constants are built.
   */
  public static final EntityTypeReference<ConsistencyCheckWorkItem> TYPE = new EntityIntrinsicTypeReference<ConsistencyCheckWorkItem>("entity.ConsistencyCheckWorkItem");
  /**
   * Each _PROP constant pairs TYPE with a property name, and accessors call get() on every read or
   * write to obtain the info object passed to the internal interface. Column, typekey and link
   * properties use different cache classes that match the info type each yields.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTEMPTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Attempts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVAILABLESINCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AvailableSince");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CHECKTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "CheckType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUTBY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DBCONSISTCHECKRUNID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DBConsistCheckRunID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exception");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FINGERPRINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Fingerprint");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PRIORITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Priority");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKITEMSETID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkItemSetID");
  /**
   * ProcessHistory is the only link property here. Its setter writes through this constant, while
   * its getter goes to the work-item delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PROCESSHISTORY_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ProcessHistory");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKDONE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkDone");
  /**
   * Null until the first __getDelegateManager call, then kept for the life of the bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call, including right after the Void constructor
   * has run.
   */
  private com.elnovio._generated.entity.ConsistencyCheckWorkItemInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so the new bean joins that transaction's
   * bundle.
   */
  public ConsistencyCheckWorkItem() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public ConsistencyCheckWorkItem(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Chains to the no-op constructor first, so the lazy fields still hold null when the proxy
    // set-up below runs.
    this((java.lang.Void)null);
    // Registers this instance as a new bean in the provider's bundle, passing an empty argument
    // list.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean with no bundle and no set-up. newEmptyInstance uses it directly, and the
   * bundle constructor uses it as its first step.
   */
  protected ConsistencyCheckWorkItem(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view. __getInternalInterface calls it at most once per bean, so an
   * override here changes the view that every accessor below works through.
   */
  protected com.elnovio._generated.entity.ConsistencyCheckWorkItemInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from __getDelegateMap on the first call and returns the same loader
   * afterwards. A different map returned by an override after that first call therefore has no
   * effect on this bean.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the single static table, so all instances of this class resolve their delegates from
   * the same mapping.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazily creates the view on first use; all field getters and setters below reach the row
   * through the object returned here.
   */
  protected com.elnovio._generated.entity.ConsistencyCheckWorkItemInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below. It serves both for loading each bean's delegates and
   * for validating the implementations.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are full interface names and must match, character for character, the strings the
    // delegating methods pass to getImplementation. A lookup string missing from this map finds no
    // entry.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Seven of the eight entries point to AbstractKeyableBeanProxy, covering bean, keyable-bean,
    // Comparable and bundle-provider behaviour.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    // The only entry that goes to WorkItemImpl. checkIn, checkOut, fail, both initialize
    // overloads, getNumRetries, getProcessHistory and the AvailableSince conversions resolve
    // through it.
    mapping.put("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    // DELEGATE_MAP is assigned before the friend accessor is registered, because that accessor's
    // validateImplementations reads this field.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ConsistencyCheckWorkItem.class,mapping);
    // Gives the holder of FRIEND_ACCESSOR access to this class's protected hooks: delegate lookup
    // by type name, the internal view, and construction of an unregistered instance.
    com.elnovio._generated.entity.ConsistencyCheckWorkItemInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ConsistencyCheckWorkItem,com.elnovio._generated.entity.ConsistencyCheckWorkItemInternal>() {
      @Override
      public Object getImplementation( ConsistencyCheckWorkItem dlvBean, String delegatedType ) {
        // Goes through the bean's own lazily created loader, so the first call here may build that
        // loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ConsistencyCheckWorkItemInternal getInternalInterface( ConsistencyCheckWorkItem dlvBean ) {
        // A null bean yields null instead of throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ConsistencyCheckWorkItem newEmptyInstance() {
        // Uses the Void constructor, so the returned instance is not registered in any bundle.
        return new ConsistencyCheckWorkItem( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Works on the shared static map rather than on any one bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Resolves the WorkItemPublicMethods delegate, which is WorkItemImpl per the map, and passes
   * both dates through in their original order.
   */
  public void checkIn(java.util.Date p0, java.util.Date p1) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .checkIn(p0, p1);
  }

  /**
   * Same delegate as checkIn. The date, int and long arguments are forwarded unchanged.
   */
  public void checkOut(java.util.Date p0, int p1, long p2) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .checkOut(p0, p1, p2);
  }

  /**
   * Keyable-bean operations such as this one resolve to AbstractKeyableBeanProxy through the
   * KeyableBeanPublicMethods entry.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Looks up the internal-methods entry rather than the public one; in the map both lead to the
   * same proxy class.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Forwards the date and the string to the work-item delegate unchanged.
   */
  public void fail(java.util.Date p0, java.lang.String p1) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .fail(p0, p1);
  }

  /**
   * The stored value is cast to Integer and then unboxed to int, so a null Attempts value throws
   * NullPointerException here.
   */
  public int getAttempts() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ATTEMPTS_PROP.get());
  }

  /**
   * AvailableSince is stored as a BigDecimal. The AsDate and AsLong forms below come from the
   * work-item delegate, not from separate columns.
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
   * Typekey read: the value is cast to ConsistencyCheckType, the type the CHECKTYPE_PROP typekey
   * info is bound to.
   */
  public typekey.ConsistencyCheckType getCheckType() {
    return (typekey.ConsistencyCheckType)__getInternalInterface().getFieldValue(CHECKTYPE_PROP.get());
  }

  /**
   * String columns read through getFieldValueForCodegen rather than getFieldValue. The getters for
   * Exception, Fingerprint and TableName do the same, as do their setters.
   */
  public java.lang.String getCheckedOutBy() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CHECKEDOUTBY_PROP.get());
  }

  public java.util.Date getCreationTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATIONTIME_PROP.get());
  }

  /**
   * Unboxed from Long to long, so a null run ID throws NullPointerException.
   */
  public long getDBConsistCheckRunID() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(DBCONSISTCHECKRUNID_PROP.get());
  }

  public java.lang.String getException() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(EXCEPTION_PROP.get());
  }

  public java.lang.String getFingerprint() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FINGERPRINT_PROP.get());
  }

  /**
   * Resolves the key through the keyable-bean delegate. getId, just below, reads the Id column
   * directly instead; the two methods are separate paths to a key.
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
   * Computed by the work-item delegate; no NumRetries property is declared among the constants.
   */
  public java.lang.Integer getNumRetries() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getNumRetries();
  }

  /**
   * Returned as a boxed Integer, so a null priority reaches the caller as null rather than
   * failing.
   */
  public java.lang.Integer getPriority() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PRIORITY_PROP.get());
  }

  /**
   * Reads the link through the work-item delegate, whereas setProcessHistory writes
   * PROCESSHISTORY_PROP directly.
   */
  public entity.ProcessHistory getProcessHistory() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getProcessHistory();
  }

  /**
   * Unboxed from Long the same way as getDBConsistCheckRunID, so a null value throws
   * NullPointerException.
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

  public java.lang.String getTableName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  /**
   * Kept boxed, so an item with no set ID returns null.
   */
  public java.lang.Long getWorkItemSetID() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(WORKITEMSETID_PROP.get());
  }

  /**
   * Both initialize overloads go to the work-item delegate; the Date form passes its argument
   * through.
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

  /**
   * isNew uses the public keyable-bean entry, while isTemporary below uses the internal one.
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
   * Boxed Boolean, so an unset WorkDone value comes back as null, not false.
   */
  public java.lang.Boolean isWorkDone() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(WORKDONE_PROP.get());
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
   * The int is boxed on the way in; the method itself places no range limit on it.
   */
  public void setAttempts(int value) {
    __getInternalInterface().setFieldValue(ATTEMPTS_PROP.get(),value);
  }

  public void setAvailableSince(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(AVAILABLESINCE_PROP.get(),value);
  }

  /**
   * The one AvailableSince setter that is delegated; setAvailableSince above writes the BigDecimal
   * column directly.
   */
  public void setAvailableSinceAsLong(java.lang.Long value) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .setAvailableSinceAsLong(value);
  }

  public void setCheckType(typekey.ConsistencyCheckType value) {
    __getInternalInterface().setFieldValue(CHECKTYPE_PROP.get(),value);
  }

  public void setCheckedOutBy(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CHECKEDOUTBY_PROP.get(),value);
  }

  public void setCreationTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATIONTIME_PROP.get(),value);
  }

  /**
   * The long argument is boxed to Long before storage, matching the cast its getter uses.
   */
  public void setDBConsistCheckRunID(long value) {
    __getInternalInterface().setFieldValue(DBCONSISTCHECKRUNID_PROP.get(),value);
  }

  public void setException(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(EXCEPTION_PROP.get(),value);
  }

  public void setFingerprint(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(FINGERPRINT_PROP.get(),value);
  }

  public void setLastUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(LASTUPDATETIME_PROP.get(),value);
  }

  /**
   * Writes the link property; the ProcessHistoryID column has its own setter, which takes any
   * Object.
   */
  public void setProcessHistory(entity.ProcessHistory value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORY_PROP.get(),value);
  }

  /**
   * Typed as Object, so the method accepts any value; what the column holds is left to the
   * internal interface. The getter later casts the stored value to Long.
   */
  public void setProcessHistoryID(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORYID_PROP.get(),value);
  }

  /**
   * Goes to the keyable-bean delegate; no PublicID column constant is declared in this class.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStatus(typekey.WorkItemStatusType value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  public void setTableName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(TABLENAME_PROP.get(),value);
  }

  public void setWorkDone(java.lang.Boolean value) {
    __getInternalInterface().setFieldValue(WORKDONE_PROP.get(),value);
  }

  public void setWorkItemSetID(java.lang.Long value) {
    __getInternalInterface().setFieldValue(WORKITEMSETID_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.ConsistencyCheckWorkItemInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the bean share one DelegateLoader
     * and one set of delegates.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ConsistencyCheckWorkItem.this.__getDelegateManager();
    }

    @Override
    public void checkIn(java.util.Date p0, java.util.Date p1) {
      // Each override calls the same-named method on the outer instance, so a call through this
      // view takes exactly the path the bean's own method takes, delegation included.
      ConsistencyCheckWorkItem.this.checkIn(p0, p1);
    }

    @Override
    public void checkOut(java.util.Date p0, int p1, long p2) {
      ConsistencyCheckWorkItem.this.checkOut(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean copy() {
      return ConsistencyCheckWorkItem.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ConsistencyCheckWorkItem.this.downcast(value);
    }

    @Override
    public void fail(java.util.Date p0, java.lang.String p1) {
      ConsistencyCheckWorkItem.this.fail(p0, p1);
    }

    @Override
    public int getAttempts() {
      // Routing through the outer getter means a null Attempts value also throws
      // NullPointerException when read through this view.
      return ConsistencyCheckWorkItem.this.getAttempts();
    }

    @Override
    public java.math.BigDecimal getAvailableSince() {
      return ConsistencyCheckWorkItem.this.getAvailableSince();
    }

    @Override
    public java.util.Date getAvailableSinceAsDate() {
      return ConsistencyCheckWorkItem.this.getAvailableSinceAsDate();
    }

    @Override
    public java.lang.Long getAvailableSinceAsLong() {
      return ConsistencyCheckWorkItem.this.getAvailableSinceAsLong();
    }

    @Override
    public typekey.ConsistencyCheckType getCheckType() {
      return ConsistencyCheckWorkItem.this.getCheckType();
    }

    @Override
    public java.lang.String getCheckedOutBy() {
      return ConsistencyCheckWorkItem.this.getCheckedOutBy();
    }

    @Override
    public java.util.Date getCreationTime() {
      return ConsistencyCheckWorkItem.this.getCreationTime();
    }

    @Override
    public long getDBConsistCheckRunID() {
      // Carries the outer getter's unboxing over, so a null run ID fails here too.
      return ConsistencyCheckWorkItem.this.getDBConsistCheckRunID();
    }

    @Override
    public java.lang.String getException() {
      return ConsistencyCheckWorkItem.this.getException();
    }

    @Override
    public java.lang.String getFingerprint() {
      return ConsistencyCheckWorkItem.this.getFingerprint();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Kept distinct from getId below, as on the bean: one delegates, the other reads the column.
      return ConsistencyCheckWorkItem.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ConsistencyCheckWorkItem.this.getId();
    }

    @Override
    public java.util.Date getLastUpdateTime() {
      return ConsistencyCheckWorkItem.this.getLastUpdateTime();
    }

    @Override
    public java.lang.Integer getNumRetries() {
      return ConsistencyCheckWorkItem.this.getNumRetries();
    }

    @Override
    public java.lang.Integer getPriority() {
      return ConsistencyCheckWorkItem.this.getPriority();
    }

    @Override
    public entity.ProcessHistory getProcessHistory() {
      return ConsistencyCheckWorkItem.this.getProcessHistory();
    }

    @Override
    public long getProcessHistoryID() {
      // Same unboxing as the outer getter: a null value throws here too.
      return ConsistencyCheckWorkItem.this.getProcessHistoryID();
    }

    @Override
    public java.lang.String getPublicID() {
      return ConsistencyCheckWorkItem.this.getPublicID();
    }

    @Override
    public typekey.WorkItemStatusType getStatus() {
      return ConsistencyCheckWorkItem.this.getStatus();
    }

    @Override
    public java.lang.String getTableName() {
      return ConsistencyCheckWorkItem.this.getTableName();
    }

    @Override
    public java.lang.Long getWorkItemSetID() {
      return ConsistencyCheckWorkItem.this.getWorkItemSetID();
    }

    @Override
    public void initialize() {
      ConsistencyCheckWorkItem.this.initialize();
    }

    @Override
    public void initialize(java.util.Date value) {
      ConsistencyCheckWorkItem.this.initialize(value);
    }

    @Override
    public boolean isNew() {
      return ConsistencyCheckWorkItem.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ConsistencyCheckWorkItem.this.isTemporary();
    }

    @Override
    public java.lang.Boolean isWorkDone() {
      return ConsistencyCheckWorkItem.this.isWorkDone();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ConsistencyCheckWorkItem.this.refresh();
    }

    @Override
    public void remove() {
      ConsistencyCheckWorkItem.this.remove();
    }

    @Override
    public void setAttempts(int value) {
      ConsistencyCheckWorkItem.this.setAttempts(value);
    }

    @Override
    public void setAvailableSince(java.math.BigDecimal value) {
      ConsistencyCheckWorkItem.this.setAvailableSince(value);
    }

    /**
     * Still reaches the work-item delegate through the outer method, not the internal field path.
     */
    @Override
    public void setAvailableSinceAsLong(java.lang.Long value) {
      ConsistencyCheckWorkItem.this.setAvailableSinceAsLong(value);
    }

    @Override
    public void setCheckType(typekey.ConsistencyCheckType value) {
      ConsistencyCheckWorkItem.this.setCheckType(value);
    }

    @Override
    public void setCheckedOutBy(java.lang.String value) {
      ConsistencyCheckWorkItem.this.setCheckedOutBy(value);
    }

    @Override
    public void setCreationTime(java.util.Date value) {
      ConsistencyCheckWorkItem.this.setCreationTime(value);
    }

    @Override
    public void setDBConsistCheckRunID(long value) {
      ConsistencyCheckWorkItem.this.setDBConsistCheckRunID(value);
    }

    @Override
    public void setException(java.lang.String value) {
      ConsistencyCheckWorkItem.this.setException(value);
    }

    @Override
    public void setFingerprint(java.lang.String value) {
      ConsistencyCheckWorkItem.this.setFingerprint(value);
    }

    @Override
    public void setLastUpdateTime(java.util.Date value) {
      ConsistencyCheckWorkItem.this.setLastUpdateTime(value);
    }

    @Override
    public void setProcessHistory(entity.ProcessHistory value) {
      ConsistencyCheckWorkItem.this.setProcessHistory(value);
    }

    @Override
    public void setProcessHistoryID(java.lang.Object value) {
      // Still takes Object, matching the outer setter.
      ConsistencyCheckWorkItem.this.setProcessHistoryID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ConsistencyCheckWorkItem.this.setPublicID(value);
    }

    @Override
    public void setStatus(typekey.WorkItemStatusType value) {
      ConsistencyCheckWorkItem.this.setStatus(value);
    }

    @Override
    public void setTableName(java.lang.String value) {
      ConsistencyCheckWorkItem.this.setTableName(value);
    }

    @Override
    public void setWorkDone(java.lang.Boolean value) {
      ConsistencyCheckWorkItem.this.setWorkDone(value);
    }

    @Override
    public void setWorkItemSetID(java.lang.Long value) {
      // Writes through the outer instance, like every setter in this view, so a value set here is
      // what the bean's getters then return.
      ConsistencyCheckWorkItem.this.setWorkItemSetID(value);
    }

  }
}
