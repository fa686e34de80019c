/*
 * Holds search criteria for groups as a bean whose fields the persistence layer stores and whose
 * accessors read them through cached property descriptors. Every delegated call, performSearch
 * included, resolves through DELEGATE_MAP to GroupSearchCriteriaImpl. The internal view adds
 * addCriteria and validate, which the outer class does not expose. Each instance creates its
 * delegate loader and internal view on first use, and a static block registers an accessor for
 * other classes.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupSearchCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("GroupSearchCriteria")
public class GroupSearchCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods {
  /**
   * Type handle used by every descriptor below; those initialisers reference it, so it must come
   * first.
   */
  public static final EntityTypeReference<GroupSearchCriteria> TYPE = new EntityIntrinsicTypeReference<GroupSearchCriteria>("entity.GroupSearchCriteria");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Descriptor for the group name. getGroupName reads it through getFieldValueForCodegen, while
   * every other field getter in this class uses getFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUPNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "GroupName");
  /**
   * A typekey descriptor, which is why getGroupType casts its value to typekey.GroupType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GroupType");
  /**
   * Backs getId, the direct field read. getID asks the KeyableBeanPublicMethods delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Link descriptors: getOrganization and getParentGroup return the referenced entities
   * themselves.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Organization");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PARENTGROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ParentGroup");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCLUDEROOTGROUP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExcludeRootGroup");
  /**
   * Built on the first delegated call by __getDelegateManager and reused afterwards, including by
   * _Internal.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on demand by __getInternalInterface, so it can be null until the first field access.
   */
  private com.elnovio._generated.entity.GroupSearchCriteriaInternal _internal;

  /**
   * Uses the current transaction as the BundleProvider for the constructor below.
   */
  public GroupSearchCriteria() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor, then initialises this object as a new bean in the provider's
   * bundle with no extra arguments.
   */
  public GroupSearchCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds an instance without bundle set-up; newEmptyInstance in the static block uses it.
   */
  protected GroupSearchCriteria(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.GroupSearchCriteriaInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so subtypes cannot replace the lazy creation; they can only change the map through
   * __getDelegateMap, which is read once when the loader is built.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Returns the single _Internal per instance, created through __createInternalInterface on the
   * first call.
   */
  protected com.elnovio._generated.entity.GroupSearchCriteriaInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Ten interface names, all mapped to GroupSearchCriteriaImpl, among them this entity's own
    // public and internal method interfaces. Every key used with getImplementation below appears
    // here.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.community.impl.GroupSearchCriteriaImpl");
    // Binds the mapping to this class; the HashMap is not used after this call.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(GroupSearchCriteria.class,mapping);
    // Gives other classes access to this bean's protected loader and internal view, and a way to
    // create bare instances.
    com.elnovio._generated.entity.GroupSearchCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<GroupSearchCriteria,com.elnovio._generated.entity.GroupSearchCriteriaInternal>() {
      @Override
      public Object getImplementation( GroupSearchCriteria dlvBean, String delegatedType ) {
        // Uses the given bean's own loader, creating it on that bean's first delegated call.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.GroupSearchCriteriaInternal getInternalInterface( GroupSearchCriteria dlvBean ) {
        // Returns null for a null bean instead of throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public GroupSearchCriteria newEmptyInstance() {
        // The result has not been through initNewBeanInstance, because it uses the Void
        // constructor.
        return new GroupSearchCriteria( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the shared mapping rather than any single bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Fetches the implementation for the named interface and casts it to that same interface; if the
   * string and the cast type differ, the cast throws at run time.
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
   * Returns the stored value cast to String, using getFieldValueForCodegen rather than
   * getFieldValue.
   */
  public java.lang.String getGroupName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(GROUPNAME_PROP.get());
  }

  /**
   * The cast relies on the typekey descriptor returning a GroupType value.
   */
  public typekey.GroupType getGroupType() {
    return (typekey.GroupType)__getInternalInterface().getFieldValue(GROUPTYPE_PROP.get());
  }

  /**
   * Delegate-backed identity, as opposed to the field read in getId.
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

  public entity.Group getParentGroup() {
    return (entity.Group)__getInternalInterface().getFieldValue(PARENTGROUP_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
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
   * A stored null comes back as null; nothing in this class turns it into false.
   */
  public java.lang.Boolean isExcludeRootGroup() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(EXCLUDEROOTGROUP_PROP.get());
  }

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
   * Returns the query result from the GroupSearchCriteriaPublicMethods delegate, and the criteria
   * it applies are decided in that implementation.
   */
  public gw.api.database.IQueryBeanResult performSearch() {
    return ((com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods"))
    .performSearch();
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
   * Setters pass values to setFieldValue with no checks of their own.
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
   * The public ID is written through the delegate, because this class has no descriptor for it.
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
   * Forwards to the VersionablePublicMethods delegate, which is registered in the mapping above.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.GroupSearchCriteriaInternal {
    /**
     * Shares the outer bean's loader so this view and the bean use the same delegate instances.
     * This view extends EditableBeanInternalBase rather than the retireable base.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return GroupSearchCriteria.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      return GroupSearchCriteria.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return GroupSearchCriteria.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return GroupSearchCriteria.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return GroupSearchCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return GroupSearchCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return GroupSearchCriteria.this.getCreateUserID();
    }

    @Override
    public java.lang.String getGroupName() {
      // Reads go back to the outer getter, so this path also uses getFieldValueForCodegen.
      return GroupSearchCriteria.this.getGroupName();
    }

    @Override
    public typekey.GroupType getGroupType() {
      return GroupSearchCriteria.this.getGroupType();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return GroupSearchCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return GroupSearchCriteria.this.getId();
    }

    @Override
    public entity.Organization getOrganization() {
      return GroupSearchCriteria.this.getOrganization();
    }

    @Override
    public entity.Group getParentGroup() {
      return GroupSearchCriteria.this.getParentGroup();
    }

    @Override
    public java.lang.String getPublicID() {
      return GroupSearchCriteria.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return GroupSearchCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return GroupSearchCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return GroupSearchCriteria.this.getUpdateUserID();
    }

    @Override
    public java.lang.Boolean isExcludeRootGroup() {
      return GroupSearchCriteria.this.isExcludeRootGroup();
    }

    @Override
    public boolean isNew() {
      return GroupSearchCriteria.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return GroupSearchCriteria.this.isTemporary();
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearch() {
      // Runs the search through the outer method and, from there, the shared loader.
      return GroupSearchCriteria.this.performSearch();
    }

    @Override
    public entity.KeyableBean refresh() {
      return GroupSearchCriteria.this.refresh();
    }

    @Override
    public void remove() {
      GroupSearchCriteria.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      GroupSearchCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      GroupSearchCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      GroupSearchCriteria.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      GroupSearchCriteria.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      GroupSearchCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      GroupSearchCriteria.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      GroupSearchCriteria.this.touch();
    }

    /**
     * Only the internal view has this method. Because the outer class has no addCriteria, it asks
     * the GroupSearchCriteriaInternalMethods delegate directly instead of forwarding to the outer
     * instance.
     */
    @Override
    public void addCriteria(com.elnovio.pl.system.database.TableObject value) {
      ((com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods"))
      .addCriteria(value);
    }

    /**
     * Also internal only; it returns whatever the GroupSearchCriteriaInternalMethods delegate
     * answers, since this class holds no rules of its own.
     */
    @Override
    public boolean validate() {
      return ((com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods"))
      .validate();
    }

  }
}
