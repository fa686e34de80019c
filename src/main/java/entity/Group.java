/*
 * Defines a persisted, retireable and validatable group entity with a name, type, load factor and
 * visibility flag, links to organization, parent, security zone and supervisor, and arrays of
 * users, parent rows and assignable queues. Column and array accessors read and write the bean's
 * row through a lazily built internal view, keyed by static property references. Membership,
 * hierarchy, activity, queue and validation calls are looked up by interface name in a delegate
 * loader built from DELEGATE_MAP. That map sends group and validation interfaces to one class and
 * the bean, keyable, retireable and versionable interfaces to a proxy base class. A static block
 * registers a friend accessor giving outside code the loader, the internal view and a bare
 * constructor. The internal view adds a few operations found only on it.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Group entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Group")
public class Group
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, Validatable, com.elnovio.pl.domain.community.GroupPublicMethods {
  /**
   * Type reference built first, since every property reference below is constructed against it.
   */
  public static final EntityTypeReference<Group> TYPE = new EntityIntrinsicTypeReference<Group>("entity.Group");
  /**
   * GroupType and ValidationLevel use typekey references, so their getters return typekey values
   * rather than strings.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GroupType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADFACTOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadFactor");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Organization");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PARENT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Parent");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> SECURITYZONE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "SecurityZone");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> SUPERVISOR_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Supervisor");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORLDVISIBLE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorldVisible");
  /**
   * Array references: Users, GroupparentArray and AssignableQueues are read as whole arrays
   * through getFieldValue, and only Users has add and remove methods here.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> USERS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Users");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> GROUPPARENTARRAY_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "GroupparentArray");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> ASSIGNABLEQUEUES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "AssignableQueues");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Each linked entity has a second, column-typed reference ending in ID, so the stored reference
   * can be read either as the entity or as a raw Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATIONID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OrganizationID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARENTID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParentID");
  /**
   * Raw retired marker read by getRetiredValue; isRetired does not read it here but asks the
   * retireable delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SECURITYZONEID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SecurityZoneID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUPERVISORID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SupervisorID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Validation level column, written through setValidationLevel and read back unchanged; the
   * validation result itself comes from the validation delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> VALIDATIONLEVEL_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ValidationLevel");
  /**
   * Built once on first delegated call and then reused for every delegated call on this bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on first column access and cached, so every field read and write goes through one
   * object.
   */
  private com.elnovio._generated.entity.GroupInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so the group joins whatever bundle that
   * transaction supplies.
   */
  public Group() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the Void constructor so no other constructor logic runs, then registers the new
   * instance with the provider's bundle through BeanProxy, with an empty argument list.
   */
  public Group(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup; it is shared by the public constructors and by newEmptyInstance.
   */
  protected Group(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.GroupInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so subclasses cannot change the caching; only the map returned by __getDelegateMap can
   * vary, and it is read once, on the first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * The loader keeps the map it was built with, so an override only takes effect if it is in place
   * before the first delegated call.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazy creation: a group that is never read or written through accessors never allocates its
   * internal view.
   */
  protected com.elnovio._generated.entity.GroupInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Interface name to implementation class name, built in the static block below and shared by
   * every Group instance.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: gw.api.assignment.Assignee.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Generic bean interfaces (bean, bundle provider, comparable, keyable, retireable,
    // versionable) all go to the editable retireable proxy, nine keys in all.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Group behaviour and validation (four keys: public and internal group methods, public and
    // internal validation methods) go to the group implementation class, so domain rules live
    // there and not in this entity.
    mapping.put("com.elnovio.pl.domain.community.GroupPublicMethods","com.elnovio.pl.domain.community.impl.GroupImpl");
    mapping.put("com.elnovio.pl.domain.community.impl.GroupInternalMethods","com.elnovio.pl.domain.community.impl.GroupImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.validation.ValidatablePublicMethods","com.elnovio.pl.domain.community.impl.GroupImpl");
    mapping.put("com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods","com.elnovio.pl.domain.community.impl.GroupImpl");
    // Assigned before the friend accessor is registered, because that accessor's
    // validateImplementations reads DELEGATE_MAP.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Group.class,mapping);
    // Registers callbacks that expose the protected delegate lookup and internal view to code
    // outside the class, plus a factory and a map check.
    com.elnovio._generated.entity.GroupInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Group,com.elnovio._generated.entity.GroupInternal>() {
      @Override
      public Object getImplementation( Group dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.GroupInternal getInternalInterface( Group dlvBean ) {
        // Returns null for a null group instead of throwing, so optional references can be passed
        // straight through.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      // The bare instance skips BeanProxy.initNewBeanInstance, so it is in no bundle until its
      // caller sets it up.
      @Override
      public Group newEmptyInstance() {
        return new Group( (Void) null );
      }

      // Runs the map's own check of the implementation classes it names.
      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Adds one element to the Users array on the row; getUsers afterwards returns the array
   * including it, while membership queries such as containsUser are answered by the group
   * delegate.
   */
  public void addToUsers(entity.GroupUser value) {
    __getInternalInterface().addArrayElement(USERS_PROP.get(),value);
  }

  /**
   * Looks up the delegate by the Assignee interface name and lets both checked assignment
   * exceptions propagate to the caller unchanged.
   */
  public void assignToThis(entity.Assignable value) throws com.elnovio.pl.system.exception.NoAssignmentFoundException,com.elnovio.pl.system.exception.IllegalAssignmentException {
    ((gw.api.assignment.Assignee)__getDelegateManager()
    .getImplementation("gw.api.assignment.Assignee"))
    .assignToThis(value);
  }

  /**
   * Membership questions are answered by the GroupPublicMethods delegate rather than by scanning
   * getUsers here.
   */
  public boolean containsUser(entity.User value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .containsUser(value);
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

  /**
   * Returns the stored array cast to AssignableQueue[]; getQueue below finds one queue by a String
   * through the delegate instead.
   */
  public entity.AssignableQueue[] getAssignableQueues() {
    return (entity.AssignableQueue[])__getInternalInterface().getFieldValue(ASSIGNABLEQUEUES_PROP.get());
  }

  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public entity.Groupparent[] getGroupparentArray() {
    return (entity.Groupparent[])__getInternalInterface().getFieldValue(GROUPPARENTARRAY_PROP.get());
  }

  /**
   * Child groups are not a property of this row; the delegate computes them, whereas getParent
   * reads the stored link.
   */
  public entity.Group[] getChildGroups() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getChildGroups();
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
   * The cast expects a GroupType typekey from the typekey property reference.
   */
  public typekey.GroupType getGroupType() {
    return (typekey.GroupType)__getInternalInterface().getFieldValue(GROUPTYPE_PROP.get());
  }

  public entity.GroupUser getGroupUser(entity.User value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getGroupUser(value);
  }

  /**
   * getID asks the keyable delegate, while getId below reads the ID column straight from the row;
   * they are separate paths.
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
   * Reads the column directly, but setLoadFactor writes through the group delegate, so reads and
   * writes take different routes.
   */
  public java.lang.Integer getLoadFactor() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(LOADFACTOR_PROP.get());
  }

  /**
   * Returns a boxed Boolean from the column; a caller unboxing it into a boolean would throw if
   * the stored value were null.
   */
  public java.lang.Boolean isWorldVisible() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(WORLDVISIBLE_PROP.get());
  }

  /**
   * getMembers and its NoSystemUsers variants come from the delegate, while getUsers reads the raw
   * Users array from the row.
   */
  public entity.GroupUser[] getMembers() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getMembers();
  }

  public entity.GroupUser[] getMembersNoSystemUsers() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getMembersNoSystemUsers();
  }

  public java.util.List getMembersNoSystemUsersAsList() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getMembersNoSystemUsersAsList();
  }

  public entity.GroupUser[] getMembersNoSystemUsersSortedByName() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getMembersNoSystemUsersSortedByName();
  }

  /**
   * Name goes through the ForCodegen getter and setter, the only column here that does; keep the
   * pair matched.
   */
  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  public entity.Activity[] getOpenActivities() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getOpenActivities();
  }

  public int getOpenActivityCount() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getOpenActivityCount();
  }

  public entity.Organization getOrganization() {
    return (entity.Organization)__getInternalInterface().getFieldValue(ORGANIZATION_PROP.get());
  }

  public gw.pl.persistence.core.Key getOrganizationID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ORGANIZATIONID_PROP.get());
  }

  /**
   * Reads the parent link as a Group; getParentID reads the same reference as a Key, and
   * getRootGroup walks upward in the delegate.
   */
  public entity.Group getParent() {
    return (entity.Group)__getInternalInterface().getFieldValue(PARENT_PROP.get());
  }

  public gw.pl.persistence.core.Key getParentID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(PARENTID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public entity.AssignableQueue getQueue(java.lang.String value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getQueue(value);
  }

  /**
   * Boxed Long straight from the column, with no interpretation here.
   */
  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  /**
   * Root lookup is done by the delegate; getRootGroupId returns the same root as a Key through
   * another delegate call.
   */
  public entity.Group getRootGroup() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getRootGroup();
  }

  public gw.pl.persistence.core.Key getRootGroupId() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getRootGroupId();
  }

  public entity.SecurityZone getSecurityZone() {
    return (entity.SecurityZone)__getInternalInterface().getFieldValue(SECURITYZONE_PROP.get());
  }

  public gw.pl.persistence.core.Key getSecurityZoneID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(SECURITYZONEID_PROP.get());
  }

  public entity.User getSupervisor() {
    return (entity.User)__getInternalInterface().getFieldValue(SUPERVISOR_PROP.get());
  }

  public gw.pl.persistence.core.Key getSupervisorID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(SUPERVISORID_PROP.get());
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

  public entity.GroupUser[] getUsers() {
    return (entity.GroupUser[])__getInternalInterface().getFieldValue(USERS_PROP.get());
  }

  public entity.GroupUser[] getUsersNoSystemUsers() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .getUsersNoSystemUsers();
  }

  public typekey.ValidationLevel getValidationLevel() {
    return (typekey.ValidationLevel)__getInternalInterface().getFieldValue(VALIDATIONLEVEL_PROP.get());
  }

  /**
   * The result is held by the validation delegate; the internal view's setValidationResult stores
   * it there.
   */
  public gw.api.validation.ValidationResult getValidationResult() {
    return ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .getValidationResult();
  }

  public boolean isAncestor(entity.Group value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .isAncestor(value);
  }

  public boolean isMember(gw.pl.persistence.core.Key value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .isMember(value);
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Answered by the retireable delegate, which is the proxy class in the map, not by reading
   * RetiredValue here.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  public boolean isSafeToDelete() {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .isSafeToDelete();
  }

  public boolean isSupervisor(gw.pl.persistence.core.Key value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .isSupervisor(value);
  }

  public boolean isSupervisorInChain(gw.pl.persistence.core.Key value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .isSupervisorInChain(value);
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

  /**
   * The reject methods pass their parameters in the same order to the validation delegate; the
   * p-numbered names carry no meaning of their own on this side.
   */
  public void reject(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .reject(p0, p1, p2, p3);
  }

  public void rejectField(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectField(p0, p1, p2, p3, p4);
  }

  public void rejectFieldWithFlowStep(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4, java.lang.String p5) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectFieldWithFlowStep(p0, p1, p2, p3, p4, p5);
  }

  public void rejectSubField(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectSubField(p0, p1, p2, p3, p4, p5);
  }

  public void rejectSubFieldWithFlowStep(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5, java.lang.String p6) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectSubFieldWithFlowStep(p0, p1, p2, p3, p4, p5, p6);
  }

  public void rejectWithFlowStep(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, java.lang.String p4) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectWithFlowStep(p0, p1, p2, p3, p4);
  }

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Removes an element from the Users array directly on the row; removeUser below goes through the
   * delegate and reports a boolean.
   */
  public void removeFromUsers(entity.GroupUser value) {
    __getInternalInterface().removeArrayElement(USERS_PROP.get(),value);
  }

  /**
   * Takes a User rather than a GroupUser and returns the delegate's boolean result.
   */
  public boolean removeUser(entity.User value) {
    return ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .removeUser(value);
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

  public void setGroupType(typekey.GroupType value) {
    __getInternalInterface().setFieldValue(GROUPTYPE_PROP.get(),value);
  }

  /**
   * Unlike the other column setters, this one does not write the row itself; it hands the value to
   * the group delegate, so whatever that implementation does with load factors applies.
   */
  public void setLoadFactor(java.lang.Integer value) {
    ((com.elnovio.pl.domain.community.GroupPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupPublicMethods"))
    .setLoadFactor(value);
  }

  public void setName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  public void setOrganization(entity.Organization value) {
    __getInternalInterface().setFieldValue(ORGANIZATION_PROP.get(),value);
  }

  /**
   * Accepts any Object for the Parent link and passes it to the internal view unchecked, while
   * getParent casts the stored value back to Group.
   */
  public void setParent(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PARENT_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setSecurityZone(entity.SecurityZone value) {
    __getInternalInterface().setFieldValue(SECURITYZONE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  public void setValidationLevel(typekey.ValidationLevel value) {
    __getInternalInterface().setFieldValue(VALIDATIONLEVEL_PROP.get(),value);
  }

  /**
   * Goes to the versionable delegate; BeanVersion has its own direct getter and setter.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.GroupInternal {
    /**
     * Returns the outer group's loader so the view and the entity share one delegate cache.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Group.this.__getDelegateManager();
    }

    /**
     * Validation runs only through the internal view, via the internal validation interface, and
     * returns the delegate's result.
     */
    @Override
    public gw.api.validation.ValidationResult validate() {
      return ((com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods"))
      .validate();
    }

    /**
     * Stores a result in the validation delegate, which getValidationResult on the entity then
     * reads.
     */
    @Override
    public void setValidationResult(gw.api.validation.ValidationResult p0) {
      ((com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods"))
      .setValidationResult(p0);
    }

    @Override
    public void addToUsers(entity.GroupUser value) {
      Group.this.addToUsers(value);
    }

    /**
     * Forwards to the outer method, keeping its checked exceptions in the signature.
     */
    @Override
    public void assignToThis(entity.Assignable value) throws com.elnovio.pl.system.exception.NoAssignmentFoundException,com.elnovio.pl.system.exception.IllegalAssignmentException {
      Group.this.assignToThis(value);
    }

    @Override
    public boolean containsUser(entity.User value) {
      return Group.this.containsUser(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return Group.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Group.this.downcast(value);
    }

    @Override
    public entity.AssignableQueue[] getAssignableQueues() {
      return Group.this.getAssignableQueues();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return Group.this.getBeanVersion();
    }

    @Override
    public entity.Group[] getChildGroups() {
      return Group.this.getChildGroups();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Group.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Group.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Group.this.getCreateUserID();
    }

    @Override
    public typekey.GroupType getGroupType() {
      return Group.this.getGroupType();
    }

    @Override
    public entity.GroupUser getGroupUser(entity.User value) {
      return Group.this.getGroupUser(value);
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return Group.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return Group.this.getId();
    }

    @Override
    public java.lang.Integer getLoadFactor() {
      return Group.this.getLoadFactor();
    }

    @Override
    public entity.GroupUser[] getMembers() {
      return Group.this.getMembers();
    }

    @Override
    public entity.GroupUser[] getMembersNoSystemUsers() {
      return Group.this.getMembersNoSystemUsers();
    }

    @Override
    public java.util.List getMembersNoSystemUsersAsList() {
      return Group.this.getMembersNoSystemUsersAsList();
    }

    @Override
    public entity.GroupUser[] getMembersNoSystemUsersSortedByName() {
      return Group.this.getMembersNoSystemUsersSortedByName();
    }

    @Override
    public java.lang.String getName() {
      return Group.this.getName();
    }

    @Override
    public entity.Activity[] getOpenActivities() {
      return Group.this.getOpenActivities();
    }

    @Override
    public int getOpenActivityCount() {
      return Group.this.getOpenActivityCount();
    }

    @Override
    public entity.Organization getOrganization() {
      return Group.this.getOrganization();
    }

    @Override
    public gw.pl.persistence.core.Key getOrganizationID() {
      return Group.this.getOrganizationID();
    }

    @Override
    public entity.Group getParent() {
      return Group.this.getParent();
    }

    @Override
    public gw.pl.persistence.core.Key getParentID() {
      return Group.this.getParentID();
    }

    @Override
    public java.lang.String getPublicID() {
      return Group.this.getPublicID();
    }

    @Override
    public entity.AssignableQueue getQueue(java.lang.String value) {
      return Group.this.getQueue(value);
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Group.this.getRetiredValue();
    }

    @Override
    public entity.Group getRootGroup() {
      return Group.this.getRootGroup();
    }

    @Override
    public gw.pl.persistence.core.Key getRootGroupId() {
      return Group.this.getRootGroupId();
    }

    @Override
    public entity.SecurityZone getSecurityZone() {
      return Group.this.getSecurityZone();
    }

    @Override
    public gw.pl.persistence.core.Key getSecurityZoneID() {
      return Group.this.getSecurityZoneID();
    }

    @Override
    public entity.User getSupervisor() {
      return Group.this.getSupervisor();
    }

    @Override
    public gw.pl.persistence.core.Key getSupervisorID() {
      return Group.this.getSupervisorID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Group.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Group.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Group.this.getUpdateUserID();
    }

    @Override
    public entity.GroupUser[] getUsers() {
      return Group.this.getUsers();
    }

    @Override
    public entity.GroupUser[] getUsersNoSystemUsers() {
      return Group.this.getUsersNoSystemUsers();
    }

    @Override
    public typekey.ValidationLevel getValidationLevel() {
      return Group.this.getValidationLevel();
    }

    @Override
    public gw.api.validation.ValidationResult getValidationResult() {
      return Group.this.getValidationResult();
    }

    @Override
    public boolean isAncestor(entity.Group value) {
      return Group.this.isAncestor(value);
    }

    @Override
    public boolean isMember(gw.pl.persistence.core.Key value) {
      return Group.this.isMember(value);
    }

    @Override
    public boolean isNew() {
      return Group.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Group.this.isRetired();
    }

    @Override
    public boolean isSafeToDelete() {
      return Group.this.isSafeToDelete();
    }

    @Override
    public boolean isSupervisor(gw.pl.persistence.core.Key value) {
      return Group.this.isSupervisor(value);
    }

    @Override
    public boolean isSupervisorInChain(gw.pl.persistence.core.Key value) {
      return Group.this.isSupervisorInChain(value);
    }

    @Override
    public boolean isTemporary() {
      return Group.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return Group.this.refresh();
    }

    @Override
    public void reject(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3) {
      Group.this.reject(p0, p1, p2, p3);
    }

    @Override
    public void rejectField(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4) {
      Group.this.rejectField(p0, p1, p2, p3, p4);
    }

    @Override
    public void rejectFieldWithFlowStep(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4, java.lang.String p5) {
      Group.this.rejectFieldWithFlowStep(p0, p1, p2, p3, p4, p5);
    }

    @Override
    public void rejectSubField(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5) {
      Group.this.rejectSubField(p0, p1, p2, p3, p4, p5);
    }

    @Override
    public void rejectSubFieldWithFlowStep(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5, java.lang.String p6) {
      Group.this.rejectSubFieldWithFlowStep(p0, p1, p2, p3, p4, p5, p6);
    }

    @Override
    public void rejectWithFlowStep(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, java.lang.String p4) {
      Group.this.rejectWithFlowStep(p0, p1, p2, p3, p4);
    }

    @Override
    public void remove() {
      Group.this.remove();
    }

    @Override
    public void removeFromUsers(entity.GroupUser value) {
      Group.this.removeFromUsers(value);
    }

    @Override
    public boolean removeUser(entity.User value) {
      return Group.this.removeUser(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Group.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Group.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Group.this.setCreateUser(value);
    }

    @Override
    public void setGroupType(typekey.GroupType value) {
      Group.this.setGroupType(value);
    }

    /**
     * Forwards to the outer setter, which itself goes to the group delegate, so both routes reach
     * the same implementation.
     */
    @Override
    public void setLoadFactor(java.lang.Integer value) {
      Group.this.setLoadFactor(value);
    }

    @Override
    public void setName(java.lang.String value) {
      Group.this.setName(value);
    }

    @Override
    public void setOrganization(entity.Organization value) {
      Group.this.setOrganization(value);
    }

    /**
     * Same Object-typed parameter as the outer setter; no check is added on this path.
     */
    @Override
    public void setParent(java.lang.Object value) {
      Group.this.setParent(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Group.this.setPublicID(value);
    }

    @Override
    public void setSecurityZone(entity.SecurityZone value) {
      Group.this.setSecurityZone(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Group.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Group.this.setUpdateUser(value);
    }

    @Override
    public void setValidationLevel(typekey.ValidationLevel value) {
      Group.this.setValidationLevel(value);
    }

    @Override
    public void touch() {
      Group.this.touch();
    }

    /**
     * This method and the four after it exist only on the internal view and go to
     * GroupInternalMethods, which the map sends to the group implementation class.
     */
    @Override
    public void checkForReferencesBeforeRemove() {
      ((com.elnovio.pl.domain.community.impl.GroupInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupInternalMethods"))
      .checkForReferencesBeforeRemove();
    }

    /**
     * The caller supplies the ValidationResult to be filled, rather than getting one back.
     */
    @Override
    public void checkUsersInSameOrganization(gw.api.validation.ValidationResult value) {
      ((com.elnovio.pl.domain.community.impl.GroupInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupInternalMethods"))
      .checkUsersInSameOrganization(value);
    }

    /**
     * Sorted variant of child groups, reachable only through the internal view; the public
     * getChildGroups has no sort guarantee stated here.
     */
    @Override
    public entity.Group[] getChildGroupsSortedByName() {
      return ((com.elnovio.pl.domain.community.impl.GroupInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupInternalMethods"))
      .getChildGroupsSortedByName();
    }

    /**
     * Returns queue counts from the internal group delegate.
     */
    @Override
    public com.elnovio.pl.domain.assignment.AssignableQueueCounts getQueueCounts() {
      return ((com.elnovio.pl.domain.community.impl.GroupInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupInternalMethods"))
      .getQueueCounts();
    }

    /**
     * Root test done by the delegate, alongside the public getRootGroup and getRootGroupId.
     */
    @Override
    public boolean isThisRootGroup() {
      return ((com.elnovio.pl.domain.community.impl.GroupInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupInternalMethods"))
      .isThisRootGroup();
    }

  }
}
