/*
 * Models one GroupAssignmentState record as a bean whose values are held by the persistence layer,
 * not in Java fields. Each property getter or setter passes a cached property descriptor to the
 * internal view, and that view reads or writes the stored value. Identity, versioning, retirement
 * and lifecycle calls are looked up by interface name in DELEGATE_MAP and forwarded to the
 * implementation that the DelegateLoader returns. Each instance creates its internal view and its
 * delegate loader on first use and then shares them. The static block registers an accessor
 * through which other classes reach both and create empty instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupAssignmentState entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("GroupAssignmentState")
public class GroupAssignmentState
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable {
  /**
   * Entity type handle that every _PROP cache below is built from. Those initialisers name it by
   * its simple name, so it must stay declared above them or the class will not compile.
   */
  public static final EntityTypeReference<GroupAssignmentState> TYPE = new EntityIntrinsicTypeReference<GroupAssignmentState>("entity.GroupAssignmentState");
  /**
   * Each _PROP field pairs TYPE with a property name and identifies the property by that string.
   * Accessors call get() on the cache at every use to obtain the descriptor they pass to
   * getFieldValue or setFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "GroupType");
  /**
   * Link caches describe references to other entities. getGroup and setGroup use this one to read
   * and write a Group object.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INCLUDESUBGROUPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IncludeSubGroups");
  /**
   * Array descriptor for Users. getUsers reads the whole collection as a GroupUserAssignmentState
   * array, while addToUsers and removeFromUsers change one element at a time.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> USERS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Users");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVITYLOAD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ActivityLoad");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Backs getId, which reads the Id field directly. getID instead asks the
   * KeyableBeanPublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTACTIVITYGRPID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastActivityGrpID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTACTIVITYUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastActivityUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTREVIEWGRPID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastReviewGrpID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTREVIEWUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastReviewUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REVIEWLOAD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReviewLoad");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Resolves delegated interface names to implementation instances. It stays null until
   * __getDelegateManager first runs and is then kept, since nothing shown resets it.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Internal view returned by __getInternalInterface. It is null until first use, and the getter
   * creates it on demand, so every accessor works from the first call.
   */
  private com.elnovio._generated.entity.GroupAssignmentStateInternal _internal;

  /**
   * Passes the current transaction in as the BundleProvider; the next constructor does the set-up.
   */
  public GroupAssignmentState() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the Void constructor, which does nothing, and then initialises this object as a new bean
   * in the provider's bundle with an empty list of extra arguments.
   */
  public GroupAssignmentState(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean out of any bundle, since initNewBeanInstance is not called. newEmptyInstance
   * in the static accessor builds instances this way.
   */
  protected GroupAssignmentState(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called once per instance by __getInternalInterface. It is
   * protected and not final, so a subclass can supply its own view.
   */
  protected com.elnovio._generated.entity.GroupAssignmentStateInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Declared final, so every subtype gets this set-up: the first call builds the loader from
   * __getDelegateMap, and later calls return that same loader, including calls forwarded from
   * _Internal.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Supplies the mapping for the loader. It is read once per instance, when __getDelegateManager
   * first builds the loader.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Returns the same _Internal on every call after the first; every field getter and setter goes
   * through it.
   */
  protected com.elnovio._generated.entity.GroupAssignmentStateInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * One map shared by all instances, assigned in the static block below after the _PROP fields
   * above have been initialised in textual order.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. Every
    // string passed to getImplementation in this class appears here as a key, and all nine keys
    // map to the same proxy class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Binds the name mapping to this entity class; the HashMap is not touched again after this
    // call.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(GroupAssignmentState.class,mapping);
    // Registers the accessor through which other classes reach this bean's delegate loader and
    // internal view, both protected here, and create bare instances.
    com.elnovio._generated.entity.GroupAssignmentStateInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<GroupAssignmentState,com.elnovio._generated.entity.GroupAssignmentStateInternal>() {
      @Override
      public Object getImplementation( GroupAssignmentState dlvBean, String delegatedType ) {
        // Looks up the implementation on the given bean's own loader, creating that loader if this
        // is the bean's first delegated call.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.GroupAssignmentStateInternal getInternalInterface( GroupAssignmentState dlvBean ) {
        // A null bean yields a null internal view instead of a NullPointerException from the
        // dereference below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public GroupAssignmentState newEmptyInstance() {
        // Uses the Void constructor, so the returned bean has not gone through initNewBeanInstance
        // and has no bundle set up by this code.
        return new GroupAssignmentState( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the shared static mapping, not any one bean instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Adds one element to the Users array through the internal view. The handling of a null or
   * duplicate element is left to addArrayElement.
   */
  public void addToUsers(entity.GroupUserAssignmentState value) {
    __getInternalInterface().addArrayElement(USERS_PROP.get(),value);
  }

  public entity.KeyableBean copy() {
    // Every delegated method has this shape: fetch the implementation registered under the named
    // interface, cast it to that interface and call the same method. The name string and the cast
    // type must name the same interface, or the cast throws ClassCastException at run time.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    // Uses the KeyableBeanInternalMethods key instead of the public one. In this entity both keys
    // resolve to the same proxy class.
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  public java.lang.Integer getActivityLoad() {
    // Field getters cast the stored Object to the declared boxed type, so a stored null comes back
    // as null. A value of another type would throw ClassCastException here.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ACTIVITYLOAD_PROP.get());
  }

  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    // Link getters return the referenced entity itself, cast from the stored value, not its key.
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public entity.Group getGroup() {
    return (entity.Group)__getInternalInterface().getFieldValue(GROUP_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    // Identity comes from the KeyableBeanPublicMethods delegate, unlike getId below, which reads
    // the Id field through its descriptor.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public gw.pl.persistence.core.Key getLastActivityGrpID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(LASTACTIVITYGRPID_PROP.get());
  }

  public gw.pl.persistence.core.Key getLastActivityUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(LASTACTIVITYUSERID_PROP.get());
  }

  public gw.pl.persistence.core.Key getLastReviewGrpID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(LASTREVIEWGRPID_PROP.get());
  }

  public gw.pl.persistence.core.Key getLastReviewUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(LASTREVIEWUSERID_PROP.get());
  }

  public java.lang.String getPublicID() {
    // The public ID has no _PROP descriptor in this class, so both reading and writing it go
    // through the delegate.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  public java.lang.Integer getReviewLoad() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(REVIEWLOAD_PROP.get());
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

  public entity.GroupUserAssignmentState[] getUsers() {
    // The array cast succeeds only if the stored value is an array whose element type is
    // GroupUserAssignmentState or a subtype of it.
    return (entity.GroupUserAssignmentState[])__getInternalInterface().getFieldValue(USERS_PROP.get());
  }

  public java.lang.Boolean isIncludeSubGroups() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(INCLUDESUBGROUPS_PROP.get());
  }

  public boolean isNew() {
    // isNew, isTemporary, refresh and remove reach the same proxy class, each through the
    // interface key named in its lookup.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public java.lang.Boolean isRetired() {
    // The RetireablePublicMethods delegate answers the retirement question; this method does not
    // read RetiredValue.
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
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

  public void removeFromUsers(entity.GroupUserAssignmentState value) {
    // Removes one element through removeArrayElement, which decides the outcome for an element
    // that is not in the array.
    __getInternalInterface().removeArrayElement(USERS_PROP.get(),value);
  }

  public void setActivityLoad(java.lang.Integer value) {
    // Setters pass the value and descriptor to setFieldValue without any checks of their own, so
    // any null or range rule is applied by the internal view, if at all.
    __getInternalInterface().setFieldValue(ACTIVITYLOAD_PROP.get(),value);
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

  public void setGroup(entity.Group value) {
    __getInternalInterface().setFieldValue(GROUP_PROP.get(),value);
  }

  public void setIncludeSubGroups(java.lang.Boolean value) {
    __getInternalInterface().setFieldValue(INCLUDESUBGROUPS_PROP.get(),value);
  }

  public void setLastActivityGrpID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(LASTACTIVITYGRPID_PROP.get(),value);
  }

  public void setLastActivityUserID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(LASTACTIVITYUSERID_PROP.get(),value);
  }

  public void setLastReviewGrpID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(LASTREVIEWGRPID_PROP.get(),value);
  }

  public void setLastReviewUserID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(LASTREVIEWUSERID_PROP.get(),value);
  }

  /**
   * Writes through the delegate, as getPublicID reads, not through a field descriptor.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setReviewLoad(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(REVIEWLOAD_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Forwards to the VersionablePublicMethods delegate; that key is in the mapping even though the
   * class declares Retireable.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.GroupAssignmentStateInternal {
    /**
     * Returns the outer bean's loader, so the bean and its internal view share one set of delegate
     * instances instead of building a second loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return GroupAssignmentState.this.__getDelegateManager();
    }

    @Override
    public void addToUsers(entity.GroupUserAssignmentState value) {
      // Calls the outer method, which in turn calls addArrayElement on this view. That method is
      // inherited from the base class, not overridden here, so the round trip does not recurse.
      GroupAssignmentState.this.addToUsers(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return GroupAssignmentState.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return GroupAssignmentState.this.downcast(value);
    }

    @Override
    public java.lang.Integer getActivityLoad() {
      // Field reads made through this view land on the outer getters, so both paths use the same
      // descriptor.
      return GroupAssignmentState.this.getActivityLoad();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return GroupAssignmentState.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return GroupAssignmentState.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return GroupAssignmentState.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return GroupAssignmentState.this.getCreateUserID();
    }

    @Override
    public entity.Group getGroup() {
      return GroupAssignmentState.this.getGroup();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return GroupAssignmentState.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return GroupAssignmentState.this.getId();
    }

    @Override
    public gw.pl.persistence.core.Key getLastActivityGrpID() {
      return GroupAssignmentState.this.getLastActivityGrpID();
    }

    @Override
    public gw.pl.persistence.core.Key getLastActivityUserID() {
      return GroupAssignmentState.this.getLastActivityUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getLastReviewGrpID() {
      return GroupAssignmentState.this.getLastReviewGrpID();
    }

    @Override
    public gw.pl.persistence.core.Key getLastReviewUserID() {
      return GroupAssignmentState.this.getLastReviewUserID();
    }

    @Override
    public java.lang.String getPublicID() {
      return GroupAssignmentState.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return GroupAssignmentState.this.getRetiredValue();
    }

    @Override
    public java.lang.Integer getReviewLoad() {
      return GroupAssignmentState.this.getReviewLoad();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return GroupAssignmentState.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return GroupAssignmentState.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return GroupAssignmentState.this.getUpdateUserID();
    }

    @Override
    public entity.GroupUserAssignmentState[] getUsers() {
      return GroupAssignmentState.this.getUsers();
    }

    @Override
    public java.lang.Boolean isIncludeSubGroups() {
      return GroupAssignmentState.this.isIncludeSubGroups();
    }

    @Override
    public boolean isNew() {
      // Identity and lifecycle calls go through the outer class first and from there to the shared
      // loader.
      return GroupAssignmentState.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return GroupAssignmentState.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return GroupAssignmentState.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return GroupAssignmentState.this.refresh();
    }

    @Override
    public void remove() {
      GroupAssignmentState.this.remove();
    }

    @Override
    public void removeFromUsers(entity.GroupUserAssignmentState value) {
      GroupAssignmentState.this.removeFromUsers(value);
    }

    @Override
    public void setActivityLoad(java.lang.Integer value) {
      GroupAssignmentState.this.setActivityLoad(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      GroupAssignmentState.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      GroupAssignmentState.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      GroupAssignmentState.this.setCreateUser(value);
    }

    @Override
    public void setGroup(entity.Group value) {
      GroupAssignmentState.this.setGroup(value);
    }

    @Override
    public void setIncludeSubGroups(java.lang.Boolean value) {
      GroupAssignmentState.this.setIncludeSubGroups(value);
    }

    @Override
    public void setLastActivityGrpID(gw.pl.persistence.core.Key value) {
      GroupAssignmentState.this.setLastActivityGrpID(value);
    }

    @Override
    public void setLastActivityUserID(gw.pl.persistence.core.Key value) {
      GroupAssignmentState.this.setLastActivityUserID(value);
    }

    @Override
    public void setLastReviewGrpID(gw.pl.persistence.core.Key value) {
      GroupAssignmentState.this.setLastReviewGrpID(value);
    }

    @Override
    public void setLastReviewUserID(gw.pl.persistence.core.Key value) {
      GroupAssignmentState.this.setLastReviewUserID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      GroupAssignmentState.this.setPublicID(value);
    }

    @Override
    public void setReviewLoad(java.lang.Integer value) {
      GroupAssignmentState.this.setReviewLoad(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      GroupAssignmentState.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      GroupAssignmentState.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Two-step forwarding again: the outer touch, then the VersionablePublicMethods delegate.
      GroupAssignmentState.this.touch();
    }

  }
}
