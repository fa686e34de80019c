/*
 * Defines a persisted record that has checkOut, checkIn, fail and initialize operations alongside
 * its columns. Column properties are read and written through a lazily built internal view. Those
 * operations, plus identity and other bean calls, go to implementation objects looked up by
 * interface name. A static block maps the names to three implementation classes and registers a
 * friend accessor, which reaches the same lookup, the internal view and an instance that has not
 * been initialized. Each instance builds its DelegateLoader and _Internal view on first use and
 * keeps them, and _Internal forwards every call to the outer bean, so both views act on one state.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveWorkItem entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ArchiveWorkItem")
public class ArchiveWorkItem
    extends com.elnovio.pl.persistence.code.BeanBase
    implements WorkItem {
  /**
   * Resolved from the entity name. The _PROP references below are built from it, and Java's
   * textual static-initializer order sets TYPE before them.
   */
  public static final EntityTypeReference<ArchiveWorkItem> TYPE = new EntityIntrinsicTypeReference<ArchiveWorkItem>("entity.ArchiveWorkItem");
  /**
   * Read by getItem, which unboxes the stored Long to a primitive long.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ITEM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Item");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTEMPTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Attempts");
  /**
   * The column holds a BigDecimal. The Date and Long forms of this value are not computed in this
   * class; they come from the WorkItemPublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVAILABLESINCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AvailableSince");
  /**
   * Both this column and EXCEPTION_PROP are read and written through the ForCodegen variants of
   * the field accessors rather than getFieldValue and setFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUTBY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exception");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PRIORITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Priority");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  /**
   * A typekey reference. getStatus casts the value to WorkItemStatusType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  /**
   * Null until the first __getDelegateManager call, then reused for every delegated method of this
   * instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call, then reused for every column access.
   */
  private com.elnovio._generated.entity.ArchiveWorkItemInternal _internal;

  /**
   * Passes the current transaction to the BundleProvider constructor as the provider, so the new
   * bean goes into that transaction's bundle.
   */
  public ArchiveWorkItem() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor, then has BeanProxy initialize this instance in the provider's
   * bundle with an empty argument list. A null provider fails with NullPointerException at
   * getBundle.
   */
  public ArchiveWorkItem(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup. newEmptyInstance in the friend accessor relies on that to get an instance
   * without a bundle.
   */
  protected ArchiveWorkItem(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.ArchiveWorkItemInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * The loader is built on the first delegated call from whatever __getDelegateMap returns at that
   * moment. It is final, but a subclass that overrides __getDelegateMap still controls the table,
   * as long as the override takes effect before that first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Every instance shares the static table unless a subclass overrides this method.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Builds the view once through __createInternalInterface and returns it on later calls.
   */
  protected com.elnovio._generated.entity.ArchiveWorkItemInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Set once in the static block below. It maps interface names to the implementation classes the
   * loader resolves.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Nine keys lead to three implementation classes. The seven bean and keyable interfaces go to
    // AbstractKeyableBeanProxy, WorkItemPublicMethods goes to WorkItemImpl, and the entity's own
    // name goes to ArchiveWorkItemImpl. A method therefore reaches WorkItemImpl or
    // ArchiveWorkItemImpl only by using one of those last two keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    mapping.put("entity.ArchiveWorkItem","com.elnovio.pl.domain.archiving.impl.ArchiveWorkItemImpl");
    // The table is bound to this class here, and validateImplementations in the friend accessor
    // later asks it to check the three implementations.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ArchiveWorkItem.class,mapping);
    // Registers the access hooks once, at class initialization. Outside code uses them to reach
    // this bean's delegates, its internal view and an empty instance.
    com.elnovio._generated.entity.ArchiveWorkItemInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ArchiveWorkItem,com.elnovio._generated.entity.ArchiveWorkItemInternal>() {
      @Override
      public Object getImplementation( ArchiveWorkItem dlvBean, String delegatedType ) {
        // Looks up by the same string keys that the public methods use, through the bean's own
        // loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ArchiveWorkItemInternal getInternalInterface( ArchiveWorkItem dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ArchiveWorkItem newEmptyInstance() {
        // Skips BeanProxy initialization by using the Void constructor, so the instance has no
        // bundle.
        return new ArchiveWorkItem( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Both dates go to WorkItemImpl unchanged; this class adds no checks on them. checkOut and fail
   * below pass their arguments through in the same way.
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

  /**
   * Casts the looked-up object to the interface named by the key, as every delegated method here
   * does, so the key string and the cast must change together.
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
   * The date and the string reach WorkItemImpl as given; nothing here validates or stores them.
   */
  public void fail(java.util.Date p0, java.lang.String p1) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .fail(p0, p1);
  }

  /**
   * The stored Integer is unboxed to int, so a null Attempts value throws NullPointerException
   * here. getNumRetries, by contrast, comes from WorkItemImpl, not from this column.
   */
  public int getAttempts() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ATTEMPTS_PROP.get());
  }

  /**
   * Returns the raw BigDecimal column, while getAvailableSinceAsDate and getAvailableSinceAsLong
   * below ask WorkItemImpl for their forms.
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
   * Reads through getFieldValueForCodegen, unlike the getFieldValue getters around it.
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
   * Answered by the KeyableBeanPublicMethods delegate, whereas getId below reads the Id column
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

  /**
   * Unboxes the stored Long, so a null Item value throws NullPointerException.
   */
  public long getItem() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(ITEM_PROP.get());
  }

  public java.util.Date getLastUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(LASTUPDATETIME_PROP.get());
  }

  /**
   * Comes from the WorkItemPublicMethods delegate, not from a column of this class.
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
   * Obtained from WorkItemImpl, while getProcessHistoryID below reads the stored column and
   * unboxes it to long; a null value there throws NullPointerException.
   */
  public entity.ProcessHistory getProcessHistory() {
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getProcessHistory();
  }

  public long getProcessHistoryID() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(PROCESSHISTORYID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Casts the typekey value, so a stored value of another type fails with ClassCastException.
   */
  public typekey.WorkItemStatusType getStatus() {
    return (typekey.WorkItemStatusType)__getInternalInterface().getFieldValue(STATUS_PROP.get());
  }

  /**
   * The no-argument overload uses the entity.ArchiveWorkItem key, which maps to
   * ArchiveWorkItemImpl, and casts the result to entity.ArchiveWorkItem. initialize(Date) below
   * instead goes to WorkItemImpl through WorkItemPublicMethods.
   */
  public void initialize() {
    ((entity.ArchiveWorkItem)__getDelegateManager()
    .getImplementation("entity.ArchiveWorkItem"))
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
   * Uses the internal-methods key, which maps to the same AbstractKeyableBeanProxy class as the
   * public keys.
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
   * The int is autoboxed to Integer before it is written.
   */
  public void setAttempts(int value) {
    __getInternalInterface().setFieldValue(ATTEMPTS_PROP.get(),value);
  }

  /**
   * Writes the BigDecimal column directly, whereas setAvailableSinceAsLong below leaves the write
   * to WorkItemImpl.
   */
  public void setAvailableSince(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(AVAILABLESINCE_PROP.get(),value);
  }

  public void setAvailableSinceAsLong(java.lang.Long value) {
    ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .setAvailableSinceAsLong(value);
  }

  /**
   * Writes through setFieldValueForCodegen, the same path getCheckedOutBy reads from; setException
   * does the same for its column.
   */
  public void setCheckedOutBy(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CHECKEDOUTBY_PROP.get(),value);
  }

  public void setCreationTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATIONTIME_PROP.get(),value);
  }

  public void setException(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(EXCEPTION_PROP.get(),value);
  }

  /**
   * The long is autoboxed to Long, matching the cast in getItem.
   */
  public void setItem(long value) {
    __getInternalInterface().setFieldValue(ITEM_PROP.get(),value);
  }

  public void setLastUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(LASTUPDATETIME_PROP.get(),value);
  }

  public void setPriority(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PRIORITY_PROP.get(),value);
  }

  /**
   * Accepts any Object and passes it to setFieldValue with no check in this class.
   * getProcessHistoryID later casts what getFieldValue returns to Long.
   */
  public void setProcessHistoryID(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PROCESSHISTORYID_PROP.get(),value);
  }

  /**
   * PublicID has no _PROP reference here, so the value goes to the public-methods delegate.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Writes the typekey value as given, with no check in this class.
   */
  public void setStatus(typekey.WorkItemStatusType value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.ArchiveWorkItemInternal {
    /**
     * Hands back the outer bean's loader, so both views share one DelegateLoader and its
     * implementation objects.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ArchiveWorkItem.this.__getDelegateManager();
    }

    @Override
    public void checkIn(java.util.Date p0, java.util.Date p1) {
      ArchiveWorkItem.this.checkIn(p0, p1);
    }

    @Override
    public void checkOut(java.util.Date p0, int p1, long p2) {
      ArchiveWorkItem.this.checkOut(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean copy() {
      return ArchiveWorkItem.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ArchiveWorkItem.this.downcast(value);
    }

    @Override
    public void fail(java.util.Date p0, java.lang.String p1) {
      ArchiveWorkItem.this.fail(p0, p1);
    }

    /**
     * Forwards to the outer getter, so the same unboxing and null behavior apply through the
     * internal view.
     */
    @Override
    public int getAttempts() {
      return ArchiveWorkItem.this.getAttempts();
    }

    @Override
    public java.math.BigDecimal getAvailableSince() {
      return ArchiveWorkItem.this.getAvailableSince();
    }

    @Override
    public java.util.Date getAvailableSinceAsDate() {
      return ArchiveWorkItem.this.getAvailableSinceAsDate();
    }

    @Override
    public java.lang.Long getAvailableSinceAsLong() {
      return ArchiveWorkItem.this.getAvailableSinceAsLong();
    }

    @Override
    public java.lang.String getCheckedOutBy() {
      return ArchiveWorkItem.this.getCheckedOutBy();
    }

    @Override
    public java.util.Date getCreationTime() {
      return ArchiveWorkItem.this.getCreationTime();
    }

    @Override
    public java.lang.String getException() {
      return ArchiveWorkItem.this.getException();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ArchiveWorkItem.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ArchiveWorkItem.this.getId();
    }

    @Override
    public long getItem() {
      return ArchiveWorkItem.this.getItem();
    }

    @Override
    public java.util.Date getLastUpdateTime() {
      return ArchiveWorkItem.this.getLastUpdateTime();
    }

    @Override
    public java.lang.Integer getNumRetries() {
      return ArchiveWorkItem.this.getNumRetries();
    }

    @Override
    public java.lang.Integer getPriority() {
      return ArchiveWorkItem.this.getPriority();
    }

    @Override
    public entity.ProcessHistory getProcessHistory() {
      return ArchiveWorkItem.this.getProcessHistory();
    }

    @Override
    public long getProcessHistoryID() {
      return ArchiveWorkItem.this.getProcessHistoryID();
    }

    @Override
    public java.lang.String getPublicID() {
      return ArchiveWorkItem.this.getPublicID();
    }

    @Override
    public typekey.WorkItemStatusType getStatus() {
      return ArchiveWorkItem.this.getStatus();
    }

    /**
     * Each initialize overload forwards to its own outer method, so the two overloads keep their
     * different delegate routes.
     */
    @Override
    public void initialize() {
      ArchiveWorkItem.this.initialize();
    }

    @Override
    public void initialize(java.util.Date value) {
      ArchiveWorkItem.this.initialize(value);
    }

    @Override
    public boolean isNew() {
      return ArchiveWorkItem.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ArchiveWorkItem.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ArchiveWorkItem.this.refresh();
    }

    @Override
    public void remove() {
      ArchiveWorkItem.this.remove();
    }

    @Override
    public void setAttempts(int value) {
      ArchiveWorkItem.this.setAttempts(value);
    }

    @Override
    public void setAvailableSince(java.math.BigDecimal value) {
      ArchiveWorkItem.this.setAvailableSince(value);
    }

    @Override
    public void setAvailableSinceAsLong(java.lang.Long value) {
      ArchiveWorkItem.this.setAvailableSinceAsLong(value);
    }

    @Override
    public void setCheckedOutBy(java.lang.String value) {
      ArchiveWorkItem.this.setCheckedOutBy(value);
    }

    @Override
    public void setCreationTime(java.util.Date value) {
      ArchiveWorkItem.this.setCreationTime(value);
    }

    @Override
    public void setException(java.lang.String value) {
      ArchiveWorkItem.this.setException(value);
    }

    @Override
    public void setItem(long value) {
      ArchiveWorkItem.this.setItem(value);
    }

    @Override
    public void setLastUpdateTime(java.util.Date value) {
      ArchiveWorkItem.this.setLastUpdateTime(value);
    }

    @Override
    public void setPriority(java.lang.Integer value) {
      ArchiveWorkItem.this.setPriority(value);
    }

    /**
     * Like every member here, this forwards to the outer bean, so changing a public method changes
     * the internal view too.
     */
    @Override
    public void setProcessHistoryID(java.lang.Object value) {
      ArchiveWorkItem.this.setProcessHistoryID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ArchiveWorkItem.this.setPublicID(value);
    }

    @Override
    public void setStatus(typekey.WorkItemStatusType value) {
      ArchiveWorkItem.this.setStatus(value);
    }

  }
}
