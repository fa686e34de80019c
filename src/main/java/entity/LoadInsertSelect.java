/*
 * Models one LoadInsertSelect row, a TimedLoaderObject holding a query, an execution order, start
 * and end times, an affected row count, an FK enabling duration, links to a LoadOperation and a
 * LoadCommand, a bean version and create and update audit fields. Stored properties are read and
 * written by passing a *_PROP descriptor to a lazily created _Internal view. Identity, copy,
 * refresh, removal, getDuration and touch are found by interface name in a lazily created
 * DelegateLoader built from DELEGATE_MAP, whose nine keys all name LoadInsertSelectImpl. The
 * static initializer also registers a friend accessor for delegates, the internal view and empty
 * instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadInsertSelect entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadInsertSelect")
public class LoadInsertSelect
    extends com.elnovio.pl.persistence.code.BeanBase
    implements TimedLoaderObject, com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods {
  /**
   * Entity type looked up by the string entity.LoadInsertSelect; the sixteen descriptors below
   * pair it with a property name.
   */
  public static final EntityTypeReference<LoadInsertSelect> TYPE = new EntityIntrinsicTypeReference<LoadInsertSelect>("entity.LoadInsertSelect");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  /**
   * Link to a LoadCommand, written by setLoadCommand with an entity; LoadEncryptTable writes its
   * own LoadCommand link from a Key instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * Here AffectedRowCount is a Long column with a long setter, unlike the Integer and int pair on
   * LoadEncryptTable.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AFFECTEDROWCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  /**
   * BeanVersion has both a getter and a setter here, while touch, mapped through
   * VersionablePublicMethods, is left to the implementation.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are links read and written as User entities; CreateUserID and
   * UpdateUserID are separate columns that this class only reads, as Keys.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FKENABLINGDURATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FKEnablingDuration");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADOPERATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadOperation");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Query");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Created on the first __getDelegateManager call and shared with _Internal through the outer
   * instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on the first __getInternalInterface call; each stored-property accessor goes through
   * it.
   */
  private com.elnovio._generated.entity.LoadInsertSelectInternal _internal;

  /**
   * Uses the current transaction as the BundleProvider for the new bean.
   */
  public LoadInsertSelect() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public LoadInsertSelect(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The Void cast chooses the empty constructor over the BundleProvider one; initialization
    // happens only on the next line.
    this((java.lang.Void)null);
    // Attaches the instance to the provider's bundle with no extra arguments; getBundle on a null
    // provider throws NullPointerException.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean unattached and its lazy fields null; the friend accessor's newEmptyInstance is
   * its caller in this file.
   */
  protected LoadInsertSelect(java.lang.Void dummy) {
  }

  /**
   * Produces the inner _Internal tied to this bean; __getInternalInterface keeps the first one it
   * gets.
   */
  protected com.elnovio._generated.entity.LoadInsertSelectInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Lazily built from this bean and __getDelegateMap(); the final modifier keeps this caching
    // fixed, and a changed map takes effect only for a loader not yet built.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    // The one static map serves every instance.
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.LoadInsertSelectInternal __getInternalInterface() {
    // Lazy, so even an instance from the Void constructor gets an internal view on first access.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Final and static; the static block below assigns it exactly once when the class initializes.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Nine interface names map to the single class LoadInsertSelectImpl; VersionablePublicMethods
    // is the key LoadEncryptTable lacks, and it is the one touch looks up.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.staging.impl.LoadInsertSelectImpl");
    // Ties the mapping to LoadInsertSelect.class; validateImplementations in the accessor below
    // checks this map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadInsertSelect.class,mapping);
    // Gives code holding FRIEND_ACCESSOR four ways in: delegate lookup, the internal view, a bare
    // instance and map validation.
    com.elnovio._generated.entity.LoadInsertSelectInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadInsertSelect,com.elnovio._generated.entity.LoadInsertSelectInternal>() {
      @Override
      public Object getImplementation( LoadInsertSelect dlvBean, String delegatedType ) {
        // Uses the bean's own loader, building it on the first call.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadInsertSelectInternal getInternalInterface( LoadInsertSelect dlvBean ) {
        // Maps a null bean to a null view rather than throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadInsertSelect newEmptyInstance() {
        // Returns an instance that this code never passes to initNewBeanInstance.
        return new LoadInsertSelect( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods fetch the implementation by the interface name used as a map key, cast it to
   * that interface and call the same method; in this class the key string and the cast type always
   * name the same interface.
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
   * Returns Long and can pass a null field through, while setAffectedRowCount takes a primitive
   * long.
   */
  public java.lang.Long getAffectedRowCount() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(AFFECTEDROWCOUNT_PROP.get());
  }

  /**
   * BeanVersion is Integer in both directions, so unlike the counters it can be set to null.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Duration has no descriptor of its own; it comes from the implementation behind
   * LoadInsertSelectPublicMethods, not from a field in this class.
   */
  public java.lang.Integer getDuration() {
    return ((com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods"))
    .getDuration();
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * Integer getter paired with an int setter, so a null can be read but not written through
   * setExecutionOrder.
   */
  public java.lang.Integer getExecutionOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXECUTIONORDER_PROP.get());
  }

  public long getFKEnablingDuration() {
    // The Long is unboxed to long, so a null FKEnablingDuration makes this throw
    // NullPointerException.
    return (java.lang.Long)__getInternalInterface().getFieldValue(FKENABLINGDURATION_PROP.get());
  }

  /**
   * getID goes through the KeyableBeanPublicMethods implementation, whereas getId reads the Id
   * column directly.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.LoadOperation getLoadOperation() {
    return (entity.LoadOperation)__getInternalInterface().getFieldValue(LOADOPERATION_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Query, like the other String fields, uses the ForCodegen field methods rather than
   * getFieldValue.
   */
  public java.lang.String getQuery() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(QUERY_PROP.get());
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  /**
   * UpdateTime and CreateTime are plain Date columns written by their setters; nothing in this
   * class fills them in.
   */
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
   * isNew uses the public keyable methods key and isTemporary the internal one; both keys name
   * LoadInsertSelectImpl.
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
   * Boxes the long to Long before storing, so this setter cannot clear the field to null.
   */
  public void setAffectedRowCount(long value) {
    __getInternalInterface().setFieldValue(AFFECTEDROWCOUNT_PROP.get(),value);
  }

  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  /**
   * Stores the User entity under the CreateUser link; CreateUserID is read separately through
   * getCreateUserID.
   */
  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setExecutionOrder(int value) {
    __getInternalInterface().setFieldValue(EXECUTIONORDER_PROP.get(),value);
  }

  /**
   * Same boxing as setAffectedRowCount; whatever is written here is read back as a primitive by
   * getFKEnablingDuration.
   */
  public void setFKEnablingDuration(long value) {
    __getInternalInterface().setFieldValue(FKENABLINGDURATION_PROP.get(),value);
  }

  /**
   * Takes the LoadCommand entity, whereas LoadEncryptTable.setLoadCommandID takes a Key.
   */
  public void setLoadCommand(entity.LoadCommand value) {
    __getInternalInterface().setFieldValue(LOADCOMMAND_PROP.get(),value);
  }

  public void setLoadOperation(entity.LoadOperation value) {
    __getInternalInterface().setFieldValue(LOADOPERATION_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Stores the query text through setFieldValueForCodegen, the same path getQuery reads from.
   */
  public void setQuery(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(QUERY_PROP.get(),value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Versioning work is done by the VersionablePublicMethods implementation; this bean only
   * forwards the call.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.LoadInsertSelectInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // The internal view reuses the outer loader, so both resolve delegates from one
      // DelegateLoader.
      return LoadInsertSelect.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Each method here forwards to the outer bean, and this class extends
      // EditableBeanInternalBase rather than the KeyableBeanInternalBase used by LoadEncryptTable.
      return LoadInsertSelect.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadInsertSelect.this.downcast(value);
    }

    @Override
    public java.lang.Long getAffectedRowCount() {
      return LoadInsertSelect.this.getAffectedRowCount();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return LoadInsertSelect.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return LoadInsertSelect.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return LoadInsertSelect.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return LoadInsertSelect.this.getCreateUserID();
    }

    @Override
    public java.lang.Integer getDuration() {
      // Forwarded even though duration has no backing field, so it ends in the outer method's
      // delegate lookup.
      return LoadInsertSelect.this.getDuration();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadInsertSelect.this.getEndTime();
    }

    @Override
    public java.lang.Integer getExecutionOrder() {
      return LoadInsertSelect.this.getExecutionOrder();
    }

    @Override
    public long getFKEnablingDuration() {
      // Returns a primitive long, so the unboxing failure on a null value surfaces here as well.
      return LoadInsertSelect.this.getFKEnablingDuration();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadInsertSelect.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadInsertSelect.this.getId();
    }

    @Override
    public entity.LoadOperation getLoadOperation() {
      return LoadInsertSelect.this.getLoadOperation();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadInsertSelect.this.getPublicID();
    }

    @Override
    public java.lang.String getQuery() {
      return LoadInsertSelect.this.getQuery();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadInsertSelect.this.getStartTime();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return LoadInsertSelect.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return LoadInsertSelect.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return LoadInsertSelect.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return LoadInsertSelect.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadInsertSelect.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadInsertSelect.this.refresh();
    }

    @Override
    public void remove() {
      LoadInsertSelect.this.remove();
    }

    @Override
    public void setAffectedRowCount(long value) {
      // Trace: _Internal.setAffectedRowCount(5L) calls LoadInsertSelect.setAffectedRowCount(5L),
      // which fetches this same _Internal from __getInternalInterface() and runs its inherited
      // setFieldValue, not overridden here, so the forward ends after one round trip.
      LoadInsertSelect.this.setAffectedRowCount(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      LoadInsertSelect.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      LoadInsertSelect.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      LoadInsertSelect.this.setCreateUser(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadInsertSelect.this.setEndTime(value);
    }

    @Override
    public void setExecutionOrder(int value) {
      LoadInsertSelect.this.setExecutionOrder(value);
    }

    @Override
    public void setFKEnablingDuration(long value) {
      LoadInsertSelect.this.setFKEnablingDuration(value);
    }

    @Override
    public void setLoadCommand(entity.LoadCommand value) {
      LoadInsertSelect.this.setLoadCommand(value);
    }

    @Override
    public void setLoadOperation(entity.LoadOperation value) {
      LoadInsertSelect.this.setLoadOperation(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadInsertSelect.this.setPublicID(value);
    }

    @Override
    public void setQuery(java.lang.String value) {
      LoadInsertSelect.this.setQuery(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadInsertSelect.this.setStartTime(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      LoadInsertSelect.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      LoadInsertSelect.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // touch reaches the VersionablePublicMethods implementation through the outer bean, like
      // every other forward.
      LoadInsertSelect.this.touch();
    }

  }
}
