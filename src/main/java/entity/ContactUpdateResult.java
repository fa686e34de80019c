/*
 * Defines the ContactUpdateResult entity bean, which links a Contact and a ValidationResult and
 * holds an array of TempToPermEntry records. Field properties, including the array, are read and
 * written through a lazily built _Internal view keyed by the *_PROP references. Identity, copy,
 * refresh, remove and touch are looked up by interface name in a DelegateLoader built from
 * DELEGATE_MAP, where every entry names AbstractEditableBeanProxy. The static block fills that map
 * and registers a friend accessor that gives other code the internal view, a delegate, or an
 * instance that was never initialised.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactUpdateResult entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ContactUpdateResult")
public class ContactUpdateResult
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Must precede the *_PROP fields, which are built from TYPE during static initialisation in
   * textual order.
   */
  public static final EntityTypeReference<ContactUpdateResult> TYPE = new EntityIntrinsicTypeReference<ContactUpdateResult>("entity.ContactUpdateResult");
  /**
   * An array property: elements are appended through addArrayElement, and the whole array is read
   * back with getFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TEMPTOPERMENTRYS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "TempToPermEntrys");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  /**
   * A link whose getter returns a ValidationResult.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACTVALIDATIONRESULT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ContactValidationResult");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call and then reused for every delegate lookup on
   * this bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call and then shared by the accessors and the
   * friend accessor.
   */
  private com.elnovio._generated.entity.ContactUpdateResultInternal _internal;

  /**
   * Relies on a current transaction to supply the bundle.
   */
  public ContactUpdateResult() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * The Void constructor runs first and does nothing; initNewBeanInstance then sets up the bean in
   * the provider's bundle with no extra arguments.
   */
  public ContactUpdateResult(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean uninitialised; used by the friend accessor's newEmptyInstance.
   */
  protected ContactUpdateResult(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.ContactUpdateResultInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader once from __getDelegateMap, so any override of that method must be in effect
   * before the first delegate call.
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
   * Creates the view through __createInternalInterface on first use and reuses it afterwards.
   */
  protected com.elnovio._generated.entity.ContactUpdateResultInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All eight entries name AbstractEditableBeanProxy. No entry exists for an entity-specific
    // methods interface, so the only delegated calls are the bean-level ones below.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ContactUpdateResult.class,mapping);
    // Gives code outside this class access to its private loader, internal view and empty
    // constructor.
    com.elnovio._generated.entity.ContactUpdateResultInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ContactUpdateResult,com.elnovio._generated.entity.ContactUpdateResultInternal>() {
      @Override
      public Object getImplementation( ContactUpdateResult dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ContactUpdateResultInternal getInternalInterface( ContactUpdateResult dlvBean ) {
        // A null bean returns null instead of throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ContactUpdateResult newEmptyInstance() {
        return new ContactUpdateResult( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Appends one element through the internal view; no setter for the whole array exists, so
   * additions go through this method.
   */
  public void addToTempToPermEntrys(entity.TempToPermEntry value) {
    __getInternalInterface().addArrayElement(TEMPTOPERMENTRYS_PROP.get(),value);
  }

  /**
   * Resolved under the KeyableBeanPublicMethods key, which maps to AbstractEditableBeanProxy.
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
   * Each field getter reads the stored value through the internal view and casts it to the return
   * type.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public entity.Contact getContact() {
    return (entity.Contact)__getInternalInterface().getFieldValue(CONTACT_PROP.get());
  }

  /**
   * The stored value is cast to ValidationResult on the way out.
   */
  public entity.ValidationResult getContactValidationResult() {
    return (entity.ValidationResult)__getInternalInterface().getFieldValue(CONTACTVALIDATIONRESULT_PROP.get());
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
   * Goes to the delegate, whereas getId reads the Id column directly.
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
   * The stored value is cast to a TempToPermEntry array.
   */
  public entity.TempToPermEntry[] getTempToPermEntrys() {
    return (entity.TempToPermEntry[])__getInternalInterface().getFieldValue(TEMPTOPERMENTRYS_PROP.get());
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

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Uses the KeyableBeanInternalMethods key, unlike isNew, which uses the public one.
   */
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
   * Each field setter stores the value through the internal view under its property reference.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setContact(entity.Contact value) {
    __getInternalInterface().setFieldValue(CONTACT_PROP.get(),value);
  }

  /**
   * Takes any Object at compile time, while getContactValidationResult casts whatever is stored to
   * ValidationResult.
   */
  public void setContactValidationResult(java.lang.Object value) {
    __getInternalInterface().setFieldValue(CONTACTVALIDATIONRESULT_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * PublicID has no property reference here, so it is written through the delegate.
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
   * Resolved under the VersionablePublicMethods key, which maps to AbstractEditableBeanProxy.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ContactUpdateResultInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean resolve the same delegate
     * instances.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ContactUpdateResult.this.__getDelegateManager();
    }

    /**
     * Every override in this view forwards to the outer bean's method of the same name, so calls
     * made through the internal interface reach the same fields and delegates.
     */
    @Override
    public void addToTempToPermEntrys(entity.TempToPermEntry value) {
      ContactUpdateResult.this.addToTempToPermEntrys(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return ContactUpdateResult.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ContactUpdateResult.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ContactUpdateResult.this.getBeanVersion();
    }

    @Override
    public entity.Contact getContact() {
      return ContactUpdateResult.this.getContact();
    }

    @Override
    public entity.ValidationResult getContactValidationResult() {
      return ContactUpdateResult.this.getContactValidationResult();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ContactUpdateResult.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ContactUpdateResult.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ContactUpdateResult.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ContactUpdateResult.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ContactUpdateResult.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return ContactUpdateResult.this.getPublicID();
    }

    @Override
    public entity.TempToPermEntry[] getTempToPermEntrys() {
      return ContactUpdateResult.this.getTempToPermEntrys();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ContactUpdateResult.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ContactUpdateResult.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ContactUpdateResult.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ContactUpdateResult.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ContactUpdateResult.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ContactUpdateResult.this.refresh();
    }

    @Override
    public void remove() {
      ContactUpdateResult.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ContactUpdateResult.this.setBeanVersion(value);
    }

    @Override
    public void setContact(entity.Contact value) {
      ContactUpdateResult.this.setContact(value);
    }

    @Override
    public void setContactValidationResult(java.lang.Object value) {
      ContactUpdateResult.this.setContactValidationResult(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ContactUpdateResult.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ContactUpdateResult.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ContactUpdateResult.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ContactUpdateResult.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ContactUpdateResult.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      ContactUpdateResult.this.touch();
    }

  }
}
