/*
 * Exposes one persisted log record as a typed bean with Argument, Description, Summary, LogDate,
 * SortOrder, Workflow and audit columns. Property accessors read and write through a lazily built
 * internal view, keyed by the static property references. Bean-level operations such as copy,
 * remove, refresh and touch are looked up by interface name in a delegate loader built from the
 * static DELEGATE_MAP, where every interface maps to WorkflowLogEntryImpl. The inner _Internal
 * class forwards each call back to the outer bean, so both paths reach the same values. Java class
 * initialization runs the static block before any instance exists, so the map is ready before an
 * instance asks for its delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowTextLog entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("WorkflowTextLog")
public class WorkflowTextLog
    extends com.elnovio.pl.persistence.code.BeanBase
    implements WorkflowLogEntry {
  /**
   * Names this entity's type by the string entity.WorkflowTextLog. Each property reference below
   * is built from TYPE plus a property name, so TYPE must be initialized first, which its place
   * ahead of them in textual order ensures.
   */
  public static final EntityTypeReference<WorkflowTextLog> TYPE = new EntityIntrinsicTypeReference<WorkflowTextLog>("entity.WorkflowTextLog");
  /**
   * Each column reference pairs TYPE with a property name string. The accessors call get() on it
   * at every read or write to obtain the property info, which is then the key passed to the
   * internal view's field methods.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUMMARY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Summary");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARGUMENT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Argument");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser, UpdateUser and Workflow use link references rather than column references, and
   * their getters cast the stored value to an entity (User or Workflow) instead of a plain value.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DISPLAYKEY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DisplayKey");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOGDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LogDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUBTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Subtype");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SORTORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SortOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> WORKFLOW_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Workflow");
  /**
   * Null until the first call to __getDelegateManager, then kept for this instance's life.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface; after that every field read and write
   * goes through this one object.
   */
  private com.elnovio._generated.entity.WorkflowTextLogInternal _internal;

  /**
   * Binds the new bean to whatever bundle provider the current transaction returns, by passing it
   * to the bundle-provider constructor.
   */
  public WorkflowTextLog() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Builds the bean without setup through the Void constructor, because a this(...) call must come
   * first. It then registers the bean as new in the given provider's bundle with an empty argument
   * list. A null provider throws NullPointerException at getBundle, before any registration
   * happens.
   */
  public WorkflowTextLog(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup at all. newEmptyInstance uses it to get a bare instance placed in no bundle, and
   * the bundle-provider constructor uses it to reach its init step.
   */
  protected WorkflowTextLog(java.lang.Void dummy) {
  }

  /**
   * Factory called only by __getInternalInterface; a subclass can override it to supply its own
   * internal view.
   */
  protected com.elnovio._generated.entity.WorkflowTextLogInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader on first use from this bean and the map returned by __getDelegateMap, then
   * returns that same loader on later calls. Because the method is final, a subclass changes
   * delegation only by overriding __getDelegateMap, and the change takes effect only before this
   * method is first called.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map; it is read once per instance, when the delegate loader is first
   * built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Builds the internal view on first use and caches it, so every accessor on one bean shares a
   * single _Internal instance.
   */
  protected com.elnovio._generated.entity.WorkflowTextLogInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps interface names to the class implementing them for this entity. All instances share it,
   * and it is assigned once in the static block.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are the interface names that the delegating methods pass to getImplementation, so the
    // strings used in copy, touch and the rest must match these keys exactly. All nine keys name
    // the same WorkflowLogEntryImpl class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    mapping.put("com.elnovio.pl.domain.workflow.WorkflowLogEntryPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowLogEntryImpl");
    // Assigned before the friend accessor is registered, so a validateImplementations call made
    // through that accessor finds the map already set.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(WorkflowTextLog.class,mapping);
    // Registers an accessor that lets code outside this class reach a bean's delegates and
    // internal view, make empty instances and validate the map, even though the methods it calls
    // are protected.
    com.elnovio._generated.entity.WorkflowTextLogInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<WorkflowTextLog,com.elnovio._generated.entity.WorkflowTextLogInternal>() {
      // Looks up the delegate for one interface name on the given bean. It has no null guard, so
      // the bean must be non-null.
      @Override
      public Object getImplementation( WorkflowTextLog dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      // Returns null for a null bean instead of throwing; otherwise it returns the bean's cached
      // internal view.
      @Override
      public com.elnovio._generated.entity.WorkflowTextLogInternal getInternalInterface( WorkflowTextLog dlvBean ) {
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      // Uses the Void constructor, so the returned bean skips initNewBeanInstance and is tied to
      // no bundle.
      @Override
      public WorkflowTextLog newEmptyInstance() {
        return new WorkflowTextLog( (Void) null );
      }

      // Passes the check to DELEGATE_MAP, which covers every instance because they all share that
      // map.
      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Fetches the object registered for KeyableBeanPublicMethods, casts it to that interface and
   * calls copy on it. The other delegating methods follow the same lookup, cast and call, and
   * differ only in the interface name and the method.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Looked up under the internal-methods interface rather than the public one; both names map to
   * WorkflowLogEntryImpl in DELEGATE_MAP.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Reads the Argument column through the internal view and casts the result, so a stored value of
   * another type would raise ClassCastException. The plain column getters below follow this
   * pattern.
   */
  public java.lang.Integer getArgument() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ARGUMENT_PROP.get());
  }

  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * Returns the linked User object. The CreateUserID getter reads its own column, so the two
   * values are fetched independently.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Description, DisplayKey and Summary are the only properties here read and written through the
   * ForCodegen variants of the field methods; the rest use getFieldValue and setFieldValue.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public java.lang.String getDisplayKey() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DISPLAYKEY_PROP.get());
  }

  /**
   * getID goes to the KeyableBeanPublicMethods delegate, whereas getId below reads the Id column
   * directly. Because the two names differ only in case, the capitalization decides which path
   * runs.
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
   * Comes from the WorkflowLogEntryPublicMethods delegate, not from a column; no field of this
   * class holds a localized message.
   */
  public java.lang.String getLocalizeMessage() {
    return ((com.elnovio.pl.domain.workflow.WorkflowLogEntryPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowLogEntryPublicMethods"))
    .getLocalizeMessage();
  }

  public java.util.Date getLogDate() {
    return (java.util.Date)__getInternalInterface().getFieldValue(LOGDATE_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Subtype is read as a typekey value. This class declares no setter for Subtype, nor for Id,
   * Workflow, CreateUserID or UpdateUserID.
   */
  public typekey.WorkflowLogEntry getSubtype() {
    return (typekey.WorkflowLogEntry)__getInternalInterface().getFieldValue(SUBTYPE_PROP.get());
  }

  public java.lang.String getSummary() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SUMMARY_PROP.get());
  }

  public java.util.Date getUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATETIME_PROP.get());
  }

  public entity.User getUpdateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(UPDATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getUpdateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(UPDATEUSERID_PROP.get());
  }

  /**
   * isNew comes from the public interface, while isTemporary below comes from the internal-methods
   * interface; both resolve to the same implementation class.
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
   * Writes the value through the internal view, keyed by the Argument property info. A null value
   * is passed on unchanged, and any rule applied to it rests with the internal view.
   */
  public void setArgument(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(ARGUMENT_PROP.get(),value);
  }

  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Uses setFieldValueForCodegen to match the getter, so reads and writes of Description take the
   * same path.
   */
  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public void setDisplayKey(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DISPLAYKEY_PROP.get(),value);
  }

  public void setLogDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(LOGDATE_PROP.get(),value);
  }

  /**
   * Unlike the column setters, PublicID is written by the KeyableBeanPublicMethods delegate, and
   * getPublicID reads it the same way; no PUBLICID property reference is declared here.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public java.lang.Integer getSortOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(SORTORDER_PROP.get());
  }

  /**
   * Casts the Workflow link property's value to entity.Workflow; this class only reads the link.
   */
  public entity.Workflow getWorkflow() {
    return (entity.Workflow)__getInternalInterface().getFieldValue(WORKFLOW_PROP.get());
  }

  public void setSortOrder(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(SORTORDER_PROP.get(),value);
  }

  public void setSummary(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SUMMARY_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Goes to the VersionablePublicMethods delegate, the only method here routed through that
   * interface.
   */
  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.WorkflowTextLogInternal {
    /**
     * Shares the outer bean's loader rather than building its own, so the delegate objects seen
     * through the internal view are the ones the outer bean uses.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return WorkflowTextLog.this.__getDelegateManager();
    }

    /**
     * Each override here calls the outer bean's method of the same name, so a call through the
     * internal view takes the same route, delegate or field, as the public call.
     */
    @Override
    public entity.KeyableBean copy() {
      return WorkflowTextLog.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return WorkflowTextLog.this.downcast(value);
    }

    @Override
    public java.lang.Integer getArgument() {
      return WorkflowTextLog.this.getArgument();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return WorkflowTextLog.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return WorkflowTextLog.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return WorkflowTextLog.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return WorkflowTextLog.this.getCreateUserID();
    }

    @Override
    public java.lang.String getDescription() {
      return WorkflowTextLog.this.getDescription();
    }

    @Override
    public java.lang.String getDisplayKey() {
      return WorkflowTextLog.this.getDisplayKey();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return WorkflowTextLog.this.getID();
    }

    /**
     * Forwards to the outer getId column read, while getID above forwards to the outer delegate
     * lookup, so the two stay distinct through this view too.
     */
    @Override
    public gw.pl.persistence.core.Key getId() {
      return WorkflowTextLog.this.getId();
    }

    @Override
    public java.lang.String getLocalizeMessage() {
      return WorkflowTextLog.this.getLocalizeMessage();
    }

    @Override
    public java.util.Date getLogDate() {
      return WorkflowTextLog.this.getLogDate();
    }

    @Override
    public java.lang.String getPublicID() {
      return WorkflowTextLog.this.getPublicID();
    }

    @Override
    public typekey.WorkflowLogEntry getSubtype() {
      return WorkflowTextLog.this.getSubtype();
    }

    @Override
    public java.lang.String getSummary() {
      return WorkflowTextLog.this.getSummary();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return WorkflowTextLog.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return WorkflowTextLog.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return WorkflowTextLog.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return WorkflowTextLog.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return WorkflowTextLog.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return WorkflowTextLog.this.refresh();
    }

    @Override
    public void remove() {
      WorkflowTextLog.this.remove();
    }

    /**
     * The outer setter calls setFieldValue on the cached _Internal, a method inherited from the
     * base class and not this one, so the forwarding does not loop.
     */
    @Override
    public void setArgument(java.lang.Integer value) {
      WorkflowTextLog.this.setArgument(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      WorkflowTextLog.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      WorkflowTextLog.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      WorkflowTextLog.this.setCreateUser(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      WorkflowTextLog.this.setDescription(value);
    }

    @Override
    public void setDisplayKey(java.lang.String value) {
      WorkflowTextLog.this.setDisplayKey(value);
    }

    @Override
    public void setLogDate(java.util.Date value) {
      WorkflowTextLog.this.setLogDate(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      WorkflowTextLog.this.setPublicID(value);
    }

    @Override
    public java.lang.Integer getSortOrder() {
      return WorkflowTextLog.this.getSortOrder();
    }

    @Override
    public entity.Workflow getWorkflow() {
      return WorkflowTextLog.this.getWorkflow();
    }

    @Override
    public void setSortOrder(java.lang.Integer value) {
      WorkflowTextLog.this.setSortOrder(value);
    }

    @Override
    public void setSummary(java.lang.String value) {
      WorkflowTextLog.this.setSummary(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      WorkflowTextLog.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      WorkflowTextLog.this.setUpdateUser(value);
    }

    /**
     * Like every forwarder above, touch adds no logic of its own, so behavior changes belong in
     * the outer class or the delegate.
     */
    @Override
    public void touch() {
      WorkflowTextLog.this.touch();
    }

  }
}
