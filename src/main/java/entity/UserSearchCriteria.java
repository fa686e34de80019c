/*
 * Implements a stored set of user search filters as a concrete bean. Stored fields such as user
 * name, group name and type, role, organization and flags are read and written through a lazily
 * created internal interface, while the searches run in a delegate reached by interface name. The
 * perform* methods and the role lookups forward to UserSearchCriteriaPublicMethods. The inner
 * _Internal view adds criteria-building and validate calls that go to
 * UserSearchCriteriaInternalMethods. A static block maps every delegated interface to one
 * implementation class and registers a friend accessor.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserSearchCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("UserSearchCriteria")
public class UserSearchCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods {
  /**
   * Must precede the *_PROP constants, which are built from TYPE during static initialization in
   * textual order; placed later, they would receive null.
   */
  public static final EntityTypeReference<UserSearchCriteria> TYPE = new EntityIntrinsicTypeReference<UserSearchCriteria>("entity.UserSearchCriteria");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * A link to a nested criteria object, read and set as ContactSearchCriteria.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUPNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "GroupName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GroupType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Organization is a link and OrganizationID is a separate column reference, so getOrganizationID
   * reads its own column rather than the raw link value, as UserRole.getRoleID does.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Organization");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATIONID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OrganizationID");
  /**
   * ParentGroupID is a plain column with no link reference of its own in this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARENTGROUPID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParentGroupID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ROLE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Role");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Username");
  /**
   * The three flag properties are columns read back through primitive-boolean getters.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INCLUDEDEFAULTOWNER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IncludeDefaultOwner");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INCLUDESYSTEMUSERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IncludeSystemUsers");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NOTINANYGROUP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NotInAnyGroup");
  /**
   * Null until __getDelegateManager first runs, then reused for every delegated call on this bean
   * and on its internal view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until __getInternalInterface first runs; all field reads and writes go through it.
   */
  private com.elnovio._generated.entity.UserSearchCriteriaInternal _internal;

  /**
   * Attaches the new criteria to the current transaction's bundle.
   */
  public UserSearchCriteria() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Creates a bare shell through the Void constructor, which Java requires to run first. BeanProxy
   * then initializes it as a new bean in the provider's bundle, with no extra arguments.
   */
  public UserSearchCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean uninitialized; newEmptyInstance relies on this to produce an instance outside
   * any bundle.
   */
  protected UserSearchCriteria(java.lang.Void dummy) {
  }

  /**
   * Factory for the _Internal view, called once by __getInternalInterface.
   */
  protected com.elnovio._generated.entity.UserSearchCriteriaInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so the lazy creation cannot be overridden; the map it uses still comes from the
   * overridable __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Supplies DELEGATE_MAP to the loader; an override here changes which implementation serves each
   * delegated interface.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the _Internal view on the first call and returns the same one afterwards.
   */
  protected com.elnovio._generated.entity.UserSearchCriteriaInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps interface names to implementation class names, built once in the static block below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All ten entries name UserSearchCriteriaImpl, so core bean calls, the search methods and the
    // internal criteria methods are all served by that one class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.community.impl.UserSearchCriteriaImpl");
    // Built before the friend accessor is registered, since that accessor's
    // validateImplementations reads this field.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(UserSearchCriteria.class,mapping);
    // Registers the access hooks that other code uses to reach the delegates, the internal view
    // and empty instances of this class.
    com.elnovio._generated.entity.UserSearchCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<UserSearchCriteria,com.elnovio._generated.entity.UserSearchCriteriaInternal>() {
      @Override
      public Object getImplementation( UserSearchCriteria dlvBean, String delegatedType ) {
        // Looks up the delegate by interface name; the bean's loader is created here if no earlier
        // call created it.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.UserSearchCriteriaInternal getInternalInterface( UserSearchCriteria dlvBean ) {
        // Null in, null out, so callers can pass an absent bean without a check.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public UserSearchCriteria newEmptyInstance() {
        // Goes through the Void constructor, so the instance has no bundle and no field setup.
        return new UserSearchCriteria( (Void) null );
      }

      // Defers the check to DELEGATE_MAP, the same map this class's loader is built from.
      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Bean-level pattern: fetch the delegate by its exact interface name string, cast it to that
   * interface and forward the call.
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
   * The role lookups and every perform* search are forwarded to the
   * UserSearchCriteriaPublicMethods delegate; none of them reads fields here.
   */
  public entity.Role[] getAllRoles() {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .getAllRoles();
  }

  /**
   * Field pattern: resolve the property reference, read through the internal interface and cast to
   * the declared type.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * Returns the linked nested criteria object set by setContact.
   */
  public entity.ContactSearchCriteria getContact() {
    return (entity.ContactSearchCriteria)__getInternalInterface().getFieldValue(CONTACT_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * CreateUser is read as a User entity, and CreateUserID is read as a Key from its own column.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Group name and user name use getFieldValueForCodegen instead of getFieldValue, unlike every
   * other field getter in this class; keep that call if these getters are changed.
   */
  public java.lang.String getGroupName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(GROUPNAME_PROP.get());
  }

  /**
   * Group type is a typekey value, read the same way as the other fields.
   */
  public typekey.GroupType getGroupType() {
    return (typekey.GroupType)__getInternalInterface().getFieldValue(GROUPTYPE_PROP.get());
  }

  /**
   * Served by the delegate, separately from getId, which reads the Id column directly.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.Organization getOrganization() {
    return (entity.Organization)__getInternalInterface().getFieldValue(ORGANIZATION_PROP.get());
  }

  public gw.pl.persistence.core.Key getOrganizationID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ORGANIZATIONID_PROP.get());
  }

  public gw.pl.persistence.core.Key getParentGroupID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(PARENTGROUPID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Role is a link read as the Role entity; unlike UserRole, this class has no raw-key getter for
   * it.
   */
  public entity.Role getRole() {
    return (entity.Role)__getInternalInterface().getFieldValue(ROLE_PROP.get());
  }

  /**
   * Passes the boolean straight through; the delegate decides what it means.
   */
  public gw.api.database.IQueryBeanResult getRoles(boolean value) {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .getRoles(value);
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

  public java.lang.String getUsername() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(USERNAME_PROP.get());
  }

  /**
   * The cast yields a Boolean that is then unboxed to boolean, so a null value in the column would
   * throw NullPointerException. The same holds for isIncludeSystemUsers and isNotInAnyGroup.
   */
  public boolean isIncludeDefaultOwner() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(INCLUDEDEFAULTOWNER_PROP.get());
  }

  public boolean isIncludeSystemUsers() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(INCLUDESYSTEMUSERS_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public boolean isNotInAnyGroup() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(NOTINANYGROUP_PROP.get());
  }

  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * Each perform* method returns the delegate's query result unchanged.
   */
  public gw.api.database.IQueryBeanResult performGroupUserSearch() {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performGroupUserSearch();
  }

  /**
   * The plain search; which fields it filters on is decided by the delegate.
   */
  public gw.api.database.IQueryBeanResult performSearch() {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performSearch();
  }

  /**
   * Three overloads take no arguments, a Location, or a Location with a ProximitySearchPageHelper,
   * and each forwards its arguments as given.
   */
  public gw.api.database.IQueryBeanResult performSearchByProximity() {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performSearchByProximity();
  }

  public gw.api.database.IQueryBeanResult performSearchByProximity(pcf.api.Location p0, gw.api.contact.ProximitySearchPageHelper p1) {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performSearchByProximity(p0, p1);
  }

  public gw.api.database.IQueryBeanResult performSearchByProximity(pcf.api.Location value) {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performSearchByProximity(value);
  }

  /**
   * Takes arrays of keys and permission types and forwards them as given, so any handling of empty
   * or null arrays happens in the delegate.
   */
  public gw.api.database.IQueryBeanResult performSearchByProximityForAssignmentCandidateUsers(gw.pl.persistence.core.Key[] p0, typekey.SystemPermissionType[] p1) {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performSearchByProximityForAssignmentCandidateUsers(p0, p1);
  }

  public gw.api.database.IQueryBeanResult performSearchWithOrganization() {
    return ((com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods"))
    .performSearchWithOrganization();
  }

  /**
   * Returns what the delegate returns, typed as KeyableBean, so callers cast back if they need the
   * criteria type.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Forwarded to the delegate, which decides how the removal takes effect.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Setters exist for BeanVersion, Contact, CreateTime, CreateUser, PublicID, UpdateTime and
   * UpdateUser; the search filter fields have getters only in this class.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  /**
   * Replaces the link to the nested contact criteria.
   */
  public void setContact(entity.ContactSearchCriteria value) {
    __getInternalInterface().setFieldValue(CONTACT_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * The public ID goes to the delegate rather than being written by property reference.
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
   * Routed to the VersionablePublicMethods delegate, the one call here that uses that interface.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.UserSearchCriteriaInternal {
    /**
     * Shares the outer bean's loader, so both views use the same delegates.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return UserSearchCriteria.this.__getDelegateManager();
    }

    /**
     * Methods that the outer bean also declares forward to it by the same name, which keeps one
     * code path for each.
     */
    @Override
    public entity.KeyableBean copy() {
      return UserSearchCriteria.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return UserSearchCriteria.this.downcast(value);
    }

    @Override
    public entity.Role[] getAllRoles() {
      return UserSearchCriteria.this.getAllRoles();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return UserSearchCriteria.this.getBeanVersion();
    }

    @Override
    public entity.ContactSearchCriteria getContact() {
      return UserSearchCriteria.this.getContact();
    }

    @Override
    public java.util.Date getCreateTime() {
      return UserSearchCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return UserSearchCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return UserSearchCriteria.this.getCreateUserID();
    }

    @Override
    public java.lang.String getGroupName() {
      return UserSearchCriteria.this.getGroupName();
    }

    @Override
    public typekey.GroupType getGroupType() {
      return UserSearchCriteria.this.getGroupType();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return UserSearchCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return UserSearchCriteria.this.getId();
    }

    @Override
    public entity.Organization getOrganization() {
      return UserSearchCriteria.this.getOrganization();
    }

    @Override
    public gw.pl.persistence.core.Key getOrganizationID() {
      return UserSearchCriteria.this.getOrganizationID();
    }

    @Override
    public gw.pl.persistence.core.Key getParentGroupID() {
      return UserSearchCriteria.this.getParentGroupID();
    }

    @Override
    public java.lang.String getPublicID() {
      return UserSearchCriteria.this.getPublicID();
    }

    @Override
    public entity.Role getRole() {
      return UserSearchCriteria.this.getRole();
    }

    @Override
    public gw.api.database.IQueryBeanResult getRoles(boolean value) {
      return UserSearchCriteria.this.getRoles(value);
    }

    @Override
    public java.util.Date getUpdateTime() {
      return UserSearchCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return UserSearchCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return UserSearchCriteria.this.getUpdateUserID();
    }

    @Override
    public java.lang.String getUsername() {
      return UserSearchCriteria.this.getUsername();
    }

    @Override
    public boolean isIncludeDefaultOwner() {
      return UserSearchCriteria.this.isIncludeDefaultOwner();
    }

    @Override
    public boolean isIncludeSystemUsers() {
      return UserSearchCriteria.this.isIncludeSystemUsers();
    }

    @Override
    public boolean isNew() {
      return UserSearchCriteria.this.isNew();
    }

    @Override
    public boolean isNotInAnyGroup() {
      return UserSearchCriteria.this.isNotInAnyGroup();
    }

    @Override
    public boolean isTemporary() {
      return UserSearchCriteria.this.isTemporary();
    }

    @Override
    public gw.api.database.IQueryBeanResult performGroupUserSearch() {
      return UserSearchCriteria.this.performGroupUserSearch();
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearch() {
      return UserSearchCriteria.this.performSearch();
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearchByProximity() {
      return UserSearchCriteria.this.performSearchByProximity();
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearchByProximity(pcf.api.Location p0, gw.api.contact.ProximitySearchPageHelper p1) {
      return UserSearchCriteria.this.performSearchByProximity(p0, p1);
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearchByProximity(pcf.api.Location value) {
      return UserSearchCriteria.this.performSearchByProximity(value);
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearchByProximityForAssignmentCandidateUsers(gw.pl.persistence.core.Key[] p0, typekey.SystemPermissionType[] p1) {
      return UserSearchCriteria.this.performSearchByProximityForAssignmentCandidateUsers(p0, p1);
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearchWithOrganization() {
      return UserSearchCriteria.this.performSearchWithOrganization();
    }

    @Override
    public entity.KeyableBean refresh() {
      return UserSearchCriteria.this.refresh();
    }

    @Override
    public void remove() {
      UserSearchCriteria.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      UserSearchCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setContact(entity.ContactSearchCriteria value) {
      UserSearchCriteria.this.setContact(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      UserSearchCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      UserSearchCriteria.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      UserSearchCriteria.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      UserSearchCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      UserSearchCriteria.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      UserSearchCriteria.this.touch();
    }

    /**
     * The criteria-building and validate methods exist only on this internal view. They go
     * straight to the UserSearchCriteriaInternalMethods delegate through the shared loader, since
     * the outer class declares no such methods.
     */
    @Override
    public void addCriteria(com.elnovio.pl.system.database.TableObject value) {
      ((com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods"))
      .addCriteria(value);
    }

    /**
     * Receives a query and a table object and hands both to the delegate unchanged.
     */
    @Override
    public void addExtendedGroupUserFinderSearchCriteria(com.elnovio.pl.system.database.Query p0, com.elnovio.pl.system.database.TableObject p1) {
      ((com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods"))
      .addExtendedGroupUserFinderSearchCriteria(p0, p1);
    }

    /**
     * Adds criteria to a table object through the delegate, taking the same argument type as
     * addCriteria.
     */
    @Override
    public void addSearchConfigCriteria(com.elnovio.pl.system.database.TableObject value) {
      ((com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods"))
      .addSearchConfigCriteria(value);
    }

    /**
     * Returns the delegate's result as given; any rule about what counts as valid lives in the
     * delegate.
     */
    @Override
    public boolean validate() {
      return ((com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods"))
      .validate();
    }

  }
}
