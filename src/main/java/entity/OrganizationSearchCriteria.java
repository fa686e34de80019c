/*
 * Defines the OrganizationSearchCriteria bean, which keeps its state in field values reached
 * through an internal view and hands bean-level behaviour to implementation objects looked up by
 * interface name. Column accessors go through __getInternalInterface(), a lazily built _Internal
 * that reads or writes the value named by a *_PROP reference. Delegated methods go through
 * __getDelegateManager(), a lazily built DelegateLoader keyed by DELEGATE_MAP. The static block
 * fills that map and registers a friend accessor that reaches the delegates, the internal view and
 * a bare instance. _Internal forwards its accessors to the outer bean and adds two criteria
 * methods of its own.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OrganizationSearchCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("OrganizationSearchCriteria")
public class OrganizationSearchCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable {
  /**
   * Static fields initialize in textual order, and every *_PROP below passes TYPE to its cache, so
   * TYPE must stay declared above them or they would receive null.
   */
  public static final EntityTypeReference<OrganizationSearchCriteria> TYPE = new EntityIntrinsicTypeReference<OrganizationSearchCriteria>("entity.OrganizationSearchCriteria");
  /**
   * Each *_PROP pairs TYPE with a property name, and the accessors call get() on it at every use.
   * The cache class matches the property's kind: CONTACTCOUNTRY and CONTACTSTATE use the typekey
   * cache, CREATEUSER and UPDATEUSER the link cache.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONTACTCITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ContactCity");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CONTACTCOUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ContactCountry");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONTACTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ContactName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONTACTPOSTAL_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ContactPostal");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CONTACTSTATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ContactState");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * The property name here is "Id"; getId() reads this column directly, while getID() asks a
   * delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Type");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Read only by isCarrier(); this class has no setter for Carrier.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CARRIER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Carrier");
  /**
   * Null until the first __getDelegateManager() call, then kept for the bean's life.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface() call, after which it holds this bean's single
   * _Internal view.
   */
  private com.elnovio._generated.entity.OrganizationSearchCriteriaInternal _internal;

  public OrganizationSearchCriteria() {
    // Uses the current transaction as the bundle provider, so the bean is initialized against that
    // transaction's bundle.
    this(gw.transaction.Transaction.getCurrent());
  }

  public OrganizationSearchCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast to Void selects the empty constructor. A bare null would match both single-argument
    // constructors and not compile.
    this((java.lang.Void)null);
    // Initializes the bean with the provider's bundle and an empty argument list; bundleProvider
    // must not be null, because getBundle() is called on it here.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does nothing, so an instance made through it has no bundle. newEmptyInstance() relies on this,
   * and the BundleProvider constructor calls it before doing its own initialization.
   */
  protected OrganizationSearchCriteria(java.lang.Void dummy) {
  }

  /**
   * __getInternalInterface() calls this once per bean; a subclass can override it to supply its
   * own internal view.
   */
  protected com.elnovio._generated.entity.OrganizationSearchCriteriaInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * This method is final, so every subclass shares the lazy creation; only the map it uses can
   * vary, through __getDelegateMap().
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      // Built on first use from this bean and the map, so a bean that never calls a delegated
      // method never creates a loader.
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map; overriding it changes the implementations used by the loader
   * that __getDelegateManager() builds.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.OrganizationSearchCriteriaInternal __getInternalInterface() {
    // The first call creates and caches the view, and later calls return the same object, so any
    // state held by _Internal lasts as long as the bean.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names, and values name the class that serves each one.
    // All nine keys here map to OrganizationSearchCriteriaImpl, so every delegated call resolves
    // to that one class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    // This key serves addCriteria and isAnyCriteriaSet, which only the _Internal view exposes.
    mapping.put("com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaImpl");
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(OrganizationSearchCriteria.class,mapping);
    // DELEGATE_MAP is assigned on the line above, so it is already set when any method of this
    // accessor reads it.
    com.elnovio._generated.entity.OrganizationSearchCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<OrganizationSearchCriteria,com.elnovio._generated.entity.OrganizationSearchCriteriaInternal>() {
      @Override
      public Object getImplementation( OrganizationSearchCriteria dlvBean, String delegatedType ) {
        // Resolves a delegate by interface name through the bean's own loader, creating the loader
        // if needed.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.OrganizationSearchCriteriaInternal getInternalInterface( OrganizationSearchCriteria dlvBean ) {
        // A null bean yields a null view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public OrganizationSearchCriteria newEmptyInstance() {
        // Uses the Void constructor, so the returned bean is not attached to any bundle.
        return new OrganizationSearchCriteria( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the static map, not any single bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Each delegated method passes its interface name as a string that must equal a key put in the
   * static block, casts the result to that interface, and calls the method of the same name.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods key, while copy() uses KeyableBeanPublicMethods; both keys
   * map to the same class.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Column getters cast the Object returned by the internal view to the property's declared type;
   * BeanVersion comes back as an Integer, not an int.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.lang.String getContactCity() {
    // String columns are read with getFieldValueForCodegen, and the typekey, date, key, user and
    // number columns with getFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CONTACTCITY_PROP.get());
  }

  public typekey.Country getContactCountry() {
    return (typekey.Country)__getInternalInterface().getFieldValue(CONTACTCOUNTRY_PROP.get());
  }

  public java.lang.String getContactName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CONTACTNAME_PROP.get());
  }

  public java.lang.String getContactPostal() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CONTACTPOSTAL_PROP.get());
  }

  public typekey.State getContactState() {
    return (typekey.State)__getInternalInterface().getFieldValue(CONTACTSTATE_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * CreateUser is a link, and the cast expects an entity.User; CreateUserID reads the key column
   * beside it.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Asks the KeyableBeanPublicMethods delegate for the key, unlike getId() below, which reads the
   * "Id" column itself.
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

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public typekey.BusinessType getType() {
    return (typekey.BusinessType)__getInternalInterface().getFieldValue(TYPE_PROP.get());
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
   * The stored Boolean is unboxed to boolean, so this needs a non-null Carrier value; a null value
   * would throw NullPointerException.
   */
  public boolean isCarrier() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(CARRIER_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * isNew() uses the public-methods key and this method uses the internal-methods key, but both
   * resolve to OrganizationSearchCriteriaImpl.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * The return type is KeyableBean, so a caller that needs this type has to cast the result.
   */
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
   * Setters write through the internal view. Only BeanVersion, CreateTime, CreateUser, Name,
   * UpdateTime and UpdateUser have setters here; the contact values, Type and Carrier can only be
   * read through this class.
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

  public void setName(java.lang.String value) {
    // Name is the only String column with a setter, and it is written with setFieldValueForCodegen
    // to match its getter; the other setters use setFieldValue.
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  /**
   * Uses the same delegate key as getPublicID().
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
   * The only call routed through the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.OrganizationSearchCriteriaInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returns the outer bean's loader, so the view and the bean share one DelegateLoader instead
      // of building a second.
      return OrganizationSearchCriteria.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // The overrides below forward to the outer bean's methods, so a call through the view runs
      // the same code as a call on the bean.
      return OrganizationSearchCriteria.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return OrganizationSearchCriteria.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      // The outer getter calls getFieldValue on this view. That method is inherited from
      // EditableBeanInternalBase and not overridden here, so the forwarding does not loop.
      return OrganizationSearchCriteria.this.getBeanVersion();
    }

    @Override
    public java.lang.String getContactCity() {
      return OrganizationSearchCriteria.this.getContactCity();
    }

    @Override
    public typekey.Country getContactCountry() {
      return OrganizationSearchCriteria.this.getContactCountry();
    }

    @Override
    public java.lang.String getContactName() {
      return OrganizationSearchCriteria.this.getContactName();
    }

    @Override
    public java.lang.String getContactPostal() {
      return OrganizationSearchCriteria.this.getContactPostal();
    }

    @Override
    public typekey.State getContactState() {
      return OrganizationSearchCriteria.this.getContactState();
    }

    @Override
    public java.util.Date getCreateTime() {
      return OrganizationSearchCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return OrganizationSearchCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return OrganizationSearchCriteria.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return OrganizationSearchCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return OrganizationSearchCriteria.this.getId();
    }

    @Override
    public java.lang.String getName() {
      return OrganizationSearchCriteria.this.getName();
    }

    @Override
    public java.lang.String getPublicID() {
      return OrganizationSearchCriteria.this.getPublicID();
    }

    @Override
    public typekey.BusinessType getType() {
      return OrganizationSearchCriteria.this.getType();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return OrganizationSearchCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return OrganizationSearchCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return OrganizationSearchCriteria.this.getUpdateUserID();
    }

    @Override
    public boolean isCarrier() {
      return OrganizationSearchCriteria.this.isCarrier();
    }

    @Override
    public boolean isNew() {
      return OrganizationSearchCriteria.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return OrganizationSearchCriteria.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return OrganizationSearchCriteria.this.refresh();
    }

    @Override
    public void remove() {
      OrganizationSearchCriteria.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      OrganizationSearchCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      OrganizationSearchCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      OrganizationSearchCriteria.this.setCreateUser(value);
    }

    @Override
    public void setName(java.lang.String value) {
      OrganizationSearchCriteria.this.setName(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      OrganizationSearchCriteria.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      OrganizationSearchCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      OrganizationSearchCriteria.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      OrganizationSearchCriteria.this.touch();
    }

    /**
     * Exists only on the view: it resolves the OrganizationSearchCriteriaInternalMethods delegate
     * through the shared loader and passes the table object on.
     */
    @Override
    public void addCriteria(com.elnovio.pl.system.database.TableObject value) {
      ((com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods"))
      .addCriteria(value);
    }

    /**
     * Also exists only on the view; the result comes entirely from the delegate, and no field of
     * this class is read.
     */
    @Override
    public boolean isAnyCriteriaSet() {
      return ((com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.community.impl.OrganizationSearchCriteriaInternalMethods"))
      .isAnyCriteriaSet();
    }

  }
}
