/*
 * Role is a persistent bean whose work is split two ways. Plain field values are read and written
 * through a lazily built internal view, _Internal, keyed by the static property references.
 * Behaviour such as copying, removal, user assignment and ID handling is looked up by interface
 * name in a DelegateLoader built from DELEGATE_MAP. The static initializer builds that map and
 * registers a friend accessor, through which outside code reaches a Role's delegates, its internal
 * view and a bare instance. The bean and _Internal resolve delegates through the same loader, so
 * both entry points reach the same implementation objects and field storage.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Role entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Role")
public class Role
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.security.RolePublicMethods {
  /**
   * Type handle for this entity. Every property reference below is built from it plus a property
   * name, and static fields initialize in textual order, so it is set before any of them.
   */
  public static final EntityTypeReference<Role> TYPE = new EntityIntrinsicTypeReference<Role>("entity.Role");
  /**
   * One reference per persisted property. Accessors call get() on it and pass the result to
   * getFieldValue or setFieldValue. Column references hold scalar values, link references
   * (CreateUser, UpdateUser) hold other beans, and the array reference holds Privileges.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CARRIERINTERNALROLE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CarrierInternalRole");
  /**
   * Description and Name have getters but no setters in this class, and both are read through
   * getFieldValueForCodegen rather than getFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  /**
   * Organization and RoleType have references here but no accessor in this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROLETYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RoleType");
  /**
   * BeanVersion, CreateTime, CreateUser, UpdateTime and UpdateUser have getters and setters here;
   * CreateUserID and UpdateUserID have getters only.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * The Id column is read directly by getId. getID, spelled differently, asks the
   * KeyableBeanPublicMethods delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Array property: getPrivileges casts the value read through it to RolePrivilege[].
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> PRIVILEGES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Privileges");
  /**
   * getRetiredValue reads this Long column directly, while isRetired does not read it here but
   * asks the RetireablePublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Resolves interface names to implementation objects for this instance. It stays null until
   * __getDelegateManager first runs, then is reused.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * View through which field values are read and written. It stays null until
   * __getInternalInterface first runs, then is reused.
   */
  private com.elnovio._generated.entity.RoleInternal _internal;

  /**
   * Uses the current transaction as the bundle provider and chains to the BundleProvider
   * constructor.
   */
  public Role() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * The order matters. The Void constructor first builds the bare object, then initNewBeanInstance
   * registers it as a new bean in the provider's bundle with an empty argument list. Without the
   * second step the result is like the bare instance that newEmptyInstance returns.
   */
  public Role(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does nothing, so both cached fields stay null until first use. newEmptyInstance in the friend
   * accessor calls it to get an instance with no bundle setup.
   */
  protected Role(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface, which caches the result; overriding it changes which
   * view every field accessor uses.
   */
  protected com.elnovio._generated.entity.RoleInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * On the first call the loader is built from this bean and __getDelegateMap, then cached. For
   * example, the first addRoleToUser creates it and later calls reuse it. The method is final, so
   * a subclass changes the mapping through __getDelegateMap instead.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the one map shared by all Role instances. Whatever this returns when the loader is
   * first built is what that instance keeps using.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Created on the first call and cached, so every field getter and setter on this bean goes
   * through the same _Internal object.
   */
  protected com.elnovio._generated.entity.RoleInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Shared by all instances and assigned once in the static block below; it maps each interface
   * name to the implementation class that serves it.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are interface names and values are implementation class names. Each key must match
    // exactly the string a delegating method passes to getImplementation; for example,
    // addRoleToUser looks up "com.elnovio.pl.domain.security.RolePublicMethods".
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Nine bean-level interfaces, covering bean internals, keys, retiring and versioning, all map
    // to AbstractEditableRetireableBeanProxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // The two role-specific interfaces map to RoleImpl. The public one serves user assignment and
    // the user listings; the internal one serves getAllPermissions and safeDelete on _Internal.
    mapping.put("com.elnovio.pl.domain.security.RolePublicMethods","com.elnovio.pl.domain.security.impl.RoleImpl");
    mapping.put("com.elnovio.pl.domain.security.impl.RoleInternalMethods","com.elnovio.pl.domain.security.impl.RoleImpl");
    // The map is fixed before the accessor below is registered, so validateImplementations there
    // always reads the finished map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Role.class,mapping);
    // Hands the friend accessor an object that lets code outside this class reach private Role
    // members.
    com.elnovio._generated.entity.RoleInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Role,com.elnovio._generated.entity.RoleInternal>() {
      @Override
      public Object getImplementation( Role dlvBean, String delegatedType ) {
        // The bean must not be null. The named interface is resolved through that bean's own
        // loader, which is built on demand.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.RoleInternal getInternalInterface( Role dlvBean ) {
        // A null bean gives a null view instead of an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public Role newEmptyInstance() {
        // Uses the Void constructor, so the returned bean is not registered in any bundle.
        return new Role( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the class names in the shared map and touches no instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Every delegating method takes the same path: get the loader, look up the implementation by
   * interface name, cast it to that interface and call the matching method. Here the name maps to
   * RoleImpl.
   */
  public void addRoleToUser(entity.User value) {
    ((com.elnovio.pl.domain.security.RolePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.security.RolePublicMethods"))
    .addRoleToUser(value);
  }

  /**
   * Served by AbstractEditableRetireableBeanProxy. The result is typed as KeyableBean, not Role.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Goes through the internal key methods rather than the public ones, though both names map to
   * the same proxy class.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The listing methods, here and in the next two methods, all go to RoleImpl.
   */
  public entity.UserRole[] getAllUserRoles() {
    return ((com.elnovio.pl.domain.security.RolePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.security.RolePublicMethods"))
    .getAllUserRoles();
  }

  /**
   * Returns a raw List, while getAllUsersArray returns User[]; both are served by the same
   * delegate.
   */
  public java.util.List getAllUsers() {
    return ((com.elnovio.pl.domain.security.RolePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.security.RolePublicMethods"))
    .getAllUsers();
  }

  public entity.User[] getAllUsersArray() {
    return ((com.elnovio.pl.domain.security.RolePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.security.RolePublicMethods"))
    .getAllUsersArray();
  }

  /**
   * Field getters read through the internal view and cast to the declared type; a stored value of
   * another type would fail with ClassCastException.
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
   * String getters here use getFieldValueForCodegen, unlike the other getters.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  /**
   * Delegated lookup, unlike getId below, which reads the Id column directly.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  /**
   * Comes back as an array, as typed by the array property.
   */
  public entity.RolePrivilege[] getPrivileges() {
    return (entity.RolePrivilege[])__getInternalInterface().getFieldValue(PRIVILEGES_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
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
   * The stored Boolean is unboxed into the primitive return, so the column must hold a non-null
   * value for this call to succeed.
   */
  public boolean isCarrierInternalRole() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(CARRIERINTERNALROLE_PROP.get());
  }

  /**
   * isNew uses the public key interface and isTemporary the internal one; both names map to the
   * same proxy class.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Returns a boxed Boolean, unlike isNew and isTemporary.
   */
  public java.lang.Boolean isRetired() {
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

  /**
   * Removal goes to the key delegate, not to RoleImpl.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  public void removeRoleFromUser(entity.User value) {
    ((com.elnovio.pl.domain.security.RolePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.security.RolePublicMethods"))
    .removeRoleFromUser(value);
  }

  /**
   * Setters write through the internal view with setFieldValue, mirroring the getters' reads.
   */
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
   * PublicID has no property reference in this class, so both its getter and its setter go to the
   * KeyableBeanPublicMethods delegate.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Only this method uses the VersionablePublicMethods name.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.RoleInternal {
    /**
     * Returns the outer bean's loader, so this view and the bean share one set of implementation
     * objects instead of building a second one.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Role.this.__getDelegateManager();
    }

    /**
     * Most methods here just call the same method on the outer Role. A change to Role's version
     * therefore also applies here.
     */
    @Override
    public void addRoleToUser(entity.User value) {
      Role.this.addRoleToUser(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return Role.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Role.this.downcast(value);
    }

    @Override
    public entity.UserRole[] getAllUserRoles() {
      return Role.this.getAllUserRoles();
    }

    @Override
    public java.util.List getAllUsers() {
      return Role.this.getAllUsers();
    }

    @Override
    public entity.User[] getAllUsersArray() {
      return Role.this.getAllUsersArray();
    }

    /**
     * Forwarded getters come back to this same view: Role.getBeanVersion calls getFieldValue on
     * the cached _Internal.
     */
    @Override
    public java.lang.Integer getBeanVersion() {
      return Role.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Role.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Role.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Role.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return Role.this.getID();
    }

    /**
     * Both ID spellings are forwarded: getID takes the delegate path and getId the column read.
     */
    @Override
    public gw.pl.persistence.core.Key getId() {
      return Role.this.getId();
    }

    @Override
    public java.lang.String getName() {
      return Role.this.getName();
    }

    @Override
    public entity.RolePrivilege[] getPrivileges() {
      return Role.this.getPrivileges();
    }

    @Override
    public java.lang.String getPublicID() {
      return Role.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Role.this.getRetiredValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Role.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Role.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Role.this.getUpdateUserID();
    }

    /**
     * Forwards to the outer method, so the same non-null column rule applies.
     */
    @Override
    public boolean isCarrierInternalRole() {
      return Role.this.isCarrierInternalRole();
    }

    @Override
    public boolean isNew() {
      return Role.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Role.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return Role.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return Role.this.refresh();
    }

    @Override
    public void remove() {
      Role.this.remove();
    }

    @Override
    public void removeRoleFromUser(entity.User value) {
      Role.this.removeRoleFromUser(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Role.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Role.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Role.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Role.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Role.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Role.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      Role.this.touch();
    }

    /**
     * Exists only on the internal view. It is resolved by the RoleInternalMethods name through the
     * shared loader, which DELEGATE_MAP sends to RoleImpl.
     */
    @Override
    public java.util.Set<typekey.SystemPermissionType> getAllPermissions() {
      return ((com.elnovio.pl.domain.security.impl.RoleInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.security.impl.RoleInternalMethods"))
      .getAllPermissions();
    }

    /**
     * Also internal-only and served by RoleImpl; Role has no public counterpart.
     */
    @Override
    public void safeDelete() {
      ((com.elnovio.pl.domain.security.impl.RoleInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.security.impl.RoleInternalMethods"))
      .safeDelete();
    }

  }
}
