/*
 * Backs a work-item bean (it implements WorkItem) whose persistent properties are read and written
 * through a lazily created _Internal view. Keyable-bean, work-queue and entity-specific behavior
 * is forwarded to implementations found by key in DELEGATE_MAP. The static initializer fills that
 * map, then registers a friend accessor that exposes delegates, the internal view, bare instances
 * and map validation to other code. The outer bean and _Internal share one DelegateLoader created
 * on first use, and _Internal forwards most calls back to the outer bean. A bean made by the
 * public constructors joins a bundle; one made through the Void constructor does not.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactAutoSyncWorkItem entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ContactAutoSyncWorkItem")
public class ContactAutoSyncWorkItem
    extends com.elnovio.pl.persistence.code.BeanBase
    implements WorkItem {
  /**
   * Static fields initialize top to bottom, so TYPE has to precede the property references built
   * from it; the static block further down runs after all of them.
   */
  public static final EntityTypeReference<ContactAutoSyncWorkItem> TYPE = new EntityIntrinsicTypeReference<ContactAutoSyncWorkItem>("entity.ContactAutoSyncWorkItem");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSBOOKUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTEMPTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Attempts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVAILABLESINCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AvailableSince");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUTBY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCEPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Exception");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAXCONTACTREF_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MaxContactRef");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MINCONTACTREF_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MinContactRef");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NEWADDRESSBOOKUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NewAddressBookUID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PRIORITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Priority");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSHISTORYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessHistoryID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  /**
   * Built on the first call to __getDelegateManager and shared with the _Internal view, so both
   * reach implementations through the same loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on first use by __getInternalInterface; every column getter and setter in this class
   * goes through it.
   */
  private com.elnovio._generated.entity.ContactAutoSyncWorkItemInternal _internal;

  /**
   * Joins the bundle of the current transaction, as returned by Transaction.getCurrent.
   */
  public ContactAutoSyncWorkItem() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public ContactAutoSyncWorkItem(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast selects the Void overload, because a bare null would match both the Void and the
    // BundleProvider constructors and not compile. That constructor does nothing, so all setup
    // happens in the next line.
    this((java.lang.Void)null);
    // Registers this new instance with the provider's bundle, passing an empty argument list.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean uninitialized and outside any bundle; newEmptyInstance in the friend accessor
   * uses it to make bare instances.
   */
  protected ContactAutoSyncWorkItem(java.lang.Void dummy) {
  }

  /**
   * Overridable factory for the internal view, called at most once per bean by
   * __getInternalInterface.
   */
  protected com.elnovio._generated.entity.ContactAutoSyncWorkItemInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      // The map is read only here, on the first call; overriding __getDelegateMap has no effect on
      // a loader that is already built.
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Protected and not final, so a subclass can supply a different map; the default is the static
   * DELEGATE_MAP shared by all instances.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Caches the view, so repeated field accesses reuse one _Internal instead of creating a new one
   * each time.
   */
  protected com.elnovio._generated.entity.ContactAutoSyncWorkItemInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below, before the friend accessor is registered, so
   * validateImplementations never sees it unset.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are interface or entity names and values are the class implementing them for this bean;
    // every literal name passed to getImplementation in this class is one of these keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // This key and the next six all resolve to AbstractKeyableBeanProxy, which therefore serves
    // copy, downcast, getID, getPublicID, isNew, isTemporary, refresh, remove and setPublicID.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy");
    // Both work-queue keys map to WorkItemImpl, which serves check-in, check-out, fail,
    // initialize, retries, process history and the AvailableSince conversions, plus the status
    // queries that only _Internal exposes.
    mapping.put("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    mapping.put("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods","com.elnovio.pl.domain.workqueue.impl.WorkItemImpl");
    // The entity's own name maps to ContactAutoSyncWorkItemImpl; addEvent is the only method in
    // this class routed through this key.
    mapping.put("entity.ContactAutoSyncWorkItem","com.elnovio.pl.domain.contact.impl.ContactAutoSyncWorkItemImpl");
    // The map is tied to this class and built once all ten entries are in place.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ContactAutoSyncWorkItem.class,mapping);
    // Registration comes after DELEGATE_MAP is assigned, so every accessor method can use the map
    // as soon as the accessor is reachable.
    com.elnovio._generated.entity.ContactAutoSyncWorkItemInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ContactAutoSyncWorkItem,com.elnovio._generated.entity.ContactAutoSyncWorkItemInternal>() {
      @Override
      public Object getImplementation( ContactAutoSyncWorkItem dlvBean, String delegatedType ) {
        // Goes through the bean's own loader, so callers get the same implementation that the
        // forwarding methods use.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ContactAutoSyncWorkItemInternal getInternalInterface( ContactAutoSyncWorkItem dlvBean ) {
        // A null bean yields a null view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ContactAutoSyncWorkItem newEmptyInstance() {
        // Makes a bare shell via the Void constructor, with no bundle; the loader and internal
        // view are created only on first use.
        return new ContactAutoSyncWorkItem( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the implementations of the whole map, without needing any bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Forwarding methods ask the loader for their implementation by key on every call and cast the
   * result to the interface that key names.
   */
  public void addEvent(java.lang.String value) {
    ((entity.ContactAutoSyncWorkItem)__getDelegateManager()
    .getImplementation("entity.ContactAutoSyncWorkItem"))
    .addEvent(value);
  }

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
    // copy and refresh return KeyableBean, the delegate's type, not this entity's type.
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

  public java.lang.String getAddressBookUID() {
    // String columns are read through getFieldValueForCodegen and written through
    // setFieldValueForCodegen; the other columns use getFieldValue and setFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ADDRESSBOOKUID_PROP.get());
  }

  public int getAttempts() {
    // The stored Integer is unboxed to int, so a null Attempts value throws NullPointerException
    // here; setAttempts takes an int, so it always passes a non-null value.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ATTEMPTS_PROP.get());
  }

  public java.math.BigDecimal getAvailableSince() {
    // Returns the raw BigDecimal column; the AsDate and AsLong forms below ask the work-item
    // delegate and do not read this column in this class.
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
   * Unlike getId, which reads the Id column through the internal view, getID asks the keyable-bean
   * delegate for the key.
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

  public java.lang.Long getMaxContactRef() {
    // Both contact-ref bounds are nullable Long columns returned as stored; this class sets them
    // independently and checks no ordering between them.
    return (java.lang.Long)__getInternalInterface().getFieldValue(MAXCONTACTREF_PROP.get());
  }

  public java.lang.Long getMinContactRef() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(MINCONTACTREF_PROP.get());
  }

  public java.lang.String getNewAddressBookUID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NEWADDRESSBOOKUID_PROP.get());
  }

  public java.lang.Integer getNumRetries() {
    // Retries are not a column here: the count comes from the work-item delegate, and this class
    // does not derive it from the Attempts column.
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getNumRetries();
  }

  public java.lang.Integer getPriority() {
    // Returned as Integer, so a null Priority passes through without unboxing.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PRIORITY_PROP.get());
  }

  public entity.ProcessHistory getProcessHistory() {
    // The ProcessHistory entity comes from the delegate, while getProcessHistoryID reads the raw
    // ID column; only _Internal has a setter for the entity.
    return ((com.elnovio.pl.domain.workqueue.WorkItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workqueue.WorkItemPublicMethods"))
    .getProcessHistory();
  }

  public long getProcessHistoryID() {
    // Unboxed to long, so a null ProcessHistoryID throws NullPointerException.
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
    // isNew is asked of the keyable-bean delegate, not derived from any column here.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public boolean isTemporary() {
    // Although public on the bean, isTemporary and downcast use the internal-methods key; that key
    // also reaches AbstractKeyableBeanProxy.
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

  public void setAddressBookUID(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ADDRESSBOOKUID_PROP.get(),value);
  }

  public void setAttempts(int value) {
    __getInternalInterface().setFieldValue(ATTEMPTS_PROP.get(),value);
  }

  public void setAvailableSince(java.math.BigDecimal value) {
    // Writes the raw column, whereas setAvailableSinceAsLong passes its Long to the delegate.
    __getInternalInterface().setFieldValue(AVAILABLESINCE_PROP.get(),value);
  }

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

  public void setMaxContactRef(java.lang.Long value) {
    __getInternalInterface().setFieldValue(MAXCONTACTREF_PROP.get(),value);
  }

  public void setMinContactRef(java.lang.Long value) {
    __getInternalInterface().setFieldValue(MINCONTACTREF_PROP.get(),value);
  }

  public void setNewAddressBookUID(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NEWADDRESSBOOKUID_PROP.get(),value);
  }

  public void setProcessHistoryID(java.lang.Object value) {
    // Takes Object, not long, and passes it on with no type check in this class.
    __getInternalInterface().setFieldValue(PROCESSHISTORYID_PROP.get(),value);
  }

  /**
   * PublicID has no column reference here, so both reading and writing it go through the
   * keyable-bean delegate.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStatus(typekey.WorkItemStatusType value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.ContactAutoSyncWorkItemInternal {
    /**
     * Returning the outer loader keeps one DelegateLoader per bean, shared by both views; building
     * another here would give this view a separate loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ContactAutoSyncWorkItem.this.__getDelegateManager();
    }

    /**
     * setProcessHistory and the four methods after it exist only on this view, reach
     * WorkItemInternalMethods, and are not exposed on the outer bean.
     */
    @Override
    public void setProcessHistory(entity.ProcessHistory p0) {
      ((com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods"))
      .setProcessHistory(p0);
    }

    @Override
    public java.lang.String getProfilingDescription() {
      // Each of these queries asks the delegate on every call; nothing is cached on the view.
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
     * From here on every method forwards to the outer instance, so a subclass override of an outer
     * method also changes what this view does.
     */
    @Override
    public void addEvent(java.lang.String value) {
      ContactAutoSyncWorkItem.this.addEvent(value);
    }

    @Override
    public void checkIn(java.util.Date p0, java.util.Date p1) {
      ContactAutoSyncWorkItem.this.checkIn(p0, p1);
    }

    @Override
    public void checkOut(java.util.Date p0, int p1, long p2) {
      ContactAutoSyncWorkItem.this.checkOut(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean copy() {
      return ContactAutoSyncWorkItem.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ContactAutoSyncWorkItem.this.downcast(value);
    }

    @Override
    public void fail(java.util.Date p0, java.lang.String p1) {
      ContactAutoSyncWorkItem.this.fail(p0, p1);
    }

    @Override
    public java.lang.String getAddressBookUID() {
      // Forwarding keeps the outer getter's cast, so type and null behavior match the outer getter
      // exactly.
      return ContactAutoSyncWorkItem.this.getAddressBookUID();
    }

    @Override
    public int getAttempts() {
      return ContactAutoSyncWorkItem.this.getAttempts();
    }

    @Override
    public java.math.BigDecimal getAvailableSince() {
      return ContactAutoSyncWorkItem.this.getAvailableSince();
    }

    @Override
    public java.util.Date getAvailableSinceAsDate() {
      return ContactAutoSyncWorkItem.this.getAvailableSinceAsDate();
    }

    @Override
    public java.lang.Long getAvailableSinceAsLong() {
      return ContactAutoSyncWorkItem.this.getAvailableSinceAsLong();
    }

    @Override
    public java.lang.String getCheckedOutBy() {
      return ContactAutoSyncWorkItem.this.getCheckedOutBy();
    }

    @Override
    public java.util.Date getCreationTime() {
      return ContactAutoSyncWorkItem.this.getCreationTime();
    }

    @Override
    public java.lang.String getException() {
      return ContactAutoSyncWorkItem.this.getException();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ContactAutoSyncWorkItem.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ContactAutoSyncWorkItem.this.getId();
    }

    @Override
    public java.util.Date getLastUpdateTime() {
      return ContactAutoSyncWorkItem.this.getLastUpdateTime();
    }

    @Override
    public java.lang.Long getMaxContactRef() {
      return ContactAutoSyncWorkItem.this.getMaxContactRef();
    }

    @Override
    public java.lang.Long getMinContactRef() {
      return ContactAutoSyncWorkItem.this.getMinContactRef();
    }

    @Override
    public java.lang.String getNewAddressBookUID() {
      return ContactAutoSyncWorkItem.this.getNewAddressBookUID();
    }

    @Override
    public java.lang.Integer getNumRetries() {
      return ContactAutoSyncWorkItem.this.getNumRetries();
    }

    @Override
    public java.lang.Integer getPriority() {
      return ContactAutoSyncWorkItem.this.getPriority();
    }

    @Override
    public entity.ProcessHistory getProcessHistory() {
      return ContactAutoSyncWorkItem.this.getProcessHistory();
    }

    @Override
    public long getProcessHistoryID() {
      // The outer getter's unboxing still applies, so a null ProcessHistoryID throws here too.
      return ContactAutoSyncWorkItem.this.getProcessHistoryID();
    }

    @Override
    public java.lang.String getPublicID() {
      return ContactAutoSyncWorkItem.this.getPublicID();
    }

    @Override
    public typekey.WorkItemStatusType getStatus() {
      return ContactAutoSyncWorkItem.this.getStatus();
    }

    @Override
    public void initialize() {
      ContactAutoSyncWorkItem.this.initialize();
    }

    @Override
    public void initialize(java.util.Date value) {
      ContactAutoSyncWorkItem.this.initialize(value);
    }

    @Override
    public boolean isNew() {
      return ContactAutoSyncWorkItem.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ContactAutoSyncWorkItem.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ContactAutoSyncWorkItem.this.refresh();
    }

    @Override
    public void remove() {
      ContactAutoSyncWorkItem.this.remove();
    }

    @Override
    public void setAddressBookUID(java.lang.String value) {
      ContactAutoSyncWorkItem.this.setAddressBookUID(value);
    }

    @Override
    public void setAttempts(int value) {
      ContactAutoSyncWorkItem.this.setAttempts(value);
    }

    @Override
    public void setAvailableSince(java.math.BigDecimal value) {
      ContactAutoSyncWorkItem.this.setAvailableSince(value);
    }

    @Override
    public void setAvailableSinceAsLong(java.lang.Long value) {
      ContactAutoSyncWorkItem.this.setAvailableSinceAsLong(value);
    }

    @Override
    public void setCheckedOutBy(java.lang.String value) {
      ContactAutoSyncWorkItem.this.setCheckedOutBy(value);
    }

    @Override
    public void setCreationTime(java.util.Date value) {
      ContactAutoSyncWorkItem.this.setCreationTime(value);
    }

    @Override
    public void setException(java.lang.String value) {
      ContactAutoSyncWorkItem.this.setException(value);
    }

    @Override
    public void setLastUpdateTime(java.util.Date value) {
      ContactAutoSyncWorkItem.this.setLastUpdateTime(value);
    }

    @Override
    public void setMaxContactRef(java.lang.Long value) {
      ContactAutoSyncWorkItem.this.setMaxContactRef(value);
    }

    @Override
    public void setMinContactRef(java.lang.Long value) {
      ContactAutoSyncWorkItem.this.setMinContactRef(value);
    }

    @Override
    public void setNewAddressBookUID(java.lang.String value) {
      ContactAutoSyncWorkItem.this.setNewAddressBookUID(value);
    }

    @Override
    public void setProcessHistoryID(java.lang.Object value) {
      // Passes the Object on to the outer setter, which hands it on without a check.
      ContactAutoSyncWorkItem.this.setProcessHistoryID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ContactAutoSyncWorkItem.this.setPublicID(value);
    }

    @Override
    public void setStatus(typekey.WorkItemStatusType value) {
      // Writes through the outer setter, which uses the same internal view, so a status set
      // through either view is read back the same way.
      ContactAutoSyncWorkItem.this.setStatus(value);
    }

  }
}
