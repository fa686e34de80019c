/*
 * Represents one OrganizationZoneAdmin record as a bean. Its column values are read and written by
 * property descriptor through an internal view. Bean-level behaviour such as copy, refresh,
 * remove, retirement and the zone lookups is forwarded to implementation objects chosen by
 * interface name. The static initializer builds the interface-to-implementation map and registers
 * a friend accessor, through which outside code can reach the delegates, the internal view or a
 * bare instance. The delegate loader and the internal view are both created lazily on first use
 * and then reused. The inner view forwards the entity's own methods back to the outer instance and
 * shares its loader.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OrganizationZoneAdmin entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("OrganizationZoneAdmin")
public class OrganizationZoneAdmin
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods {
  /**
   * Type reference resolved from the entity name string, and every property descriptor below is
   * built from it. Static fields initialise in textual order, so this must stay above them; placed
   * later, the descriptors would be constructed with a null TYPE.
   */
  public static final EntityTypeReference<OrganizationZoneAdmin> TYPE = new EntityIntrinsicTypeReference<OrganizationZoneAdmin>("entity.OrganizationZoneAdmin");
  /**
   * Each *_PROP field wraps a lookup of one property by name on TYPE. Accessors call get() on
   * every use instead of storing the descriptor. The cache class chosen (column, typekey or link)
   * fixes which descriptor kind get() returns.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Typekey descriptor, so getCountry casts the stored value to typekey.Country rather than to a
   * plain column type.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * Link descriptor: getCreateUser casts its value to an entity.User. CREATEUSERID_PROP below is a
   * column descriptor that getCreateUserID reads as a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ZONECODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ZoneCode");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ZONETYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ZoneType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  /**
   * Null until the first call to __getDelegateManager, then kept for the life of this instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface; every field getter and setter reaches the
   * row through this object.
   */
  private com.elnovio._generated.entity.OrganizationZoneAdminInternal _internal;

  /**
   * Passes the current transaction as the bundle provider, so a bean built with no arguments joins
   * whatever bundle that transaction supplies.
   */
  public OrganizationZoneAdmin() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the Void constructor, which does nothing, then has BeanProxy initialise this object
   * as a new bean in the provider's bundle with an empty list of extra arguments.
   */
  public OrganizationZoneAdmin(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds an instance with no bundle and no BeanProxy setup; the friend accessor's
   * newEmptyInstance uses it. The Void parameter only tells this constructor apart from the
   * BundleProvider one.
   */
  protected OrganizationZoneAdmin(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called by __getInternalInterface only while _internal is still
   * null; a subclass can override it to return a different view.
   */
  protected com.elnovio._generated.entity.OrganizationZoneAdminInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from this bean and whatever __getDelegateMap returns, then reuses it.
   * Because this method is final, a subclass can change delegates only by overriding
   * __getDelegateMap.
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
   * The first call creates the view through __createInternalInterface; every later call returns
   * that same object.
   */
  protected com.elnovio._generated.entity.OrganizationZoneAdminInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Interface-name to implementation mapping for this entity, assigned once in the static block
   * below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. The
    // delegated methods below look up implementations with these exact key strings, so a key must
    // match its lookup string character for character.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Entity-specific methods, getZoneKey and setZone, resolve to OrganizationZoneAdminImpl rather
    // than to the shared bean proxy.
    mapping.put("com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods","com.elnovio.pl.domain.community.impl.OrganizationZoneAdminImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Retirement also goes to OrganizationZoneAdminImpl, so isRetired is answered there, while the
    // key, version and bean keys all map to AbstractEditableBeanProxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.domain.community.impl.OrganizationZoneAdminImpl");
    // Turns the string mapping into this class's DelegateMap. The accessor's
    // validateImplementations reads this field, and each bean's loader gets it through
    // __getDelegateMap.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(OrganizationZoneAdmin.class,mapping);
    // Registers a friend accessor that exposes this class's protected internals to outside code:
    // the delegate for a type name, the internal view, a bare instance and map validation.
    com.elnovio._generated.entity.OrganizationZoneAdminInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<OrganizationZoneAdmin,com.elnovio._generated.entity.OrganizationZoneAdminInternal>() {
      @Override
      public Object getImplementation( OrganizationZoneAdmin dlvBean, String delegatedType ) {
        // Goes through the bean's lazy loader, so the first call here for a bean also creates that
        // loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.OrganizationZoneAdminInternal getInternalInterface( OrganizationZoneAdmin dlvBean ) {
        // A null bean yields a null view instead of an exception, so callers must check the
        // result.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public OrganizationZoneAdmin newEmptyInstance() {
        // Uses the Void constructor, so the returned bean has no bundle and has not been through
        // BeanProxy initialisation.
        return new OrganizationZoneAdmin( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the class-wide map, not the loader of any particular bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods share one pattern: ask the loader for the implementation under an interface
   * name, cast it to that interface and call the same-named method. Per the map, this key resolves
   * to AbstractEditableBeanProxy.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the internal KeyableBeanInternalMethods key, which the map also sends to
   * AbstractEditableBeanProxy.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Field getters share one pattern: fetch the descriptor, read the value through the internal
   * view and cast it to the declared return type. If the stored value has a different type, the
   * cast throws ClassCastException.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public typekey.Country getCountry() {
    return (typekey.Country)__getInternalInterface().getFieldValue(COUNTRY_PROP.get());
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
   * getID asks the KeyableBeanPublicMethods delegate, while getId below reads the Id column
   * straight from the internal view. The two names differ only in case, so check which one a
   * caller needs.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Raw read of the RetiredValue column as a Long; isRetired below asks a delegate instead of
   * reading this directly.
   */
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
   * String columns use getFieldValueForCodegen rather than getFieldValue, and setZoneCode pairs it
   * with setFieldValueForCodegen, so keep the read and write variants matched.
   */
  public java.lang.String getZoneCode() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ZONECODE_PROP.get());
  }

  /**
   * Comes from OrganizationZoneAdminImpl rather than from a single column descriptor.
   */
  public com.elnovio.pl.domain.geodata.zone.ZoneKey getZoneKey() {
    return ((com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods"))
    .getZoneKey();
  }

  public typekey.ZoneType getZoneType() {
    return (typekey.ZoneType)__getInternalInterface().getFieldValue(ZONETYPE_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Resolves to OrganizationZoneAdminImpl per the map, unlike isNew and isTemporary, which go to
   * the bean proxy.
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

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Field setters mirror the getters: the descriptor and the new value go to the internal view's
   * setFieldValue, with no conversion here.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCountry(typekey.Country value) {
    __getInternalInterface().setFieldValue(COUNTRY_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Writes the Organization link column through ORGANIZATION_PROP.
   */
  public void setOrganization(entity.Organization value) {
    __getInternalInterface().setFieldValue(ORGANIZATION_PROP.get(),value);
  }

  /**
   * Unlike the column setters, this goes to the KeyableBeanPublicMethods delegate rather than
   * through a descriptor.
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
   * Delegated to OrganizationZoneAdminImpl, while setZoneCode and setZoneType write their columns
   * directly through descriptors.
   */
  public void setZone(entity.Zone value) {
    ((com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods"))
    .setZone(value);
  }

  public void setZoneCode(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ZONECODE_PROP.get(),value);
  }

  public void setZoneType(typekey.ZoneType value) {
    __getInternalInterface().setFieldValue(ZONETYPE_PROP.get(),value);
  }

  /**
   * Goes to the VersionablePublicMethods delegate, which is the only method in this class looked
   * up under that key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.OrganizationZoneAdminInternal {
    /**
     * Returns the outer bean's loader, so any delegate reached through this view is the same
     * object the outer methods use.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return OrganizationZoneAdmin.this.__getDelegateManager();
    }

    /**
     * Each override below calls the same-named outer method, so the outer class stays the one
     * place where a property's descriptor and cast are chosen.
     */
    @Override
    public entity.KeyableBean copy() {
      return OrganizationZoneAdmin.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return OrganizationZoneAdmin.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      // The outer getter calls getFieldValue on this view. That is a different method, so the
      // forwarding does not recurse.
      return OrganizationZoneAdmin.this.getBeanVersion();
    }

    @Override
    public typekey.Country getCountry() {
      return OrganizationZoneAdmin.this.getCountry();
    }

    @Override
    public java.util.Date getCreateTime() {
      return OrganizationZoneAdmin.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return OrganizationZoneAdmin.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return OrganizationZoneAdmin.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Forwards to the delegate path; getId, the next method, forwards to the column read.
      return OrganizationZoneAdmin.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return OrganizationZoneAdmin.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return OrganizationZoneAdmin.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return OrganizationZoneAdmin.this.getRetiredValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return OrganizationZoneAdmin.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return OrganizationZoneAdmin.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return OrganizationZoneAdmin.this.getUpdateUserID();
    }

    @Override
    public java.lang.String getZoneCode() {
      return OrganizationZoneAdmin.this.getZoneCode();
    }

    @Override
    public com.elnovio.pl.domain.geodata.zone.ZoneKey getZoneKey() {
      // Outer getZoneKey, and from there OrganizationZoneAdminImpl.
      return OrganizationZoneAdmin.this.getZoneKey();
    }

    @Override
    public typekey.ZoneType getZoneType() {
      return OrganizationZoneAdmin.this.getZoneType();
    }

    @Override
    public boolean isNew() {
      return OrganizationZoneAdmin.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      // Ends in OrganizationZoneAdminImpl through the outer isRetired.
      return OrganizationZoneAdmin.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return OrganizationZoneAdmin.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return OrganizationZoneAdmin.this.refresh();
    }

    @Override
    public void remove() {
      OrganizationZoneAdmin.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      OrganizationZoneAdmin.this.setBeanVersion(value);
    }

    @Override
    public void setCountry(typekey.Country value) {
      OrganizationZoneAdmin.this.setCountry(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      OrganizationZoneAdmin.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      OrganizationZoneAdmin.this.setCreateUser(value);
    }

    @Override
    public void setOrganization(entity.Organization value) {
      // Forwards to the outer setter, which writes the Organization column.
      OrganizationZoneAdmin.this.setOrganization(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      OrganizationZoneAdmin.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      OrganizationZoneAdmin.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      OrganizationZoneAdmin.this.setUpdateUser(value);
    }

    @Override
    public void setZone(entity.Zone value) {
      // Reaches OrganizationZoneAdminImpl through the outer setZone.
      OrganizationZoneAdmin.this.setZone(value);
    }

    @Override
    public void setZoneCode(java.lang.String value) {
      OrganizationZoneAdmin.this.setZoneCode(value);
    }

    @Override
    public void setZoneType(typekey.ZoneType value) {
      OrganizationZoneAdmin.this.setZoneType(value);
    }

    @Override
    public void touch() {
      // Reaches the versionable delegate through the outer touch.
      OrganizationZoneAdmin.this.touch();
    }

  }
}
